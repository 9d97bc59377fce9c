package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

/**
 * Types differ from DinnerDto here: a String id and an int date. Price and coordinates are floats,
 * as Gson will not put a fractional number into an int.
 */
public class DinnerDtoDinner {

    public static final TypeToken<Ret<DinnerDtoDinner>> RET_TypeToken = new TypeToken<Ret<DinnerDtoDinner>>() {
    };

    public String dinner_id;
    public String title;
    public int state;
    public String state_message;
    public float price;
    public boolean is_expired;
    public String place_title;
    public int begin_date;
    public MemberDto owner;
    public String place_addr;
    public boolean is_owner;
    public int upper_limit;
    public String picture;
    public float place_geo_lat;
    public float place_geo_lng;
    public String qr_code;
    public long publish_date;
}
