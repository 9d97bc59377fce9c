/*
 * A picture, a title and a dinner_id, with no Gson token.
 */
package com.selvabex.app.dinner.model;

public class DinnerDtoByWine {

    public String picture;
    public String title;
    public int dinner_id;
}
