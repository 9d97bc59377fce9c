/*
 * One album with a list of MemberShowAlbumsPictures and a separate picture string; albumn_id keeps
 * that spelling because it must match the JSON key.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

import java.util.List;

public class MemberShowAlbums {

    public static final TypeToken<Ret<MemberShowAlbums>> RET_TypeToken = new TypeToken<Ret<MemberShowAlbums>>() {
    };

    public int albumn_id;
    public long date;
    public String title;
    public List<MemberShowAlbumsPictures> pictures;
    public String picture;
}
