/*
 * Gathers one MemberDto and four lists, of buyers, videos, albums and dinners, into a single
 * object parsed from a Ret through RET_TypeToken.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

import java.io.Serializable;
import java.util.List;

public class MemberShow implements Serializable {

    public static final TypeToken<Ret<MemberShow>> RET_TypeToken = new TypeToken<Ret<MemberShow>>() {
    };

    public MemberDto member;
    public List<MemberDto> buyers;
    public List<MemberShowVideos> videos;
    public List<MemberShowAlbums> albums;
    public List<MemberShowDinners> dinners;

}
