/*
 * Adds four fields to the four inherited from MemberDtoEdit; Gson fills superclass fields too, so
 * a parsed MemberDto holds all eight.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

import java.io.Serializable;

public class MemberDto extends MemberDtoEdit implements Serializable {

    public static final TypeToken<Ret<MemberDto>> RET_TypeToken = new TypeToken<Ret<MemberDto>>() {
    };

    public int member_id;
    public String rongcloud_id;
    public String rongcloud_token;
    public String mobile;
}
