/*
 * Models one post: its id, a type code, a contentType code, the poster's id, avatar URL, name,
 * text, picture URL, a praise list and a reply list. SouthMoneyToItem reads getType() to decide
 * which display rows to build for the post. The constructor sets every field except userId, which
 * stays null until setUserId is called.
 */
package com.melvolia.southmoney.model.southmoney;

import com.melvolia.southmoney.model.moments.Praise;
import com.melvolia.southmoney.model.moments.Replay;

import java.util.ArrayList;

/**
 * 【南财口述一条信息的bean】
 */
public class SouthMoney {
	
	/**
	 * Values 0 to 7 are the type codes SouthMoneyToItem switches on; there, the NO and YES codes
	 * of each pair produce identical rows.
	 */
	public static final int TEXT_FEW_NO = 0;
	public static final int TEXT_FEW_YES = 1;
	public static final int TEXT_NUMEROUS_NO = 2;
	public static final int TEXT_NUMEROUS_YES = 3;
	public static final int IMAGE_FEW_NO = 4;
	public static final int IMAGE_FEW_YES = 5;
	public static final int IMAGE_NUMEROUS_NO = 6;
	public static final int IMAGE_NUMEROUS_YES = 7;
	/* 笔记内容字数很少，直接显示在顶部主题内 */
	public static final int CONTENT_FEW = 9;
	/* 笔记内容字数很多，显示在下方主题内 */
	public static final int CONTENT_NUMEROUS = 8;

    private String southMoneyId;
	/* 判断笔记有无配图，有几张图片分别是什么类型的笔记： */
	private int type;
	/* 标题内容类型 */
	private int contentType; 
	/* 发布者ID */
	private String userId;
	/* 头像URL */
	private String avatarURL;
	/* 昵称 */
	private String name;
	/* 文字类容，若无则置空或具体实现时再特判 */
	private String content;
	/* 图片URL，若无则置空或具体实现时再特判 */
	private String pictureURL;
	/* 赞过的人名集合 */
	private ArrayList<Praise> favoriteName;
	/* 评论内容 */
	private ArrayList<Replay> commentContent;

	/**
	 * userId is not a parameter, so it stays null here; both lists are stored as the same
	 * references that were passed in, so later changes the caller makes to them show through this
	 * object.
	 */
	public SouthMoney(String southMoneyId,int type, int contentType,String avatarURL, String name,
			String content, String pictureURL, ArrayList<Praise> favoriteName,
			ArrayList<Replay> commentContent) {
        this.southMoneyId = southMoneyId;
		this.type = type;
        this.contentType = contentType;
		this.avatarURL = avatarURL;
		this.name = name;
		this.content = content;
		this.pictureURL = pictureURL;
		this.favoriteName = favoriteName;
		this.commentContent = commentContent;
	}

    public String getSouthMoneyId() {
        return southMoneyId;
    }

    public void setSouthMoneyId(String southMoneyId) {
        this.southMoneyId = southMoneyId;
    }

    public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarURL() {
		return avatarURL;
	}

	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPictureURL() {
		return pictureURL;
	}

	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}

	public ArrayList<Praise> getFavoriteName() {
		return favoriteName;
	}

	public void setFavoriteName(ArrayList<Praise> favoriteName) {
		this.favoriteName = favoriteName;
	}

	public ArrayList<Replay> getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(ArrayList<Replay> commentContent) {
		this.commentContent = commentContent;
	}
}
