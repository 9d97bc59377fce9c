/*
 * A tip row parsed from a RetList; price is an int here, where the dinner models hold price as
 * float.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.RetList;

public class DinnerTip {

    public static final TypeToken<RetList<DinnerTip>> RET_TypeToken = new TypeToken<RetList<DinnerTip>>() {
    };

    public int tip_id;
    public int dinner_id;
    public String picture;
    public String title;
    public String description;
    public int price;
}
