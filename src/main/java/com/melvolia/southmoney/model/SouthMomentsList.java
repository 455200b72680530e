/*
 * Wraps the moments items kept in the field indexs; only a getter is provided.
 */
package com.melvolia.southmoney.model;

import java.util.List;

public class SouthMomentsList extends BaseList {
	private List<SouthMomentsListItem> indexs;

	public List<SouthMomentsListItem> getIndexs() {
		return indexs;
	}
}
