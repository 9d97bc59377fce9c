/*
 * One video with a title, a picture, a date, an id and a list of MemberShowVideosMp4 entries,
 * parsed from a Ret.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

import java.util.List;

public class MemberShowVideos {

    public static final TypeToken<Ret<MemberShowVideos>> RET_TypeToken = new TypeToken<Ret<MemberShowVideos>>() {
    };

    public long date;
    public List<MemberShowVideosMp4> mp4s;
    public String picture;
    public String title;
    public int video_id;
}
