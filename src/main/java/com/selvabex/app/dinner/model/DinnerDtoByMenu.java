/*
 * Pairs a menu string with a dinner_id; no Gson token is declared.
 */
package com.selvabex.app.dinner.model;

public class DinnerDtoByMenu {

    public String menu;
    public int dinner_id;
}
