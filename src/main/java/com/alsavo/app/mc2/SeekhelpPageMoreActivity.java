/*
 * Shows a paged list of timeline entries through HomePageAdapter, with ListViewLayout calling
 * onLoadData for each load. Each load builds its params through the overridable getUrl, adds
 * paging offsets, posts the request, and turns the response into entries through the overridable
 * parse. This lets subclasses change the endpoint and parsing without touching paging. A refresh
 * replaces the adapter's contents, while a load-more appends to them. mPageBean, read from the
 * intent in onCreate, is shared by the title, the request and the parse step.
 */
package com.alsavo.app.mc2;

import android.os.Bundle;
import android.text.TextUtils;

import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;

import java.util.ArrayList;

/**
 * 一个人的帖子、评论或赞的列表：HOMEPAGE_DATA 的 dataType 选类型，memberId 选人，有 timeLine 时只看那一天
 */
public class SeekhelpPageMoreActivity extends DDBaseActivity implements DataLoadListener<ListViewLayout> {
	/**
	 * Protected so subclasses can read it. It must be non-null, because building the title and the
	 * request both dereference it.
	 */
	protected PageListDetailBean mPageBean;
	private ListViewLayout sk_more_list;
	private DataAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seekhelp2_page_more);
		mPageBean = (PageListDetailBean) getIntent().getSerializableExtra(SeekhelpUtil.HOMEPAGE_DATA);
		actionBar.setTitle(getPageTitle());
		sk_more_list = (ListViewLayout) findViewById(R.id.sk_more_list);
		// Starts empty; onLoadData fills it page by page.
		adapter = new HomePageAdapter(mContext, null);
		sk_more_list.setListLoadCall(this);
		sk_more_list.setProgressBarColor(SeekhelpFragment.getThemeColor());
		sk_more_list.getListView().setAdapter(adapter);
		// Called only after the listener and adapter are set, because loading reports through both
		// of them.
		sk_more_list.firstLoad();
	}

	protected String getPageTitle() {
		// The page counts as the user's own when no memberId is given or when it equals the stored
		// user's memberId. This choice picks the "my" or "other" title set.
		boolean mine = mPageBean.memberId == null || TextUtils.equals(mPageBean.memberId, DDUserSharePreference.getSp().getUser().memberId);
		int[] titles = mine ? new int[] { R.string.seekhelp2_menu_my_topic, R.string.seekhelp2_menu_my_comment, R.string.seekhelp2_menu_my_joint }
				: new int[] { R.string.seekhelp2_menu_other_topic, R.string.seekhelp2_menu_other_comment, R.string.seekhelp2_menu_other_joint };
		// dataType is 1-based against the title arrays: 1 gives topic, 2 comment and 3 joint, and
		// anything below 1 is clamped to index 0.
		return getString(titles[Math.max(0, mPageBean.dataType - 1)]);
	}

	/** 请求的接口与参数 */
	protected String getUrl(RequestParams params) {
		// Without a memberId, the request identifies the signed-in user by token; otherwise it
		// asks for that member.
		if (TextUtils.isEmpty(mPageBean.memberId)) {
			params.put("accessToken", DDUserSharePreference.getSp().getToken());
		} else {
			params.put("memberId", mPageBean.memberId);
		}
		params.put("type", String.valueOf(mPageBean.dataType));
		// Year, month and day are sent only for a timeLine with some part set. An empty part still
		// goes out, as an empty string, through RequestParams.put.
		if (mPageBean.timeLine != null && !mPageBean.timeLine.isEmpty()) {
			params.put("year", mPageBean.timeLine.year);
			params.put("month", mPageBean.timeLine.month);
			params.put("day", mPageBean.timeLine.day);
		}
		// The returned path is relative; onLoadData appends it to API_HOST.
		return "seekhelp/timeline/more";
	}

	/**
	 * Passes the page's timeLine and dataType to SeekhelpUtil.parsePageList. Subclasses override
	 * this to parse with other arguments.
	 */
	protected ArrayList<PageListDetailBean> parse(String response) {
		return SeekhelpUtil.parsePageList(response, mPageBean.timeLine, mPageBean.dataType);
	}

	@Override
	public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {
		RequestParams params = new RequestParams();
		// getUrl runs before start and count are added, because it fills params as a side effect
		// and returns only the path.
		String url = new DDUrlBuilder(DDConstants.API_HOST).add(getUrl(params)).toString();
		// The offset is 0 on a refresh and otherwise the number of entries already shown. For
		// example, after two full pages it is twice LIST_PAGE_COUNT.
		params.put("start", String.valueOf(isRefresh ? 0 : adapter.getCount()));
		params.put("count", String.valueOf(SeekhelpUtil.LIST_PAGE_COUNT));
		if (isRefresh) {
			listView.getListView().showRefreshProgress();
		}
		DDHttp.POST(url, params, new ObjectRCB<Object>() {

			@Override
			protected void onSuccess(Object data) {
				if (activityIsNULL()) {
					return;
				}
				// parse reads getData() instead of the typed callback argument.
				ArrayList<PageListDetailBean> list = parse(getData());
				if (isRefresh) {
					// Cleared only once a response has arrived, so a failed refresh keeps the old
					// rows on screen.
					adapter.clearData();
				} else if (list.isEmpty()) {
					DDToast.showToast(mContext, R.string.seekhelp2_no_more_data);
				}
				adapter.appendData(list);
				if (adapter.getCount() == 0) {
					listView.showEmpty();
				} else {
					listView.showData(true);
				}
				// Load-more stays enabled only when this page came back full; a shorter page is
				// taken as the end of the list.
				listView.getListView().setPullLoadEnable(list.size() >= SeekhelpUtil.LIST_PAGE_COUNT);
			}

			@Override
			protected void onFail(int code, String msg) {
				// A server failure shows its message and the empty view, while a network error
				// shows the failure view instead.
				if (!activityIsNULL()) {
					DDToast.showToast(mContext, msg);
					listView.showEmpty();
				}
			}

			@Override
			public void onError(NetCode netCode) {
				if (!activityIsNULL()) {
					listView.showFailure();
				}
			}
		});
	}
}
