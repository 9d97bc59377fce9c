/*
 * A message and a picture list for one dinner_id; pictures starts null.
 */
package com.selvabex.app.dinner.model;

import java.util.ArrayList;

public class DinnerDtoByTimeline {

    public ArrayList<String> pictures;
    public String message;
    public int dinner_id;
}
