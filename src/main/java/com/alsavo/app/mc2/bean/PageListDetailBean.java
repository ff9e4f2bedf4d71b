/*
 * Serializable so a timeline entry can travel in an Intent extra, as HomePageAdapter does when
 * opening the day's full list.
 */
package com.alsavo.app.mc2.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主页时间线的一项：dataType 见 SeekhelpUtil.LIST_TYPE_*
 */
public class PageListDetailBean implements Serializable {
	/**
	 * id is the entry itself and cid is the post it belongs to; HomePageAdapter chooses between
	 * them by dataType.
	 */
	public String id, cid, sortId, sectionId, sectionName, location, commentNum, jointNum, shareNum, createTime, memberId, memberName, content, seekhelpContent, commentType, jointType;
	public boolean is_joint;
	public boolean isTimeShow;
	public int dataType;
	/** 当天这一类的总数，大于显示的条数时可查看更多 */
	public int more;
	public DDImage memberAvatar;
	public ArrayList<DDImage> contentImage;
	public PageBaseTime timeLine;
}
