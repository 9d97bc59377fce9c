/*
 * Has the same fields as MemberDtoLogin, parsed from a Ret, except that expires_in is a long, so
 * larger values fit.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

public class MemberLogin {

    public static final TypeToken<Ret<MemberLogin>> RET_TypeToken = new TypeToken<Ret<MemberLogin>>() {
    };

    public MemberDto member;
    public long expires_in;
    public String ticket;
    public boolean mobile_verified;

}
