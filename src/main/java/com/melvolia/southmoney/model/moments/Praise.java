/*
 * Carries one praise record as five string fields: taskID, praiseID, the creator's id and name,
 * and a picture value named replyCreatePicture. Each field has a plain getter and setter with no
 * validation.
 */
package com.melvolia.southmoney.model.moments;

/**
 * [点赞bean]
 */

public class Praise {
    /**
     * Replay has a String field with the same name, and Talk has one spelled TaskID.
     */
    private String taskID;
    private String praiseID;
    private String createPraiseID;
    private String createPraiseName;
    /**
     * Same name as the picture field in Replay, although the other fields here use the
     * createPraise prefix.
     */
    private String replyCreatePicture;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getPraiseID() {
        return praiseID;
    }

    public void setPraiseID(String praiseID) {
        this.praiseID = praiseID;
    }

    public String getCreatePraiseID() {
        return createPraiseID;
    }

    public void setCreatePraiseID(String createPraiseID) {
        this.createPraiseID = createPraiseID;
    }

    public String getCreatePraiseName() {
        return createPraiseName;
    }

    public void setCreatePraiseName(String createPraiseName) {
        this.createPraiseName = createPraiseName;
    }

    public String getReplyCreatePicture() {
        return replyCreatePicture;
    }

    public void setReplyCreatePicture(String replyCreatePicture) {
        this.replyCreatePicture = replyCreatePicture;
    }
}
