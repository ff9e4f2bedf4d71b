/*
 * Member id, name and avatar, plus a moderation flag.
 */
package com.alsavo.commons.bean;

import java.io.Serializable;

public class DDUserBean implements Serializable {
	public String memberId;
	public String memberName;
	public DDImage avatar;
	/** 可以删除任何帖子 */
	public boolean members_post_del;
}
