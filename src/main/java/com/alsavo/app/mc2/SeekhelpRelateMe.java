/*
 * Reuses the paged list of SeekhelpPageMoreActivity for entries related to the current user. Only
 * the title, endpoint and parsing change; paging and display stay in the parent.
 */
package com.alsavo.app.mc2;

import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.http.RequestParams;
import com.alsavo.ui.context.DDUserSharePreference;

import java.util.ArrayList;

/**
 * 与我相关：别人对我的帖子和评论的评论与回复；打开后服务端记为已读
 */
public class SeekhelpRelateMe extends SeekhelpPageMoreActivity {

	@Override
	protected String getPageTitle() {
		return "与我相关";
	}

	@Override
	protected String getUrl(RequestParams params) {
		params.put("accessToken", DDUserSharePreference.getSp().getToken());
		return "seekhelp/relateme";
	}

	@Override
	protected ArrayList<PageListDetailBean> parse(String response) {
		// Parsed as comment-level entries with no day filter.
		return SeekhelpUtil.parsePageList(response, null, SeekhelpUtil.LIST_TYPE_COMMENT);
	}
}
