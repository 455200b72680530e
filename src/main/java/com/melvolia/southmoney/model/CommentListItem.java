/*
 * Typed access to a comment stored in the cloud. Each getter and setter reads or writes one key of
 * the underlying AVObject. AppData registers the class so the SDK returns CommentListItem objects
 * for the "CommentListItem" class.
 */
package com.melvolia.southmoney.model;

import com.avos.avoscloud.AVClassName;

/**
 * One comment on an article, stored as an AVObject of class "CommentListItem". Comments are
 * queried by "articleId" and by "username", the keys of setArticleId and setName.
 */
@AVClassName("CommentListItem")
public class CommentListItem extends BaseListItem {

    /**
     * Changing a key string here leaves comments saved under the old key unreadable through these
     * methods.
     */
    public String getName() {
        return getString("username");
    }

    public void setName(String name) {
        put("username", name);
    }

    public String getAvatarUrl() {
        return getString("avatarUrl");
    }

    public void setAvatarUrl(String avatarUrl) {
        put("avatarUrl", avatarUrl);
    }

    public String getComment() {
        return getString("comment");
    }

    public void setComment(String comment) {
        put("comment", comment);
    }

    public int getArticleId() {
        return getInt("articleId");
    }

    public void setArticleId(int articleId) {
        put("articleId", articleId);
    }

    public int getChannelId() {
        return getInt("channelId");
    }

    public void setChannelId(int channelId) {
        put("channelId", channelId);
    }

    public String getTitle() {
        return getString("title");
    }

    public void setTitle(String title) {
        put("title", title);
    }
}
