/*
 * One entry of a group listing: the group's ids, name, picture, manager, note, member count and
 * follow state, all as strings. Name, note, picture, member count and follow state have setters
 * and can be changed in place.
 */
package com.melvolia.southmoney.model.moments;

/**
 * [生活圈bean] One group as the server lists it. ID is the follow record's id in the followed
 * list; IsFocus is "1" when the asking user follows the group; img is null when it has no picture.
 */
public class GroupList {

    /**
     * Identifies the follow record, not the group; GroupID identifies the group.
     */
    private String ID;
    private String GroupID;
    private String GroupName;
    private String img;
    private String Manager;
    private String Note;
    /**
     * A count kept as text, such as "12"; it must be parsed before any arithmetic.
     */
    private String MenberNum;
    private String IsFocus;

    public String getID() {
        return ID;
    }

    public String getGroupID() {
        return GroupID;
    }

    public void setGroupID(String groupID) {
        GroupID = groupID;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getManager() {
        return Manager;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getMenberNum() {
        return MenberNum;
    }

    public void setMenberNum(String menberNum) {
        MenberNum = menberNum;
    }

    public String getIsFocus() {
        return IsFocus;
    }

    public void setIsFocus(String isFocus) {
        IsFocus = isFocus;
    }
}
