/*
 * A titled mp4 string with a token for parsing one entry from a Ret; MemberShowVideos holds a list
 * of these.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

import java.io.Serializable;

public class MemberShowVideosMp4 implements Serializable {

    public static final TypeToken<Ret<MemberShowVideosMp4>> RET_TypeToken = new TypeToken<Ret<MemberShowVideosMp4>>() {
    };

    public String title;
    public String mp4;

}
