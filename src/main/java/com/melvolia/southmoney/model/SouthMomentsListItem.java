/*
 * Holds moments data in public fields: group info, a member list, group lists, user info, talks, a
 * result and a Content list. Most fields also have a getter and setter pair that reads or assigns
 * the field directly, with no checks or copying. Any field stays null until it is set.
 */
package com.melvolia.southmoney.model;

import com.melvolia.southmoney.model.moments.Content;
import com.melvolia.southmoney.model.moments.GroupList;
import com.melvolia.southmoney.model.moments.Member;
import com.melvolia.southmoney.model.moments.PersonalInfo;
import com.melvolia.southmoney.model.moments.Result;
import com.melvolia.southmoney.model.moments.Talk;
import com.melvolia.southmoney.model.moments.UserInfo;

import java.util.List;

public class SouthMomentsListItem extends BaseList{
	public PersonalInfo MyGroupInfos;

	public GroupList GroupInfo;
	
	public List<Member> GroupFocusUser;//成员
	
	/**
	 * A field named List does not hide the java.util.List type, because Java resolves type names
	 * and variable names separately, so later List<...> declarations still compile; the UserInfo
	 * field below works the same way.
	 */
	public List<GroupList> List;
	
	public UserInfo UserInfo;

	/**
	 * FocusGroupInfo, CreateGroupInfo and TalkOur have no accessors and are reachable only as
	 * public fields.
	 */
	public GroupList FocusGroupInfo;
	
	public GroupList CreateGroupInfo;
	
	public List<Talk> TalkOur;
	
	public Result result;
	
	 public List<Content> indexs;
	 
	public PersonalInfo getMyGroupInfos() {
		return MyGroupInfos;
	}

	public void setMyGroupInfos(PersonalInfo myGroupInfos) {
		MyGroupInfos = myGroupInfos;
	}

	public GroupList getGroupInfo() {
		return GroupInfo;
	}

	public void setGroupInfo(GroupList groupInfo) {
		GroupInfo = groupInfo;
	}

	public List<Member> getGroupFocusUser() {
		return GroupFocusUser;
	}

	public void setGroupFocusUser(List<Member> groupFocusUser) {
		GroupFocusUser = groupFocusUser;
	}

	public List<GroupList> getList() {
		return List;
	}

	public void setList(List<GroupList> list) {
		List = list;
	}

	public UserInfo getUserInfo() {
		return UserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		UserInfo = userInfo;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public List<Content> getIndexs() {
        return indexs;
    }

    public void setIndexs(List<Content> indexs) {
        this.indexs = indexs;
    }

}
