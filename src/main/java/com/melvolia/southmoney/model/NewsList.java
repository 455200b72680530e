/*
 * Wraps the news items kept in the field indexs; only a getter is provided.
 */
package com.melvolia.southmoney.model;

import java.util.List;

public class NewsList extends BaseList {
	private List<NewsListItem> indexs;

	public List<NewsListItem> getIndexs() {
		return indexs;
	}
}
