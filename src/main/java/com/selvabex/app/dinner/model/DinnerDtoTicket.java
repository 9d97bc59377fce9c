/*
 * A ticket row parsed from a RetList that nests a DinnerListData; pay_date and consume_date are
 * int, while other models here keep dates as long.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.RetList;

import java.io.Serializable;

public class DinnerDtoTicket implements Serializable {

    public static final TypeToken<RetList<DinnerDtoTicket>> RET_TypeToken = new TypeToken<RetList<DinnerDtoTicket>>() {
    };

    public int member_id;
    public int pay_date;
    public int consume_date;
    public float price;
    public int quantity;
    public String qr_code;
    public DinnerListData dinner;
    public boolean is_consumed;
}
