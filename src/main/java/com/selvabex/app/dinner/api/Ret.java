/*
 * Reply envelope: code e, message m, data d, plus __t, which Net stamps when caching.
 */
package com.selvabex.app.dinner.api;

import com.google.gson.reflect.TypeToken;

public class Ret<T> {

	public long __t;
	public int e;
	public String m;
	public T d;
    public static final TypeToken<Ret> RET_TypeToken = new TypeToken<Ret>() {
    };

	public boolean isSuccess() {
		return e == Net.E_SUCCESS;
	}
}
