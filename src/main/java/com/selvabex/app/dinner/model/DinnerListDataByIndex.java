/*
 * Paging values plus area_id and cat126001, all primitives defaulting to 0.
 */
package com.selvabex.app.dinner.model;

public class DinnerListDataByIndex {

    public int page_index;
    public int page_size;
    public long area_id;
    public long cat126001;
}
