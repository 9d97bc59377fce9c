/*
 * Has the same twenty fields and types as DinnerDto, and RET_TypeToken likewise wraps a RetList,
 * so one reply body fits both classes. It is Serializable, and so is its MemberDto owner. Gson
 * matches fields by name, so their order does not matter.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.RetList;

import java.io.Serializable;

public class DinnerListFavorite implements Serializable {

    public static final TypeToken<RetList<DinnerListFavorite>> RET_TypeToken = new TypeToken<RetList<DinnerListFavorite>>() {
    };

    public long begin_date;
    public int dinner_id;
    public boolean favorited;
    public boolean is_expired;
    public boolean is_owner;
    public MemberDto owner;
    public String picture;
    public String place_addr;
    public float place_geo_lat;
    public float place_geo_lng;
    public String place_title;
    public float price;
    public long publish_date;
    public String qr_code;
    public int state;
    public String state_message;
    public String summary;
    public String title;
    public String title_sub;
    public int upper_limit;
}
