/*
 * Has the same twenty fields and types as DinnerDto, but RET_TypeToken wraps a RetPage, so it
 * parses a paged reply. DinnerDtoTicket nests it as dinner, and because it is Serializable with a
 * Serializable owner, a ticket serializes its dinner too.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.RetPage;

import java.io.Serializable;

public class DinnerListData implements Serializable {

    public static final TypeToken<RetPage<DinnerListData>> RET_TypeToken = new TypeToken<RetPage<DinnerListData>>() {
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
