/*
 * A member's profile as the server returns it, with read-only string fields: ids, Name and
 * UserPetName, avatar address, Vipnumber, sex code, Label and ComID.
 */
package com.melvolia.southmoney.model.moments;

/**
 * [会员资料bean] Sex is "0" for male and "1" for female; UserPicUrl is null without an avatar.
 */
public class UserInfo {

    private String UserID;
    private String Name;
    private String UserPetName;
    private String UserPicUrl;
    private String Vipnumber;
    /**
     * Uses the same coding as Member.UserSex.
     */
    private String Sex;
    private String Label;
    private String ComID;

    public String getUserID() {
        return UserID;
    }

    public String getName() {
        return Name;
    }

    public String getUserPetName() {
        return UserPetName;
    }

    public String getUserPicUrl() {
        return UserPicUrl;
    }

    public String getVipnumber() {
        return Vipnumber;
    }

    public String getSex() {
        return Sex;
    }

    public String getLabel() {
        return Label;
    }

    public String getComID() {
        return ComID;
    }
}
