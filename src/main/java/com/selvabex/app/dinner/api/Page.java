/*
 * One page of results with paging counters, used as RetPage's data.
 */
package com.selvabex.app.dinner.api;

import java.util.List;

public class Page<TItem> {

	public int pageIndex;
	public int pageCount;
	public int pageSize;
	public int recordCount;
	public List<TItem> list;
}
