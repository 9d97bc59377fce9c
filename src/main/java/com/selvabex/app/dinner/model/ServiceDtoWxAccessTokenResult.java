/*
 * Token reply fields parsed from a Ret; expires_in is an int, and the other four fields are
 * strings.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

public class ServiceDtoWxAccessTokenResult {

    public static final TypeToken<Ret<ServiceDtoWxAccessTokenResult>> RET_TypeToken = new TypeToken<Ret<ServiceDtoWxAccessTokenResult>>() {
    };

    public String scope;
    public String access_token;
    public String openid;
    public int expires_in;
    public String refresh_token;
}
