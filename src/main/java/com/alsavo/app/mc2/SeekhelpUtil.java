/*
 * Static helpers for a help-request feature: they open member pages and turn server JSON into flat
 * lists of PageListDetailBean rows for help posts, comments and joint entries.
 * parsePageList(String) reads the home-page shape, where each content entry groups rows under one
 * formatTime. The three-argument parsePageList reads a flat data array and either stamps one given
 * time on every row or derives each row's time from its createTime. The row parsers read fields
 * through parseJsonBykey, and post text goes through contentReplace, which uses contentToArray to
 * blank out marked image markup.
 */
package com.alsavo.app.mc2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsavo.app.mc2.bean.PageBaseTime;
import com.alsavo.app.mc2.bean.PageInfoBean;
import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.control.DDController;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.utils.DDJsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SeekhelpUtil {
	public static final String DATA_TYPE_JOINT = "joint";
	public static final String DATA_TYPE_COM_JOINT = "joint_comment";
	public static final String COMMENT_TYPE_VICE = "vice";
	public static final String COMMENT_TYPE_MAIN = "main";
	/**
	 * Placeholder that contentToArray puts where each marked element stood; contentReplace turns
	 * it into two spaces.
	 */
	public static final String IMAGE_MARK = "[图片]";
	/**
	 * Row kinds stored in PageListDetailBean.dataType and passed as the type argument of the
	 * three-argument parsePageList; other values match no case in the parsers.
	 */
	public static final int LIST_TYPE_SEEKHELP = 0;
	public static final int LIST_TYPE_IMAGE = 1;
	public static final int LIST_TYPE_COMMENT = 2;
	public static final int LIST_TYPE_JOINT = 3;
	public static String SEEKHELP_DATA = "seekhelp";
	public static String SEEKHELP_ID = "seekhelp_id";
	public static String HOMEPAGE_DATA = "home_page";
	public static String COMMENT_DATA = "comment";
	public static String SECTION_LIST = "section_list";
	public static String SECTION_DATA = "section";
	public static String SECTION_ID = "section_id";
	public static String SECTION_NAME = "section_name";
	public static String MEMBER_ID = "member_id";
	public static int LIST_PAGE_COUNT = 20;

	public static final int OPEN_PAGE_MAX = 5;
	/**
	 * Mutable and shared by every caller; nothing in this class writes it, and goToHomePage only
	 * reads it.
	 */
	public static int OPEN_PAGE_COUNT = 0;
	/**
	 * activity 请求 跳转的intents type
	 */
	public static final int INTENT_DETAIL = 2000;
	public static final int INTENT_PUBLISH = 2001; // 发布里面调用
	public static final int INTENT_COMMENT = 2002; // 评论里调用
	public static final int INTENT_DELETE = 2003; // 删除帖子里调用
	/**
	 * gotoMenu menu id
	 */

	/** 右侧 用户 菜单 */
	public static final int MENU_RIGHT_USER = 1000;

	/** 右侧 更多 菜单 */
	public static final int MENU_RIGHT_MORE = 1001;

	/** 右侧 编辑 菜单 */
	public static final int MENU_RIGHT_EDIT = 1002;

	/** 右侧 板块 菜单 */
	public static final int MENU_RIGHT_SECTION = 1003;
	/** 左侧 切换 菜单 */
	public static final int MENU_LEFT_SWITCH = 1004;

	/**
	 * 跳转到个人主页
	 * 
	 * @param mContext
	 */
	public static void goToMyPage(Context mContext) {
		// The Context is cast to Activity, so callers must pass an Activity or the cast throws
		// ClassCastException.
		if (DDUserSharePreference.getSp().isLogin()) {
			Intent homePage = new Intent((Activity) mContext, SeekhelpPageActivity.class);
			mContext.startActivity(homePage);
		} else {
			DDController.goToLogin((Activity) mContext);
		}
	}

	/**
	 * 跳转到个人主页
	 * 
	 * @param mContext
	 * @param memberId
	 *            其他人的id 若本人为空
	 */
	public static void goToHomePage(Context mContext, String memberId) {
		if (DDUserSharePreference.getSp().isLogin()) {
			// At or past OPEN_PAGE_MAX (goToMyPage and the launcher open pages without this check).
			if (OPEN_PAGE_COUNT >= OPEN_PAGE_MAX) {// 最多打开5个
				DDToast.showToast(mContext, mContext.getResources().getString(R.string.seekhelp2_page_limit));
			} else {
				Intent homePage = new Intent((Activity) mContext, SeekhelpPageActivity.class);
				// A null or empty memberId leaves the MEMBER_ID extra off the intent.
				if (!TextUtils.isEmpty(memberId)) {
					homePage.putExtra(MEMBER_ID, memberId);
				}
				mContext.startActivity(homePage);
			}

		} else {
			// Logged-out users see a toast before the login screen, unlike goToMyPage, which goes
			// straight to login.
			DDToast.showToast(mContext, mContext.getResources().getString(R.string.seekhelp2_check_after_login));
			DDController.goToLogin((Activity) mContext);
		}
	}

	/**
	 * 主页面数据解析
	 * 
	 * @param detail
	 * @return
	 */
	public static PageInfoBean parsePageList(String detail) {
		// Any exception ends parsing, but rows collected so far are still added after the catch,
		// along with whichever header fields were already set.
		PageInfoBean info = new PageInfoBean();
		ArrayList<PageListDetailBean> pageList = new ArrayList<PageListDetailBean>();
		try {
			JSONObject detailObj = new JSONObject(detail);

			// relateNum and count hold the raw value as a string, or an empty string when the key
			// is absent.
			info.relateNum = parseJsonBykey(detailObj, "relatemeNum");
			if (detailObj.has("background")) {
				DDImage bg = DDJsonUtils.parseBean(detailObj.getString("background"), DDImage.class);
				if (bg != null) {
					info.background = bg;
				}
			}
			info.count = parseJsonBykey(detailObj, "count");
			String contentStr = DDJsonUtils.parseJsonBykey(detail, "content");
			JSONArray contentArr = new JSONArray(contentStr);
			for (int i = 0; i < contentArr.length(); i++) {
				JSONObject contentObj = contentArr.getJSONObject(i);
				// Every row of one content entry shares this time; getString throws if formatTime
				// is missing, and that ends parsing of the whole response.
				PageBaseTime timeLine = DDJsonUtils.parseBean(contentObj.getString("formatTime"), PageBaseTime.class);
				// Only the first row of each content entry shows its time header, checked across
				// the seekhelp, comment and joint groups in that order.
				boolean isFirstTime = true;
				if (contentObj.has("data")) {
					JSONObject data = contentObj.getJSONObject("data");
					if (data.has("seekhelp")) {
						JSONObject seekhelpDetail = data.getJSONObject("seekhelp");
						JSONArray seekhelpList = seekhelpDetail.getJSONArray("data");
						for (int seek = 0; seek < seekhelpList.length(); seek++) {
							PageListDetailBean unit = parseSeekhelp(seekhelpList.getJSONObject(seek));
							unit.timeLine = timeLine;
							if (isFirstTime) {
								unit.isTimeShow = true;
								isFirstTime = false;
							} else {
								unit.isTimeShow = false;
							}
							pageList.add(unit);
						}
					}
					if (data.has("comment")) {
						int commentCount = 0;
						JSONObject commentDetail = data.getJSONObject("comment");
						JSONArray commentList = commentDetail.getJSONArray("data");
						ArrayList<PageListDetailBean> tempList = new ArrayList<PageListDetailBean>();
						for (int com = 0; com < commentList.length(); com++) {
							PageListDetailBean unit = parseSkComment(commentList.getJSONObject(com));
							unit.timeLine = timeLine;
							if (isFirstTime) {
								unit.isTimeShow = true;
								isFirstTime = false;
							} else {
								unit.isTimeShow = false;
							}
							commentCount++;
							tempList.add(unit);
						}
						// When the server's more count is larger than the number of rows sent, it
						// is stored on the last comment row; e.g. more 12 with 3 rows puts 12 on
						// the third row.
						if (commentDetail.has("more") && tempList.size() > 0) {
							int m = commentDetail.getInt("more");
							if (m > commentCount) {
								PageListDetailBean moreBean = tempList.get(tempList.size() - 1);
								moreBean.more = m;
							}
						}
						pageList.addAll(tempList);
					}
					if (data.has(DATA_TYPE_JOINT)) {
						int jointCount = 0;
						JSONObject jointDetail = data.getJSONObject(DATA_TYPE_JOINT);
						JSONArray jointList = jointDetail.getJSONArray("data");
						ArrayList<PageListDetailBean> tempList = new ArrayList<PageListDetailBean>();
						for (int index = 0; index < jointList.length(); index++) {
							PageListDetailBean unit = parseSkJoint(jointList.getJSONObject(index));
							unit.timeLine = timeLine;
							if (isFirstTime) {
								unit.isTimeShow = true;
								isFirstTime = false;
							} else {
								unit.isTimeShow = false;
							}
							jointCount++;
							tempList.add(unit);
						}
						// Same rule as for comments; here the size check sits inside, so an empty
						// group that has more is skipped.
						if (jointDetail.has("more")) {
							int m = jointDetail.getInt("more");
							if (m > jointCount) {
								if (tempList.size() > 0) {
									PageListDetailBean moreBean = tempList.get(tempList.size() - 1);
									moreBean.more = m;
								}
							}
						}
						pageList.addAll(tempList);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		info.addList(pageList);
		return info;
	}

	/**
	 * 解析详情页数据
	 * 
	 * @param detail
	 * @return
	 */
	public static ArrayList<PageListDetailBean> parsePageList(String detail, PageBaseTime time, int type) {
		ArrayList<PageListDetailBean> pageList = null;
		// A null or empty time switches to per-row times taken from createTime; otherwise every
		// row carries the given time and only the first row shows it.
		if (time == null || time.isEmpty()) {
			// time 为空的话需要根据json来排除时间
			pageList = parsePageList(detail, type);
		} else {
			pageList = new ArrayList<PageListDetailBean>();
			try {
				String dataStr = DDJsonUtils.parseJsonBykey(detail, "data");
				JSONArray dataArr = new JSONArray(dataStr);
				boolean isFirstTime = true;
				for (int i = 0; i < dataArr.length(); i++) {
					PageListDetailBean unit = null;
					JSONObject contentObj = dataArr.getJSONObject(i);
					// An unknown type adds no row for that element, because unit stays null and
					// nothing is added.
					switch (type) {
					case LIST_TYPE_SEEKHELP:
					case LIST_TYPE_IMAGE:
						unit = parseSeekhelp(contentObj);
						unit.timeLine = time;
						if (isFirstTime) {
							unit.isTimeShow = true;
							isFirstTime = false;
						} else {
							unit.isTimeShow = false;
						}
						pageList.add(unit);
						break;
					case LIST_TYPE_COMMENT:
						unit = parseSkComment(contentObj);
						unit.timeLine = time;
						if (isFirstTime) {
							unit.isTimeShow = true;
							isFirstTime = false;
						} else {
							unit.isTimeShow = false;
						}
						pageList.add(unit);
						break;
					case LIST_TYPE_JOINT:
						unit = parseSkJoint(contentObj);
						unit.timeLine = time;
						if (isFirstTime) {
							unit.isTimeShow = true;
							isFirstTime = false;
						} else {
							unit.isTimeShow = false;
						}
						pageList.add(unit);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pageList;
	}

	/**
	 * Each row's time comes from its createTime, and a row shows its header only when its
	 * createTime differs from the previous row's, so runs of equal dates share one header; e.g.
	 * createTimes A, A, B show, hide, show. If data is missing or empty, the list comes back
	 * empty.
	 */
	private static ArrayList<PageListDetailBean> parsePageList(String detail, int type) {
		ArrayList<PageListDetailBean> pageList = new ArrayList<PageListDetailBean>();
		try {
			String dataStr = DDJsonUtils.parseJsonBykey(detail, "data");
			if (!TextUtils.isEmpty(dataStr)) {
				JSONArray dataArr = new JSONArray(dataStr);
				String lastTime = null;
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject contentObj = dataArr.getJSONObject(i);
					// For an unknown type this blank bean is kept, gets a time parsed from its own
					// createTime, and is added as it stands.
					PageListDetailBean unit = new PageListDetailBean();
					switch (type) {
					case LIST_TYPE_SEEKHELP:
					case LIST_TYPE_IMAGE:
						unit = parseSeekhelp(contentObj);

						break;
					case LIST_TYPE_COMMENT:
						unit = parseSkComment(contentObj);
						break;
					case LIST_TYPE_JOINT:
						unit = parseSkJoint(contentObj);
						break;
					}
					unit.timeLine = parseTime(unit.createTime);
					if (TextUtils.equals(lastTime, unit.createTime)) {
						unit.isTimeShow = false;
					} else {
						unit.isTimeShow = true;
						lastTime = unit.createTime;
					}

					pageList.add(unit);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageList;
	}

	/**
	 * content 内容与图片间隔的
	 * 
	 * @param detail
	 * @return
	 */
	public static ArrayList<String> contentToArray(String detail) {
		// Splits detail into text pieces and IMAGE_MARK entries, one for each element with an
		// m2o_mark attribute, found by a literal search for the element's serialized form in the
		// raw string. end counts how many characters have been consumed, so a match at or before
		// end adds only a mark, and back-to-back images give consecutive marks; e.g. 8 characters
		// of markup at positions 2-9 of a 12-character string give the first 2 characters, a mark,
		// then the last 2. Null or empty input gives an empty list.
		ArrayList<String> array = new ArrayList<String>();
		if (!TextUtils.isEmpty(detail)) {
			org.jsoup.nodes.Document document = Jsoup.parse(detail);

			Elements elements = document.getElementsByAttribute("m2o_mark");
			int end = 0;
			HashSet<String> matched = new HashSet<String>();
			for (Element ele : elements) {
				// A copy of markup already seen was matched at all its places with the first one.
				if (!matched.add(ele.toString())) {
					continue;
				}
				Pattern pa = Pattern.compile(Pattern.quote(ele.toString()));
				Matcher matcher = pa.matcher(detail);

				while (matcher.find()) {
					if (matcher.start() <= end) {
						array.add(IMAGE_MARK);
						end += ele.toString().length();
						continue;
					}
					String content = detail.substring(end, matcher.start());
					array.add(content);
					end += content.length();
					array.add(IMAGE_MARK);
					end += ele.toString().length();
				}

			}
			// Text after the last image becomes the final piece, or the whole string when nothing
			// matched.
			if (end < detail.length()) {
				String content = detail.substring(end, detail.length());
				array.add(content);
			}
		}
		return array;
	}

	/**
	 * 处理内容，图片位置留空
	 * 
	 * @param detail
	 * @return
	 */
	public static String contentReplace(String detail) {
		// Null or empty input returns "", and each image becomes two spaces; e.g. text, mark, text
		// joins as "text  text".
		if (TextUtils.isEmpty(detail)) {
			return "";
		}
		ArrayList<String> array = contentToArray(detail);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < array.size(); i++) {
			if (TextUtils.equals(array.get(i), IMAGE_MARK)) {
				builder.append("  ");
			} else {
				builder.append(array.get(i));
			}
		}
		return builder.toString();
	}

	/**
	 * 取出value的字符串
	 * 
	 * @param obj
	 * @param key
	 * @return
	 */
	public static String parseJsonBykey(JSONObject obj, String key) {
		// Returns "" for a null object, a missing key or a value getString cannot read, since the
		// JSONException is swallowed; other values come back as their string form.
		String s = "";
		if (obj != null) {
			if (obj.has(key)) {
				try {
					s = obj.getString(key);
				} catch (JSONException e) {
				}
			}

		}
		return s;
	}

	/**
	 * 求助
	 * 
	 * @param contentObj
	 * @return
	 */
	public static PageListDetailBean parseSeekhelp(JSONObject contentObj) {
		// dataType is set only when contentImage is present: a non-empty list makes this an image
		// row, and an empty or null list makes it a plain help row; without the key the bean keeps
		// its default.
		PageListDetailBean unit = new PageListDetailBean();
		try {
			if (contentObj.has("contentImage")) {
				// 若有图片
				Type listType = new TypeToken<ArrayList<DDImage>>() {
				}.getType();
				String images = contentObj.getString("contentImage");

				ArrayList<DDImage> contentImage = DDJsonUtils.getGson().fromJson(images, listType);
				if (contentImage != null && contentImage.size() > 0) {
					unit.dataType = LIST_TYPE_IMAGE;
					unit.contentImage = contentImage;
				} else {
					unit.dataType = LIST_TYPE_SEEKHELP;
				}
			}
			unit.id = parseJsonBykey(contentObj, "id");
			unit.cid = parseJsonBykey(contentObj, "cid");
			unit.sortId = parseJsonBykey(contentObj, "sortId");
			unit.sectionId = parseJsonBykey(contentObj, "sectionId");
			unit.sectionName = parseJsonBykey(contentObj, "sectionName");
			unit.location = parseJsonBykey(contentObj, "location");
			unit.commentNum = parseJsonBykey(contentObj, "commentNum");
			unit.jointNum = parseJsonBykey(contentObj, "jointNum");
			unit.shareNum = parseJsonBykey(contentObj, "shareNum");
			unit.createTime = parseJsonBykey(contentObj, "createTime");
			unit.memberId = parseJsonBykey(contentObj, "memberId");
			unit.memberName = parseJsonBykey(contentObj, "memberName");
			// Content has its image markup blanked by contentReplace, while seekhelpContent is
			// kept as sent here; parseSkJoint does the opposite.
			String tempData = parseJsonBykey(contentObj, "content");

			unit.content = contentReplace(tempData);
			unit.seekhelpContent = parseJsonBykey(contentObj, "seekhelpContent");
			if (contentObj.has("is_joint")) {
				unit.is_joint = contentObj.getBoolean("is_joint");
			}
			if (contentObj.has("memberAvatar")) {
				DDImage avatar = DDJsonUtils.parseBean(contentObj.getString("memberAvatar"), DDImage.class);
				if (avatar != null) {
					unit.memberAvatar = avatar;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return unit;
	}

	/**
	 * Every comment row is typed LIST_TYPE_COMMENT, and its content is kept as sent without
	 * contentReplace; like the other parsers, it returns a partly filled bean on JSONException.
	 */
	public static PageListDetailBean parseSkComment(JSONObject commentObj) {
		PageListDetailBean unit = new PageListDetailBean();
		try {
			unit.id = parseJsonBykey(commentObj, "id");
			unit.cid = parseJsonBykey(commentObj, "cid");
			unit.commentType = parseJsonBykey(commentObj, "commentType");
			unit.sortId = parseJsonBykey(commentObj, "sortId");
			unit.location = parseJsonBykey(commentObj, "location");
			unit.commentNum = parseJsonBykey(commentObj, "commentNum");
			unit.jointNum = parseJsonBykey(commentObj, "jointNum");
			if (commentObj.has("is_joint")) {
				unit.is_joint = commentObj.getBoolean("is_joint");
			}
			unit.content = parseJsonBykey(commentObj, "content");
			unit.seekhelpContent = parseJsonBykey(commentObj, "seekhelpContent");
			unit.createTime = parseJsonBykey(commentObj, "createTime");
			unit.memberId = parseJsonBykey(commentObj, "memberId");
			unit.memberName = parseJsonBykey(commentObj, "memberName");
			unit.dataType = LIST_TYPE_COMMENT;
			if (commentObj.has("memberAvatar")) {
				DDImage avatar = DDJsonUtils.parseBean(commentObj.getString("memberAvatar"), DDImage.class);
				if (avatar != null) {
					unit.memberAvatar = avatar;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return unit;
	}

	/**
	 * 解析接力
	 * 
	 * @param jointObj
	 * @return
	 */
	public static PageListDetailBean parseSkJoint(JSONObject jointObj) {
		// Joint rows are always flagged is_joint and typed LIST_TYPE_JOINT; no id is read, and
		// only seekhelpContent has its image markup blanked.
		PageListDetailBean unit = new PageListDetailBean();
		try {
			unit.cid = parseJsonBykey(jointObj, "cid");
			unit.jointType = parseJsonBykey(jointObj, "jointType");
			unit.memberId = parseJsonBykey(jointObj, "memberId");
			unit.memberName = parseJsonBykey(jointObj, "memberName");
			unit.createTime = parseJsonBykey(jointObj, "createTime");
			if (jointObj.has("memberAvatar")) {
				DDImage avatar = DDJsonUtils.parseBean(jointObj.getString("memberAvatar"), DDImage.class);
				if (avatar != null) {
					unit.memberAvatar = avatar;
				}
			}
			unit.content = parseJsonBykey(jointObj, "content");
			String tempData = parseJsonBykey(jointObj, "seekhelpContent");
			unit.seekhelpContent = contentReplace(tempData);
			unit.memberId = parseJsonBykey(jointObj, "memberId");
			unit.is_joint = true;
			unit.dataType = LIST_TYPE_JOINT;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return unit;
	}

	/**
	 * Splits on '-': three parts fill year, month and day, and two parts fill month and day; any
	 * other count, or empty input, leaves every field at its default. e.g. "x-y-z" gives year x,
	 * month y and day z.
	 */
	public static PageBaseTime parseTime(String date) {
		PageBaseTime base = new PageBaseTime();
		if (!TextUtils.isEmpty(date)) {
			String[] time = date.split("-");
			if (time.length == 3) {
				base.year = time[0];
				base.month = time[1];
				base.day = time[2];
			} else if (time.length == 2) {
				base.month = time[0];
				base.day = time[1];
			}
		}
		return base;
	}
}
