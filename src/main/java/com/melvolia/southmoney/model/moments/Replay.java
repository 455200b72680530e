/*
 * Carries one reply as seven string fields: the reply id, a task id, the creator's id, name and
 * picture, the reply text and its creation time. Every accessor is a plain getter or setter with
 * no validation or conversion.
 */
package com.melvolia.southmoney.model.moments;

/**
 * [回复bean]
 */

public class Replay {
    private String replyID;
    /**
     * Praise has a field of the same name and type.
     */
    private String taskID;
    private String replyCreateID;
    private String replyContent;
    private String replyCreatePicture;
    private String replyCreateName;
    /**
     * The creation time is kept as a String, so any parsing or formatting of it happens outside
     * this class.
     */
    private String replyCreateTime;

    public String getReplyID() {
        return replyID;
    }

    public void setReplyID(String replyID) {
        this.replyID = replyID;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getReplyCreateID() {
        return replyCreateID;
    }

    public void setReplyCreateID(String replyCreateID) {
        this.replyCreateID = replyCreateID;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyCreateName() {
        return replyCreateName;
    }

    public void setReplyCreateName(String replyCreateName) {
        this.replyCreateName = replyCreateName;
    }

    public String getReplyCreatePicture() {
        return replyCreatePicture;
    }

    public void setReplyCreatePicture(String replyCreatePicture) {
        this.replyCreatePicture = replyCreatePicture;
    }

    public String getReplyCreateTime() {
        return replyCreateTime;
    }

    public void setReplyCreateTime(String replyCreateTime) {
        this.replyCreateTime = replyCreateTime;
    }
}
