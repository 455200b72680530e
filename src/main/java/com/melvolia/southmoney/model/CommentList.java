/*
 * Wraps the comment items kept in results; only a getter exposes them, and nothing here sets the
 * field.
 */
package com.melvolia.southmoney.model;

import java.util.List;

public class CommentList extends BaseList {
	private List<CommentListItem> results;

	public List<CommentListItem> getResults() {
		return results;
	}
}
