/*
 * Holds a news entry's content, id, senddate and title, with getters and no setters.
 */
package com.melvolia.southmoney.model;

public class NewsContent {

	String content;
	int id;
	int senddate;
	String title;

	public String getContent() {
		return content;
	}

	public int getId() {
		return id;
	}

	public int getSenddate() {
		return senddate;
	}

	public String getTitle() {
		return title;
	}
}
