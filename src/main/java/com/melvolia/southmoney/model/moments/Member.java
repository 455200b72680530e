/*
 * One member of a group: id, name, avatar address and sex code, all strings and all settable.
 */
package com.melvolia.southmoney.model.moments;

/**
 * [群成员bean] UserSex is "1" for female and "0" for male; UserPic is null without an avatar.
 */
public class Member {

    private String UserID;
    private String UserName;
    private String UserPic;
    /**
     * Uses the same coding as UserInfo.Sex, so the two can be compared as strings.
     */
    private String UserSex;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserPic() {
        return UserPic;
    }

    public void setUserPic(String userPic) {
        UserPic = userPic;
    }

    public String getUserSex() {
        return UserSex;
    }

    public void setUserSex(String userSex) {
        UserSex = userSex;
    }
}
