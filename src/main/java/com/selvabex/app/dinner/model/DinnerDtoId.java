/*
 * Has the same fields and types as DinnerDto except that summary is absent. RET_TypeToken wraps a
 * single Ret instead of a RetList, so it parses one dinner rather than a list; like DinnerDto, it
 * is Serializable.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

import java.io.Serializable;

public class DinnerDtoId implements Serializable {

    public static final TypeToken<Ret<DinnerDtoId>> RET_TypeToken = new TypeToken<Ret<DinnerDtoId>>() {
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
    public String title;
    public String title_sub;
    public int upper_limit;
}
