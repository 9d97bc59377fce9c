/*
 * An empty class with no fields, methods or token.
 */
package com.selvabex.app.dinner.model;

public class DinnerListExtFa {
}
