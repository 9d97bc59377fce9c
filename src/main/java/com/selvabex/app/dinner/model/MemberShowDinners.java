/*
 * Has the same twenty fields and types as DinnerDto, declared in another order, which Gson ignores
 * because it matches by name. It is parsed from a RetList, and CommentMine.dinner and
 * MemberShow.dinners hold this type.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.RetList;

public class MemberShowDinners {

    public static final TypeToken<RetList<MemberShowDinners>> RET_TypeToken = new TypeToken<RetList<MemberShowDinners>>() {
    };

    public int dinner_id;
    public long publish_date;
    public String summary;
    public boolean is_expired;
    public String place_addr;
    public String picture;
    public int state;
    public float place_geo_lat;
    public long begin_date;
    public MemberDto owner;
    public float price;
    public boolean is_owner;
    public float place_geo_lng;
    public boolean favorited;
    public String title;
    public String title_sub;
    public int upper_limit;
    public String state_message;
    public String qr_code;
    public String place_title;
}
