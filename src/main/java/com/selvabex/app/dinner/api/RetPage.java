/*
 * Reply whose data d is a Page of TItem.
 */
package com.selvabex.app.dinner.api;

public class RetPage<TItem extends Object> extends Ret<Page<TItem>>{

}
