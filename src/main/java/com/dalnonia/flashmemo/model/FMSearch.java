/*
 * Public-field holder for a search's keywords, category, paging and sort settings.
 */
package com.dalnonia.flashmemo.model;

public class FMSearch {
	public String keywords;
	public String categoryId;
	public int currentPageIndex;
	public int pageSize;
	public String sortColumn;
	public String sortType;
}
