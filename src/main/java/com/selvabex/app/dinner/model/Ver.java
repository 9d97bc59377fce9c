/*
 * pkg, verCode, verName and msg, with no Gson token.
 */
package com.selvabex.app.dinner.model;

public class Ver {
    public String pkg;
    public int verCode;
    public String verName;
    public String msg;
}
