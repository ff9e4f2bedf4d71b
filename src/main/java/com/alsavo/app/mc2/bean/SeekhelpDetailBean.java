/*
 * A post with its author, counters, comments, images and likers. HomePageAdapter fills only id and
 * sectionName before opening the detail screen.
 */
package com.alsavo.app.mc2.bean;

import android.text.TextUtils;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 帖子详情
 */
public class SeekhelpDetailBean implements Serializable {
	public String id, sortId, sectionName, memberId, memberName, location, createTime;
	/**
	 * Starts as an empty string rather than null.
	 */
	public String content = "";
	public DDImage memberAvatar;
	public boolean is_joint;
	public int jointNum;
	public int commentNum;
	private ArrayList<SeekhelpCommentBean> commentList;
	private ArrayList<DDImage> contentImage;
	private ArrayList<SeekhelpJointBean> jointList;

	/** 有 id 的帖子 */
	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}

	/**
	 * Only the comment list is created lazily. getContentImg and getJointList may return null.
	 */
	public ArrayList<SeekhelpCommentBean> getCommentList() {
		if (commentList == null) {
			commentList = new ArrayList<SeekhelpCommentBean>();
		}
		return commentList;
	}

	public ArrayList<DDImage> getContentImg() {
		return contentImage;
	}

	public ArrayList<SeekhelpJointBean> getJointList() {
		return jointList;
	}
}
