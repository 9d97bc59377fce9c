/*
 * A member with a ticket, an expiry and a verified flag, parsed from a Ret; MemberLogin has the
 * same fields but a long expires_in.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

public class MemberDtoLogin {

    public static final TypeToken<Ret<MemberDtoLogin>> RET_TypeToken = new TypeToken<Ret<MemberDtoLogin>>() {
    };

    public MemberDto member;

    public String ticket;
    public int expires_in;
    public boolean mobile_verified;
}
