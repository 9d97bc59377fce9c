/*
 * Three strings; DinnerListExt.focus holds a list of these.
 */
package com.selvabex.app.dinner.model;

public class DinnerListExtFo {
    public String picture;
    public String title;
    public String url;
}
