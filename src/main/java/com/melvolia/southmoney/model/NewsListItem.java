/*
 * Plain value object for one news entry, filled either from JSON or, in
 * NewsListCursorAdapter.getNewsListItem, from a stored row of the news table.
 */
package com.melvolia.southmoney.model;

/**
 * One news entry of a channel page. Field names match the JSON keys, so Gson fills them; senddate
 * is in seconds.
 */
public class NewsListItem {

    /**
     * Article id, read back from the news table's ID column.
     */
    private int id;
    private String title;
    private String description;
    private int senddate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSenddate() {
        return senddate;
    }

    public void setSenddate(int senddate) {
        this.senddate = senddate;
    }
}
