/*
 * price is a boxed Float that can be null; the other numbers default to 0.
 */
package com.selvabex.app.dinner.model;

public class DinnerListDataByAdd {

    public String place_addr;
    public String place_title;
    public long begin_date;
    public String picture;
    public Float price;
    public int upper_limit;
    public String title;
}
