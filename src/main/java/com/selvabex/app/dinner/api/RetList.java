/*
 * Reply whose data d is a list of TItem.
 */
package com.selvabex.app.dinner.api;

import java.util.List;

public class RetList<TItem extends Object> extends Ret<List<TItem>>{

}
