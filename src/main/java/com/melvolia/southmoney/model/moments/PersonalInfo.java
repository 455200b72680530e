/*
 * Groups a UserInfo with two GroupList lists, CreateAllGroup and FocusAllGroup, and a Content
 * list. Each sits behind a plain getter and setter with no checks or copying.
 */
package com.melvolia.southmoney.model.moments;

import java.util.List;

public class PersonalInfo {
    private  UserInfo userinfo;

    private List<GroupList> CreateAllGroup;

    private List<GroupList> FocusAllGroup;

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public List<GroupList> getCreateAllGroup() {
        return CreateAllGroup;
    }

    public void setCreateAllGroup(List<GroupList> createAllGroup) {
        CreateAllGroup = createAllGroup;
    }

    public List<GroupList> getFocusAllGroup() {
        return FocusAllGroup;
    }

    public void setFocusAllGroup(List<GroupList> focusAllGroup) {
        FocusAllGroup = focusAllGroup;
    }

    /**
     * Declared after the other accessors, but it is an ordinary private field like the rest and
     * stays null until its setter runs.
     */
    private List<Content>AllAboutMe;

    public List<Content> getAllAboutMe() {
        return AllAboutMe;
    }

    public void setAllAboutMe(List<Content> allAboutMe) {
        AllAboutMe = allAboutMe;
    }
}
