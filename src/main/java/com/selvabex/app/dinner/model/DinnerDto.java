/*
 * Carries one dinner in twenty fields and is parsed from a RetList reply through RET_TypeToken. It
 * is Serializable, and its owner field is a MemberDto, which is Serializable too, so Java
 * serialization of a DinnerDto also covers the nested member.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.RetList;

import java.io.Serializable;

public class DinnerDto implements Serializable {

    public static final TypeToken<RetList<DinnerDto>> RET_TypeToken = new TypeToken<RetList<DinnerDto>>() {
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
