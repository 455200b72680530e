/*
 * Holds one posted talk as the server sends it, with nested lists of praises and replies. Only
 * TaskID and CreateName have setters; every other field changes only when a new object is parsed.
 */
package com.melvolia.southmoney.model.moments;

import java.util.List;

/**
 * [生活圈一条动弹bean] One talk of a group, with its praises and replies. Picture is "" when the
 * talk has none; CreatePicture is null when the poster has no avatar.
 */
public class Content {

    private String GroupID;
    private String TaskID;
    private String Content;
    /**
     * A missing picture is the empty string, so a null test alone would treat a talk without a
     * picture as having one.
     */
    private String Picture;
    private String CreateID;
    /**
     * Unlike Picture, this is null rather than empty when missing, so an avatar check must test
     * for null.
     */
    private String CreatePicture;
    private String CreateName;
    private String CreateTime;
    private String VisualPerson;
    private List<Praise> Praise;
    private List<Replay> Replay;

    public String getGroupID() {
        return GroupID;
    }

    public String getTaskID() {
        return TaskID;
    }

    public void setTaskID(String taskID) {
        TaskID = taskID;
    }

    public String getContent() {
        return Content;
    }

    public String getPicture() {
        return Picture;
    }

    public String getCreateID() {
        return CreateID;
    }

    public String getCreatePicture() {
        return CreatePicture;
    }

    public String getCreateName() {
        return CreateName;
    }

    public void setCreateName(String createName) {
        CreateName = createName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getVisualPerson() {
        return VisualPerson;
    }

    public List<Praise> getPraise() {
        return Praise;
    }

    public List<Replay> getReplay() {
        return Replay;
    }
}
