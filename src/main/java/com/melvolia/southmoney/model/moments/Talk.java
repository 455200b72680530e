/*
 * Holds one talk entry as five strings, TaskID, OAContent, Pictrue, UserName and UserPic, each
 * with a plain getter and setter.
 */
package com.melvolia.southmoney.model.moments;

public class Talk {

    private String TaskID;

    public String getTaskID() {
        return TaskID;
    }

    public void setTaskID(String taskID) {
        TaskID = taskID;
    }

    private String OAContent;

    /**
     * Pictrue is the JSON key, so the field and its getter and setter keep that spelling.
     */
    private String Pictrue;

    private String UserName;

    private String UserPic;

    public String getOAContent() {
        return OAContent;
    }

    /**
     * The parameter has exactly the field's name, so this. is needed here; the other setters take
     * lower-cased parameter names and assign directly.
     */
    public void setOAContent(String OAContent) {
        this.OAContent = OAContent;
    }

    public String getPictrue() {
        return Pictrue;
    }

    public void setPictrue(String pictrue) {
        Pictrue = pictrue;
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
}
