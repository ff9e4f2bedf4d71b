/*
 * A reply. SeekhelpCommentItem shows only its memberName and content, as name：content.
 */
package com.alsavo.app.mc2.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;

/**
 * 评论的回复
 */
public class SeekhelpReplyBean implements Serializable {
	public String id, cid, commentType, commentFid, sortId, content, createTime, memberId, memberName;
	public DDImage memberAvatar;
}
