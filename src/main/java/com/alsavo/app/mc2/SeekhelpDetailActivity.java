/*
 * Shows a single help post with its author, its text interleaved with images, its praise avatars
 * and a paged comment list, and lets the user praise, comment on, reply to, share or delete it.
 * The post bean arrives as an intent extra. A refresh in onLoadData first shows any cached copy of
 * the detail response, then replaces it with the network answer; later pages come from loadMore.
 * Praise and comment actions update the views at once and send requests in the background, and
 * their callbacks set isModify or isDelete. finish() reads those flags to pick the result handed
 * back to the list screen. A tapped comment row is kept in cacheView/cacheBean until its reply
 * comes back through onActivityResult.
 */
package com.alsavo.app.mc2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestCallBack;
import com.alsavo.app.mc2.bean.SeekhelpCommentBean;
import com.alsavo.app.mc2.bean.SeekhelpDetailBean;
import com.alsavo.app.mc2.bean.SeekhelpJointBean;
import com.alsavo.app.mc2.bean.SeekhelpReplyBean;
import com.alsavo.app.mc2.widget.FixGridLayout;
import com.alsavo.app.mc2.widget.SeekhelpCommentItem;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.http.data.ResultBean;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.RoundImageView;
import com.alsavo.ui.widget.DDImageView;
import com.alsavo.utils.DDJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页
 */
public class SeekhelpDetailActivity extends DDBaseActivity implements DataLoadListener<ListViewLayout> {

	/**
	 * The list's header is the post detail and its load callback is this activity; pull-to-refresh
	 * and pull-to-load both end in onLoadData.
	 */
	@InjectByName
	private ListViewLayout seekhelp_comment;
	/**
	 * Inflated on its own and attached as the list header, so the post scrolls together with its
	 * comments.
	 */
	private View detailHeader;
	/**
	 * Bottom-bar praise icon; onResume, changePraise and each load switch it between the pressed
	 * and normal drawables to match is_joint.
	 */
	@InjectByName
	private TextView sk_detail_praise;
	@InjectByName
	private LinearLayout ll_btn_praise, ll_btn_comment;
	private View menuMore;

	/**
	 * Starts as the intent extra and is replaced by the cached and then the network copy in
	 * onLoadData; its id keys the detail, comment-page and delete requests, and finish() returns
	 * it when isModify is set.
	 */
	private SeekhelpDetailBean mDetailBean;// 帖子详情对象

	private RoundImageView sk_detail_head;// 头像
	private TextView sk_detail_name;// 用户名
	private TextView sk_detail_location;// 地理位置
	private TextView sk_detail_time;// 创建时间

	/**
	 * Holds the loaded comment beans; its count is the start offset for loadMore and decides in
	 * resetCommentList whether a new comment is appended on screen.
	 */
	private DataAdapter commentListAdapter;
	private LinearLayout ll_seekhelp_detail;// 帖子详情内容
	/**
	 * Grid of 20dp avatar cells, rebuilt by initPraiseData and changed one avatar at a time by
	 * changePraise.
	 */
	private FixGridLayout ll_seekhelp_praise;// 帖子点赞头像列表
	private LinearLayout ll_praise_layout;// 点赞布局
	private TextView sk_praise_icon;// 点赞ICON
	private TextView sk_praise_count;// 点赞数
	/**
	 * Shown only while the +1 animation plays; it is hidden again 1 s after each header praise.
	 */
	private TextView sk_praise_add;// 点赞动画文字
	private Animation addCount;// 点赞动画

	/**
	 * Built once in initMenuMore; showMenuMore only changes the delete button's visibility and
	 * toggles the dialog.
	 */
	private Dialog menuDialog;

	private Button sk_btn_share;
	private Button sk_btn_delete;

	/**
	 * Read by finish(); a delete takes precedence over isModify.
	 */
	private boolean isDelete = false;
	private boolean isModify = false;

	/**
	 * Order matters here: Injection.init must run before any injected field is used, and
	 * mDetailBean must be read before firstLoad, because onLoadData builds its URL from the post
	 * id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seekhelp2_detail);
		Injection.init(this);
		addCount = AnimationUtils.loadAnimation(mContext, R.anim.seekhelp2_praise_add_one);

		// The extra must be present, because the next line reads sectionName from it straight
		// away.
		mDetailBean = (SeekhelpDetailBean) getIntent().getSerializableExtra(SeekhelpUtil.SEEKHELP_DATA);
		actionBar.setTitle(TextUtils.isEmpty(mDetailBean.sectionName) ? "" : mDetailBean.sectionName);
		seekhelp_comment.setListLoadCall(this);
		seekhelp_comment.setProgressBarColor(SeekhelpFragment.getThemeColor());
		seekhelp_comment.getListView().setPadding(0, DDScreenUtils.toDip(40));
		seekhelp_comment.getListView().setPullRefreshEnable(true);

		// Header views are bound to fields before the header is attached, so showHeaderData can
		// fill them once data arrives.
		detailHeader = DDUIApplication.getView(R.layout.seekhelp2_detail_content);
		initHeaderView(detailHeader);// 初始化HeaderView
		seekhelp_comment.setHeaderView(detailHeader);

		// Every row built here shares operationListener, so a single listener handles clicks for
		// all rows and tells them apart by view id and tag.
		commentListAdapter = new DataAdapter(new ViewHolderDelegate() {

			@Override
			public ViewHolder getItemView() {
				return new SeekhelpCommentItem(mContext, operationListener);
			}
		});
		seekhelp_comment.getListView().setAdapter(commentListAdapter);
		// Starts the first load; the list reports it back through onLoadData, registered above as
		// its load callback.
		seekhelp_comment.firstLoad();

		// Building the dialog up front lets showMenuMore reuse the same dialog and delete button
		// on each tap of the more icon.
		initMenuMore();// 初始化更多菜单

		setListener();
	}

	@Override
	protected void initActionBar() {
		// The action bar takes the same theme color as the list's progress bar.
		actionBar.setBackgroundColor(SeekhelpFragment.getThemeColor());
		actionBar.setActionView(getActionView(R.drawable.seekhelp2_navbar_back_nor));
		// Kept in a field and registered under MENU_RIGHT_MORE, the id onMenuClick checks.
		menuMore = getActionView(R.drawable.navbar_setting_selector);
		// The menu id is matched in onMenuClick to open the more menu.
		actionBar.addMenu(SeekhelpUtil.MENU_RIGHT_MORE, menuMore);
	}

	/**
	 * Wires the bottom bar; both buttons do nothing unless isValid() holds, and a logged-out user
	 * gets a toast and is sent to login instead.
	 */
	private void setListener() {
		ll_btn_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDetailBean.isValid()) {
					if (DDUserSharePreference.getSp().isLogin()) {
						// 已点赞则取消点赞，反之则点赞
						if (mDetailBean.is_joint) {
							// 取消点赞
							changePraise(false);
							mDetailBean.is_joint = false;
							cancelPraise(mDetailBean.id, "main");
						} else {
							// 主贴点赞
							changePraise(true);
							postPraise(mDetailBean.id, "main");
							mDetailBean.is_joint = true;
						}
					} else {
						DDToast.showToast(mContext, getResources().getString(R.string.seekhelp2_check_after_login));
						DDController.goToLogin(mActivity);
					}
				}
			}
		});

		ll_btn_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDetailBean.isValid()) {
					if (DDUserSharePreference.getSp().isLogin()) {
						// 主贴评论
						Intent comment = new Intent(mContext, SeekhelpCommentCreateActivity.class);
						SeekhelpCommentBean data = new SeekhelpCommentBean();
						data.cid = mDetailBean.id;
						data.commentType = "main";
						data.sortId = mDetailBean.sortId;
						comment.putExtra(SeekhelpUtil.COMMENT_DATA, data);
						startActivityForResult(comment, SeekhelpUtil.INTENT_COMMENT);
					} else {
						DDToast.showToast(mContext, getResources().getString(R.string.seekhelp2_check_after_login));
						DDController.goToLogin(mActivity);
					}
				}
			}
		});
	}

	// 评论的监听回调接口
	private View.OnClickListener operationListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			cacheView = (SeekhelpCommentItem) v.getTag();
			cacheBean = (SeekhelpCommentBean) cacheView.getData();
			int viewId = v.getId();			
			if (DDUserSharePreference.getSp().isLogin()) {
				// 留言区用户头像、用户名的点击事件。
				if (viewId == R.id.sk_detail_name || viewId == R.id.sk_detail_head) {
					SeekhelpUtil.goToHomePage(mContext, cacheBean.memberId);
				}
				// 点赞
				else if (viewId == R.id.ll_praise_layout) {
					// Flips the comment's praise state locally and sends the request with type
					// "vice", which leaves the post's own praise fields untouched.
					if (cacheBean.is_joint) {
						cancelPraise(cacheBean.id, "vice");
						// The count is floored at zero, so a bean showing 0 that is still flagged
						// as praised goes 0, -1, then back to 0.
						cacheBean.jointNum--;
						if (cacheBean.jointNum < 0) {
							cacheBean.jointNum = 0;
						}
						cacheBean.is_joint = false;
					} else {
						postPraise(cacheBean.id, "vice");
						cacheBean.jointNum++;
						cacheBean.is_joint = true;
					}
					// Rebinds the row so its praise icon and count show the new values.
					resetCommentView(cacheView, cacheBean);
				}
				// 唯一一个回复的事件
				else if (viewId == R.id.ll_comment_layout) {
					Intent comment = new Intent(mContext, SeekhelpCommentCreateActivity.class);
					SeekhelpCommentBean data = new SeekhelpCommentBean();
					data.cid = mDetailBean.id;
					data.commentType = "vice";
					data.commentFid = cacheBean.id;
					data.sortId = mDetailBean.sortId;
					comment.putExtra(SeekhelpUtil.COMMENT_DATA, data);
					startActivityForResult(comment, SeekhelpUtil.INTENT_COMMENT);
				}
			} else {
				DDToast.showToast(mContext, getResources().getString(R.string.seekhelp2_check_after_login));
				DDController.goToLogin(mActivity);
			}
		}
	};
	/**
	 * Overwritten on every row click, so when a reply result comes back these must still point at
	 * the row whose reply button opened the editor.
	 */
	private SeekhelpCommentItem cacheView;// 缓存当前View对象
	private SeekhelpCommentBean cacheBean;// 缓存当前View绑定数据/显示Bean对象

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		if (mid == SeekhelpUtil.MENU_RIGHT_MORE) {
			showMenuMore();
		}
	}

	/**
	 * Passes one of three outcomes to the caller: INTENT_DELETE after a delete, INTENT_DETAIL with
	 * the updated bean after a praise or comment, and RESULT_OK otherwise.
	 */
	@Override
	public void finish() {
		// 如果帖子被删除
		if (isDelete) {
			setResult(SeekhelpUtil.INTENT_DELETE);
		}
		// 如果对帖子进行了修改操作（点赞、评论），则将数据传递给列表页进行更新。
		else if (isModify) {
			// Reuses the launch intent, so the updated bean replaces the original extra under the
			// same key.
			Intent detail = getIntent();
			detail.putExtra(SeekhelpUtil.SEEKHELP_DATA, mDetailBean);
			setResult(SeekhelpUtil.INTENT_DETAIL, detail);
		}
		// 刷新列表
		else {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	/**
	 * Resyncs the bottom praise icon with is_joint each time the screen comes back, for example
	 * after the login or comment screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mDetailBean.isValid()) {
			if (mDetailBean.is_joint) {
				sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_press);
			} else {
				sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_normal);
			}
		}
	}

	private void initHeaderView(View header) {
		sk_detail_head = (RoundImageView) header.findViewById(R.id.sk_detail_head);
		sk_detail_name = (TextView) header.findViewById(R.id.sk_detail_name);
		sk_detail_location = (TextView) header.findViewById(R.id.sk_detail_location);
		sk_detail_time = (TextView) header.findViewById(R.id.sk_detail_time);
		ll_seekhelp_detail = (LinearLayout) header.findViewById(R.id.ll_seekhelp_detail);
		ll_seekhelp_praise = (FixGridLayout) header.findViewById(R.id.ll_seekhelp_praise);
		ll_praise_layout = (LinearLayout) header.findViewById(R.id.ll_praise_layout);
		sk_praise_icon = (TextView) header.findViewById(R.id.sk_praise_icon);
		sk_praise_count = (TextView) header.findViewById(R.id.sk_praise_count);
		sk_praise_add = (TextView) header.findViewById(R.id.sk_praise_add);
		// Toggles the post's praise like the bottom button does, but it also plays the +1
		// animation when adding a praise.
		ll_praise_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DDUserSharePreference.getSp().isLogin()) {
					// 已点赞则取消点赞，反之则点赞
					if (mDetailBean.is_joint) {
						// 取消点赞
						changePraise(false);
						mDetailBean.is_joint = false;
						cancelPraise(mDetailBean.id, "main");
					} else {
						// 主贴点赞
						changePraise(true);
						mDetailBean.is_joint = true;
						postPraise(mDetailBean.id, "main");
						// 动画
						sk_praise_add.setVisibility(View.VISIBLE);
						sk_praise_add.startAnimation(addCount);
						// mHandler comes from the base activity; the 1000 ms delay hides the label
						// once the animation has had time to play.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								sk_praise_add.setVisibility(View.GONE);
							}
						}, 1000);// 1s后隐藏动画文字
					}
				} else {
					DDToast.showToast(mContext, getResources().getString(R.string.seekhelp2_check_after_login));
					DDController.goToLogin(mActivity);
				}
			}
		});
		// Tapping the author's avatar or name opens the author's home page.
		sk_detail_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳主页
				if (mDetailBean != null)
					SeekhelpUtil.goToHomePage(mContext, mDetailBean.memberId);
			}
		});
		sk_detail_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDetailBean != null)
					SeekhelpUtil.goToHomePage(mContext, mDetailBean.memberId);
			}
		});
	}

	/**
	 * Changes only the views and sends no request. The count comes from the header text, and empty
	 * text counts as 0. Praising turns "3" into "4" and puts the user's avatar first in the grid.
	 * Cancelling turns "3" into "2", or leaves "0" at "0", and removes avatars tagged with the
	 * user's memberId.
	 */
	private void changePraise(boolean isPraise) {
		String data = sk_praise_count.getText().toString();
		int count = 0;
		if (!TextUtils.isEmpty(data)) {
			count = Integer.parseInt(data);
		}
		// Callers check login first, so a user is expected here.
		DDUserBean user = DDUserSharePreference.getSp().getUser();
		if (isPraise) {
			sk_praise_icon.setBackgroundResource(R.drawable.seekhelp2_small_praise_press);
			sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_press);
			sk_praise_count.setText(String.valueOf(count + 1));
			// The memberId tag is what the cancel branch matches to find this avatar again.
			final RoundImageView iv = new RoundImageView(mContext, null);
			iv.setTag(user.memberId);
			DDImageLoader.loadImage(user.avatar == null ? "" : user.avatar.getImageUrl(50), iv, new DDImageConfig(R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait), null);
			LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(DDScreenUtils.toDip(20), DDScreenUtils.toDip(20));
			lv.gravity = Gravity.CENTER;
			iv.setLayoutParams(lv);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SeekhelpUtil.goToHomePage(mContext, user.memberId);
				}
			});
			ll_seekhelp_praise.setmCellWidth(DDScreenUtils.toDip(20));
			ll_seekhelp_praise.setmCellHeight(DDScreenUtils.toDip(20));
			ll_seekhelp_praise.addView(iv, 0);
		} else {
			sk_praise_icon.setBackgroundResource(R.drawable.seekhelp2_small_praise_normal);
			sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_normal);
			// Floors the count at zero: "0" stays "0" rather than showing -1.
			if (count - 1 < 0) {
				count = 0;
			} else {
				count--;
			}
			sk_praise_count.setText(String.valueOf(count));
			// 找到我自己点赞的头像，删除
			if (ll_seekhelp_praise.getChildCount() > 0) {
				for (int i = 0; i < ll_seekhelp_praise.getChildCount(); i++) {
					View image = ll_seekhelp_praise.getChildAt(i);
					if (TextUtils.equals((String) image.getTag(), user.memberId)) {
						ll_seekhelp_praise.removeViewAt(i);
					}
				}
			}
		}
		// This only makes the grid visible; it is hidden again only by initPraiseData, when the
		// loaded joint list is empty.
		if (ll_seekhelp_praise.getChildCount() > 0) {
			ll_seekhelp_praise.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * POSTs seekhelp/joint/create with the content id, the token and jointType ("main" for the
	 * post, "vice" for a comment). onResponse parses the ResultBean itself: the OK code goes to
	 * onSuccess, any other code to onFail, and a parse exception to onError with DATA_ERROR, which
	 * shows a toast through onFail.
	 */
	private void postPraise(String cid, String type) {
		String token = DDUserSharePreference.getSp().getToken();
		final DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/joint/create");
		RequestParams params = new RequestParams();
		params.put("contentId", cid);
		params.put("accessToken", token);
		params.put("jointType", type);
		DDHttp.POST(builder.toString(), params, new RequestCallBack<ResultBean>() {

			@Override
			public void onResponse(String data) {
				try {
					ResultBean bean = new ResultBean(data);
					if (bean.code == NetCode.RESULT_OK.code) {
						resultData = bean.data;
						onSuccess(bean.code, bean.msg, resultData);
					} else {
						onFail(bean.code, bean.msg);
					}
				} catch (Exception e) {
					onError(NetCode.DATA_ERROR);
				}
			}

			@Override
			protected void onSuccess(int code, String msg, String data) {
				// Setting isModify makes finish() hand the updated bean back to the list screen.
				isModify = true;
				if ("main".equals(type)) { // a comment's ("vice") praise leaves the post's own state alone
					mDetailBean.is_joint = true;
					// jointNum is what the list screen gets back; the header count text has
					// already been changed by changePraise.
					mDetailBean.jointNum++;
				}
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
			}

			@Override
			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			}
		});
	}

	/**
	 * Mirrors postPraise against seekhelp/joint/delete, with the same response routing and the
	 * same "main"/"vice" split.
	 */
	private void cancelPraise(String cid, String type) {
		String token = DDUserSharePreference.getSp().getToken();
		final DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/joint/delete");
		RequestParams params = new RequestParams();
		params.add("contentId", cid);
		params.add("accessToken", token);
		params.add("jointType", type);
		DDHttp.POST(builder.toString(), params, new RequestCallBack<ResultBean>() {

			@Override
			public void onResponse(String data) {
				try {
					ResultBean bean = new ResultBean(data);
					if (bean.code == NetCode.RESULT_OK.code) {
						resultData = bean.data;
						onSuccess(bean.code, bean.msg, resultData);
					} else {
						onFail(bean.code, bean.msg);
					}
				} catch (Exception e) {
					onError(NetCode.DATA_ERROR);
				}
			}

			@Override
			protected void onSuccess(int code, String msg, String data) {
				// Marks the post as changed so finish() returns the bean, for a comment's praise
				// as well.
				isModify = true;
				if ("main".equals(type)) {
					mDetailBean.is_joint = false;
					mDetailBean.jointNum--;
				}
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
			}

			@Override
			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			}
		});
	}

	// 删除帖子
	private void postDelete() {
		String token = DDUserSharePreference.getSp().getToken();
		final DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/delete/");
		builder.add(mDetailBean.id);
		builder.add("/");
		builder.add(token);
		DDHttp.GET(builder.toString(), new RequestCallBack<ResultBean>() {

			@Override
			public void onResponse(String data) {
				try {
					ResultBean bean = new ResultBean(data);
					if (bean.code == NetCode.RESULT_OK.code) {
						resultData = bean.data;
						onSuccess(bean.code, bean.msg, resultData);
					} else {
						onFail(bean.code, bean.msg);
					}
				} catch (Exception e) {
					onError(NetCode.DATA_ERROR);
				}
			}

			@Override
			protected void onSuccess(int code, String msg, String data) {
				// This must be set before finish(), which reads it to choose result INTENT_DELETE.
				isDelete = true;
				SeekhelpDetailActivity.this.finish();
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
			}

			@Override
			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			}
		});
	}

	// 插入评论数据，除了更新列表，还有更新Detail的List顺序
	private void resetCommentList(SeekhelpCommentBean data) {
		if (commentListAdapter.getCount() <= SeekhelpUtil.LIST_PAGE_COUNT) {
			ArrayList<SeekhelpCommentBean> appList = new ArrayList<SeekhelpCommentBean>(1);
			appList.add(data);
			commentListAdapter.appendData(appList);
			// Scrolls to the adapter count so the appended comment comes into view.
			seekhelp_comment.getListView().smoothScrollToPosition(commentListAdapter.getCount());
		}
		// The bean's count and comment list are updated in every case, so finish() returns them
		// even when the row was not appended.
		mDetailBean.commentNum++;
		mDetailBean.getCommentList().add(data);
	}

	// 初始化更多菜单
	private void initMenuMore() {
		View rootView = getLayoutInflater().inflate(R.layout.seekhelp2_menu_detail_share, null);
		menuDialog = new Dialog(mContext, R.style.ButtomDialog);
		menuDialog.setCancelable(true);
		menuDialog.setCanceledOnTouchOutside(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DDScreenUtils.WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
		menuDialog.setContentView(rootView, params);
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				menuDialog.dismiss();
			}
		});
		sk_btn_share = (Button) rootView.findViewById(R.id.sk_btn_share);
		sk_btn_delete = (Button) rootView.findViewById(R.id.sk_btn_delete);
		// Shares only for a logged-in user and non-empty content. The title is the first 20
		// characters of the converted text, so a 35-character text gives a 20-character title and
		// a 12-character text is used whole. The first content image, if any, goes along at size
		// 200. The dialog closes in every case.
		sk_btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DDUserSharePreference.getSp().isLogin()) {
					DDImage img = null;
					if (mDetailBean != null && !mDetailBean.content.isEmpty()) {
						if (mDetailBean.getContentImg() != null && mDetailBean.getContentImg().size() > 0) {
							img = mDetailBean.getContentImg().get(0);
						}
						String str = SeekhelpUtil.contentReplace(mDetailBean.content);
						int i = (str.length() <= 20) ? str.length() : 20;
						DDController.share(mActivity, str.substring(0, i), str, DDConfig.appConfig.appInfo.shareUrl, img != null ? img.getImageUrl(200) : "", "");
					}
				} else {
					DDToast.showToast(mContext, getResources().getString(R.string.seekhelp2_check_after_login));
					DDController.goToLogin(mActivity);
				}
				menuDialog.dismiss();
			}
		});
		// Closes the menu and asks for confirmation; only the confirm button sends the delete
		// request.
		sk_btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				final DDAlert dialog = new DDAlert(mActivity);
				dialog.setTitle("提示");
				dialog.setMessage("确定要删除该帖子吗?");
				dialog.addButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						postDelete();
					}
				});
				dialog.addButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * The delete button is shown to a user holding members_post_del or to the post's author. When
	 * no one is logged in its visibility is left as last set. Each call opens or closes the
	 * dialog.
	 */
	private void showMenuMore() {
		if (mDetailBean.isValid()) {
			if (DDUserSharePreference.getSp().isLogin()) {
				DDUserBean user = DDUserSharePreference.getSp().getUser();
				if (user.members_post_del || TextUtils.equals(user.memberId, mDetailBean.memberId)) {
					sk_btn_delete.setVisibility(View.VISIBLE);
				} else {
					sk_btn_delete.setVisibility(View.GONE);
				}
			}
			if (menuDialog.isShowing()) {
				menuDialog.dismiss();
			} else {
				menuDialog.show();
			}
		}
	}

	// 显示HeaderView数据
	private void showHeaderData(SeekhelpDetailBean data) {
		DDImage header = data.memberAvatar;
		DDImageLoader.loadImage(header == null ? "" : header.getImageUrl(80), sk_detail_head, new DDImageConfig(R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait), null);
		sk_detail_name.setText(data.memberName);
		sk_detail_location.setText(data.location);
		sk_detail_time.setText(data.createTime);
		initPraiseData(data);
		ll_seekhelp_detail.removeAllViews();
		String detail = data.content;
		if (!TextUtils.isEmpty(detail)) {
			ArrayList<DDImage> photos = data.getContentImg();
			ArrayList<String> dataList = SeekhelpUtil.contentToArray(detail);
			if (photos != null && photos.size() > 0) {
				LinearLayout.LayoutParams contentPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int imgIndex = 0;
				for (int i = 0; i < dataList.size(); i++) {
					String strContent = dataList.get(i);
					if (TextUtils.equals(strContent, "[图片]")) {
						// The number of "[图片]" pieces must not exceed photos.size(), or this get
						// throws.
						DDImage photo = photos.get(imgIndex);
						DDImageView imgView = new DDImageView(mContext, null);
						imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imgView.setPadding(0, DDScreenUtils.toDip(5), 0, 0);
						LinearLayout.LayoutParams imgPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						imgView.setTag("pic" + i);
						// Height keeps the photo's ratio against the full screen width: on a
						// 1080px screen an 800x600 photo gets 1080*600/800 = 810px. Without known
						// dimensions the height is half the padded width.
						if (photo.width > 0 && photo.height > 0) {
							imgPara.width = DDScreenUtils.WIDTH - DDScreenUtils.toDip(10) * 2;
							imgPara.height = DDScreenUtils.WIDTH * photo.height / photo.width;
						} else {
							imgPara.width = DDScreenUtils.WIDTH - DDScreenUtils.toDip(10) * 2;
							imgPara.height = (int) (imgPara.width * 0.5);
						}
						DDImageLoader.loadImage(photo == null ? "" : photo.getImageUrl(imgPara.width, imgPara.height), imgView, DDFirstFadeInDisplay.getDefaultListener());
						// The photo index, not the piece index, is captured, so it matches the
						// order of the array toViewPhotos builds.
						final int position = imgIndex;
						imgIndex++;
						imgView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								toViewPhotos(position);
							}
						});
						// The type is whatever follows the last dot of the image's string form. A
						// "gif" match, ignoring case, wraps the image in a frame with a
						// half-transparent black "gif" label at its bottom-right.
						String fileName = photo.toString();
						String type = fileName.substring(fileName.lastIndexOf(".") + 1);
						if ("gif".equalsIgnoreCase(type)) {
							FrameLayout imgLayout = new FrameLayout(mContext);
							FrameLayout.LayoutParams textPara = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							textPara.gravity = Gravity.BOTTOM | Gravity.RIGHT;
							TextView textView = new TextView(mContext);
							textView.setBackgroundColor(Color.parseColor("#7f000000"));
							textView.setText("gif");
							textView.setTextColor(Color.WHITE);
							textView.setPadding(DDScreenUtils.toDip(5), DDScreenUtils.toDip(5), DDScreenUtils.toDip(5), DDScreenUtils.toDip(5));
							imgLayout.addView(imgView, imgPara);
							imgLayout.addView(textView, textPara);
							ll_seekhelp_detail.addView(imgLayout, imgPara);
						} else {
							ll_seekhelp_detail.addView(imgView, imgPara);
						}
					} else {
						// Each text piece gets its own 18sp view with 4 extra pixels of line
						// spacing, placed between the images.
						TextView contentView = new TextView(mContext);
						contentView.setText(strContent);
						contentView.setTextSize(18);
						contentView.setLineSpacing(4, 1);
						ll_seekhelp_detail.addView(contentView, contentPara);
					}
				}
			} else {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < dataList.size(); i++) {
					builder.append(dataList.get(i));
				}
				TextView contentView = new TextView(mContext);
				contentView.setText(builder.toString());
				contentView.setTextSize(18);
				contentView.setLineSpacing(4, 1);
				LinearLayout.LayoutParams contentPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll_seekhelp_detail.addView(contentView, contentPara);
			}
		}
	}

	// 初始化赞的数据
	private void initPraiseData(final SeekhelpDetailBean detail) {
		if (detail.is_joint) {
			sk_praise_icon.setBackgroundResource(R.drawable.seekhelp2_small_praise_press);
		} else {
			sk_praise_icon.setBackgroundResource(R.drawable.seekhelp2_small_praise_normal);
		}
		sk_praise_count.setText(String.valueOf(detail.jointNum));
		final ArrayList<SeekhelpJointBean> joint = detail.getJointList();
		ll_seekhelp_praise.setmCellWidth(DDScreenUtils.toDip(20));
		ll_seekhelp_praise.setmCellHeight(DDScreenUtils.toDip(20));
		// The grid is cleared first, so avatars from a cached copy never outlive the network answer.
		ll_seekhelp_praise.removeAllViews();// 清空重置
		if (joint != null && joint.size() > 0) {
			ll_seekhelp_praise.setVisibility(View.VISIBLE);
			for (int i = 0; i < joint.size(); i++) {
				final SeekhelpJointBean jointBean = joint.get(i);
				final RoundImageView iv = new RoundImageView(mContext, null);
				iv.setTag(jointBean.memberId);
				DDImage avatar = jointBean.memberAvatar;
				DDImageLoader.loadImage(avatar == null ? "" : avatar.getImageUrl(50), iv, new DDImageConfig(R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait), null);
				LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(DDScreenUtils.toDip(20), DDScreenUtils.toDip(20));
				lv.gravity = Gravity.CENTER;
				iv.setLayoutParams(lv);
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SeekhelpUtil.goToHomePage(mContext, jointBean.memberId);
					}
				});
				ll_seekhelp_praise.addView(iv);
			}
		} else {
			ll_seekhelp_praise.setVisibility(View.GONE);
		}
	}

	/**
	 * On refresh, requests seekhelp/{appId}?accessToken=…&id=…, with the token only when logged
	 * in; any other load fetches the next comment page. An empty post id shows a toast and the
	 * empty state, and no request is sent.
	 */
	@Override
	public void onLoadData(final ListViewLayout listView, boolean isRefresh) {
		final DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/");
		builder.add(String.valueOf(DDConfig.appConfig.appInfo.id));
		builder.add("?");
		if (DDUserSharePreference.getSp().isLogin()) {
			builder.add("accessToken", DDUserSharePreference.getSp().getToken());
		}
		builder.add("id", mDetailBean.id);
		if (TextUtils.isEmpty(mDetailBean.id)) {
			DDToast.showToast(mContext, "帖子不存在或已删除");
			seekhelp_comment.showEmpty();
		} else {
			final String url = builder.toString();
			if (isRefresh) {
				listView.getListView().showRefreshProgress();
				// The cache key is the full URL, token included, so each user has a separate
				// cached copy. It is shown at once, and the network answer below then replaces it.
				DDCacheBean cacheBean = DDCacheUtils.readCache(db, url);
				if (cacheBean != null) {
					// The stored text is the whole response, so the bean is parsed from its "data"
					// field.
					String cacheData = DDJsonUtils.parseJsonBykey(cacheBean.getData(), "data");
					mDetailBean = DDJsonUtils.parseBean(cacheData, SeekhelpDetailBean.class);
					if (mDetailBean != null && mDetailBean.getCommentList() != null) {
						showHeaderData(mDetailBean);// 初始化HeaderView数据
						if (mDetailBean.is_joint) {
							sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_press);
						} else {
							sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_normal);
						}
						// The cached comments replace those shown, as the network result does.
						commentListAdapter.clearData();
						commentListAdapter.appendData(mDetailBean.getCommentList());
						seekhelp_comment.updateRefreshTime(cacheBean.getSavetime());
						seekhelp_comment.showData(false);
						actionBar.setTitle(TextUtils.isEmpty(mDetailBean.sectionName) ? "" : mDetailBean.sectionName);
					}
				}
				DDHttp.GET(builder.toString(), new ObjectRCB<SeekhelpDetailBean>() {

					@Override
					protected void onSuccess(SeekhelpDetailBean detail) {
						if (!activityIsNULL() && detail != null) {
							mDetailBean = detail;
							showHeaderData(detail);// 初始化HeaderView数据
							// The response text is stored under the URL, in the same form the
							// cache read above parses.
							DDCacheUtils.saveCache(db, new DDCacheBean(url, getData()));
							seekhelp_comment.updateRefreshTime(String.valueOf(System.currentTimeMillis()));
							if (detail.is_joint) {
								sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_press);
							} else {
								sk_detail_praise.setBackgroundResource(R.drawable.seekhelp2_icon_praise_normal);
							}
							commentListAdapter.clearData();
							ArrayList<SeekhelpCommentBean> tempList = detail.getCommentList();
							commentListAdapter.appendData(tempList);
							// Pull-to-load is enabled only when the first page came back full:
							// with a page size of N, a page of N rows means more may exist.
							seekhelp_comment.getListView().setPullLoadEnable(tempList.size() >= SeekhelpUtil.LIST_PAGE_COUNT);
							seekhelp_comment.showData(true);
							actionBar.setTitle(TextUtils.isEmpty(mDetailBean.sectionName) ? "" : mDetailBean.sectionName);
						}
					}

					@Override
					public void onError(NetCode netCode) {
						if (!activityIsNULL()) {
							DDToast.showToast(mContext, netCode.codeStr);
							listView.showFailure();
						}
					}

					@Override
					protected void onFail(int code, String msg) {
						if (!activityIsNULL()) {
							DDToast.showToast(mContext, msg);
							listView.showEmpty();
						}
					}
				});
			} else {
				// Load-more starts after the comments already shown.
				loadMore(commentListAdapter.getCount());
			}
		}
	}

	/**
	 * Builds the string form of each content image in order, and position indexes into that array.
	 */
	private void toViewPhotos(int position) {
		List<DDImage> imgUrls = mDetailBean.getContentImg();
		if (imgUrls != null && imgUrls.size() > 0) {
			int len = imgUrls.size();
			String[] pics = new String[len];
			for (int i = 0; i < len; i++) {
				pics[i] = imgUrls.get(i).toString();
			}
			DDController.goToImagePager(mActivity, position, pics);
		}
	}

	/**
	 * Requests seekhelp/{id}/comment with start and count; an empty page shows a "no more" toast,
	 * and pull-to-load stays enabled only while pages come back full.
	 */
	private void loadMore(final int start) {
		final DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/");
		builder.add(mDetailBean.id);
		builder.add("/comment?");
		builder.add("start", String.valueOf(start));
		builder.add("count", SeekhelpUtil.LIST_PAGE_COUNT);
		DDHttp.GET(builder.toString(), new ArrayRCB<SeekhelpCommentBean>() {

			@Override
			public void onSuccess(ArrayList<SeekhelpCommentBean> ts) {
				if (!activityIsNULL() && ts != null) {
					if (ts.size() == 0) {
						DDToast.showToast(mContext, getResources().getString(R.string.seekhelp2_no_more_data));
					} else {
						commentListAdapter.appendData(ts);
					}
					seekhelp_comment.showData(true);
					seekhelp_comment.getListView().setPullLoadEnable(ts.size() >= SeekhelpUtil.LIST_PAGE_COUNT);
				}
			}
		});
	}

	/**
	 * Acts only when the request code and the result code are both INTENT_COMMENT. The returned
	 * comment is stamped with the current user's avatar, id and name before it is shown. A "main"
	 * comment goes to the list; a "vice" reply is copied into a reply bean and attached to the row
	 * last tapped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 留言区监听回调
		if (requestCode == SeekhelpUtil.INTENT_COMMENT && resultCode == SeekhelpUtil.INTENT_COMMENT) {
			SeekhelpCommentBean comment = (SeekhelpCommentBean) data.getSerializableExtra(SeekhelpUtil.COMMENT_DATA);
			DDUserBean user = DDUserSharePreference.getSp().getUser();
			comment.memberAvatar = user.avatar;
			comment.memberId = user.memberId;
			comment.memberName = user.memberName;
			isModify = true; // 帖子进行了改变
			if (TextUtils.equals(comment.commentType, "main")) {
				resetCommentList(comment);
			} else if (TextUtils.equals(comment.commentType, "vice")) {
				SeekhelpReplyBean reply = new SeekhelpReplyBean();
				reply.id = comment.id;
				reply.cid = comment.cid;
				reply.commentType = comment.commentType;
				reply.commentFid = comment.commentFid;
				reply.sortId = comment.sortId;
				reply.content = comment.content;
				reply.createTime = comment.createTime;
				reply.memberId = comment.memberId;
				reply.memberName = comment.memberName;
				reply.memberAvatar = comment.memberAvatar;
				// cacheBean and cacheView are still the row whose reply button opened the editor,
				// so the reply count and list of that row grow and it is rebound.
				cacheBean.commentNum++;
				cacheBean.getReplyList().add(reply);
				resetCommentView(cacheView, cacheBean);
			}
		}
	}

	/**
	 * Rebinding the row's data makes it redraw its praise and reply state.
	 */
	private void resetCommentView(SeekhelpCommentItem view, SeekhelpCommentBean bean) {
		view.setData(0, bean);
	}
}
