/*
 * Flat row type for the note list. Every field is a plain property with a getter and a setter. A
 * note's rows are told apart only by styleType, and southMoneyId ties them to one note. The lists
 * are stored and returned by reference, so a change to a list passed to setFavoriteName or
 * setCommentContent shows through the matching getter.
 */
package com.melvolia.southmoney.model.southmoney;

import com.melvolia.southmoney.model.moments.Praise;
import com.melvolia.southmoney.model.moments.Replay;

import java.util.ArrayList;

/**
 * 【南财口述一行的bean】 One row of a note in the list: styleType picks the row's layout (0 title,
 * 1 body, 2 image, 3 bottom, 4 comment, 5 separator); every row of a note shares southMoneyId and
 * southMoneyType.
 */
public class SouthMoneyItem {

    private String southMoneyId;
    private int southMoneyType;
    private int styleType;
    private int contentType;
    private String userId;
    private String avatarURL;
    private String name;
    private String content;
    private String pictureURL;
    /**
     * Holds the note's Praise entries.
     */
    private ArrayList<Praise> favoriteName;
    /**
     * Holds the note's Replay entries.
     */
    private ArrayList<Replay> commentContent;

    public String getSouthMoneyId() {
        return southMoneyId;
    }

    public void setSouthMoneyId(String southMoneyId) {
        this.southMoneyId = southMoneyId;
    }

    public void setSouthMoneyType(int southMoneyType) {
        this.southMoneyType = southMoneyType;
    }

    public int getStyleType() {
        return styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public ArrayList<Praise> getFavoriteName() {
        return favoriteName;
    }

    public void setFavoriteName(ArrayList<Praise> favoriteName) {
        this.favoriteName = favoriteName;
    }

    public ArrayList<Replay> getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(ArrayList<Replay> commentContent) {
        this.commentContent = commentContent;
    }
}
