/*
 * A comment as passed between screens in Intent extras and as returned by the create endpoint,
 * together with its replies.
 */
package com.alsavo.app.mc2.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 评论：commentType 为 main 时评论帖子，为 vice 时回复 commentFid 这条评论
 */
public class SeekhelpCommentBean implements Serializable {
	public String id, cid, commentType, commentFid, sortId, content, createTime, memberId, memberName;
	public DDImage memberAvatar;
	public boolean is_joint;
	public int jointNum;
	public int commentNum;
	private ArrayList<SeekhelpReplyBean> replyList;

	/**
	 * Creates the list on first access, so callers get an empty list rather than null when no
	 * replies were parsed.
	 */
	public ArrayList<SeekhelpReplyBean> getReplyList() {
		if (replyList == null) {
			replyList = new ArrayList<SeekhelpReplyBean>();
		}
		return replyList;
	}
}
