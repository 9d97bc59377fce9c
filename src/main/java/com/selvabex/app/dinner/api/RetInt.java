/*
 * Reply whose data is an Integer, with its own Gson token.
 */
package com.selvabex.app.dinner.api;

import com.google.gson.reflect.TypeToken;

public class RetInt extends Ret<Integer>{

    public static final TypeToken<RetInt> RET_TypeToken = new TypeToken<RetInt>() {
    };
}
