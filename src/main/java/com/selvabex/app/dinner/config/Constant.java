/*
 * Holds one process-wide, mutable area id that starts at 0 until code assigns it.
 */
package com.selvabex.app.dinner.config;

public class Constant {

  public static long AREA_ID = 0;
}
