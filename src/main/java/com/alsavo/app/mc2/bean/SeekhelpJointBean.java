/*
 * A liker's member id and avatar, serialized along with the post that lists them.
 */
package com.alsavo.app.mc2.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;

/**
 * 点赞的人
 */
public class SeekhelpJointBean implements Serializable {
	public String memberId;
	public DDImage memberAvatar;
}
