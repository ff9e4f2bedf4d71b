/*
 * Robolectric tests cover a member's page screen, the more-list and mentions screens it leads to,
 * and SeekhelpUtil's sign-in and open-page limit checks, all against the inherited stub server.
 * Tests seed members, posts, comments, praises and replies, sign in, then open an activity and
 * wait for its network load. Helpers read rows through the inner adapter, but read the header and
 * footer through the wrapping adapter. tx returns null for hidden text so that absence can be
 * asserted. SeekhelpUtil.OPEN_PAGE_COUNT is static, so it carries across activities.
 */
package com.alsavo.app.mc2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.app.mc2.bean.SeekhelpDetailBean;
import com.alsavo.commons.control.DDController;
import com.alsavo.stubs.StubApiServer.Comment;
import com.alsavo.stubs.StubApiServer.Member;
import com.alsavo.stubs.StubApiServer.Post;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.DDListView;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.utils.DDScreenUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SeekhelpPageActivityTest extends StubServerTestBase {
	static final int CONTENT = R.id.sk_item_content, TIME = R.id.sk_item_time, QUOTE = R.id.sk_item_quote;
	Member me, him;

	@Before
	public void members() {
		me = server.addMember("小明", false);
		him = server.addMember("小红", false);
	}

	Post post(Member m, String day, Object... parts) {
		// Every post shares one title and city, and its parts mix text and pictures in order.
		return server.addPost(m, "生活", "杭州", day, parts);
	}

	<T extends Activity> T open(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		// list(a) is evaluated once, so the wait polls that one layout's network flag.
		waitUntil(list(a)::isNetWorkData);
		return a;
	}

	SeekhelpPageActivity page(String id) {
		// No member id means the signed-in member's own page.
		return open(SeekhelpPageActivity.class, id == null ? new Intent() : new Intent().putExtra(SeekhelpUtil.MEMBER_ID, id));
	}

	static ListViewLayout list(Activity a) {
		// The more list and the mentions screen both use sk_more_list.
		return (ListViewLayout) a.findViewById(a instanceof SeekhelpPageActivity ? R.id.sk_page_list : R.id.sk_more_list);
	}

	static int n(Activity a) {
		return list(a).getListView().getMyAdapter().getCount();
	}

	static View row(Activity a, int i) {
		DDListView l = list(a).getListView();
		// Rows come from the inner adapter, so index 0 is the first timeline row, not the header.
		return l.getMyAdapter().getView(i, null, l);
	}

	/** 0: the page header, -1: the footer */
	static View at(Activity a, int i) {
		DDListView l = list(a).getListView();
		ListAdapter ad = l.getAdapter();
		// Negative indexes count back from the end of the wrapping adapter, so -1 is the footer.
		return ad.getView(i < 0 ? ad.getCount() + i : i, null, l);
	}

	static String tx(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	static String badge(Activity a) {
		View b = at(a, 0).findViewById(R.id.mypage_mine_layout);
		return b.getVisibility() == View.VISIBLE ? tx(b, R.id.mypage_header_count) : null;
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String opened(Intent i) {
		return i.getComponent().getClassName();
	}

	static String postId(Intent i) {
		assertEquals(SeekhelpDetailActivity.class.getName(), opened(i));
		return ((SeekhelpDetailBean) i.getSerializableExtra(SeekhelpUtil.SEEKHELP_DATA)).id;
	}

	static PageListDetailBean bean(Intent i) {
		return (PageListDetailBean) i.getSerializableExtra(SeekhelpUtil.HOMEPAGE_DATA);
	}

	/** The page's root holds the content, then the action bar floating over it. */
	static ViewGroup bar(Activity a) {
		return (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	/**
	 * Child 2 of the bar holds the menu button at index 0.
	 */
	static Dialog menu(Activity a) {
		((ViewGroup) bar(a).getChildAt(2)).getChildAt(0).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void ownPageShowsNameDefaultBackgroundAndTimelineRows() throws Exception {
		Post mine = post(me, "2026-12-12", "看图", server.addPicture("a.png", png(4, 4), 4, 4), "猫", server.addPicture("b.png", png(4, 4), 4, 4));
		Post his = post(him, "2026-12-13", "爬山");
		server.comment(me, his, "我去", "2026-12-13");
		server.praise(me, his);
		signIn(me);
		SeekhelpPageActivity a = page(null);
		assertEquals("小明", tx(at(a, 0), R.id.mypage_header_name));
		ImageView bg = (ImageView) at(a, 0).findViewById(R.id.mypage_header_bg);
		assertEquals(R.drawable.seekhelp2_mypage_bg, shadowOf(bg.getDrawable()).getCreatedFromResId());
		assertEquals(3, n(a));
		View r = row(a, 0);
		// Rows run newest first: first his post's comment and praise, then my own post. The praise
		// row shows no date.
		assertEquals("2026年12月13日", tx(r, TIME));
		assertEquals("我去", tx(r, CONTENT));
		assertEquals("爬山", tx(r, QUOTE));
		r = row(a, 1);
		assertNull(tx(r, TIME));
		assertEquals("赞了帖子", tx(r, CONTENT));
		assertEquals("爬山", tx(r, QUOTE));
		r = row(a, 2);
		assertEquals("2026年12月12日", tx(r, TIME));
		// Each text part of the post is followed by two spaces, and its two pictures go to the
		// image strip.
		assertEquals("看图  猫  ", tx(r, CONTENT));
		assertNull(tx(r, QUOTE));
		assertEquals(2, ((ViewGroup) r.findViewById(R.id.sk_item_images)).getChildCount());
		for (int i = 0; i < 3; i++) {
			row(a, i).performClick();
			// Rows 0 and 1 open his post, and row 2 opens my own.
			assertEquals((i < 2 ? his : mine).id, postId(next(a)));
		}
	}

	@Test
	public void badgeCountsUnreadMentionsAndAReopenedPageShowsTheCacheFirst() {
		Post p = post(me, "2026-12-12", "求助");
		signIn(me);
		SeekhelpPageActivity a = page(null);
		// There are no unread mentions, so the badge layout is hidden.
		assertNull(badge(a));
		server.comment(him, p, "来了", "2026-12-13");
		post(me, "2026-12-13", "新帖");
		// This second page is built without waiting, so the lock below can hold back its answer.
		SeekhelpPageActivity b = Robolectric.buildActivity(SeekhelpPageActivity.class, new Intent()).setup().get();
		synchronized (server) { // the stub answers under this lock: the reply waits, the cache shows
			waitUntil(() -> n(b) > 0);
			assertEquals("求助", tx(row(b, 0), CONTENT));
			assertFalse(list(b).isNetWorkData());
		}
		waitUntil(list(b)::isNetWorkData);
		assertEquals("新帖", tx(row(b, 0), CONTENT));
		// His comment on my post is one unread mention. 99 more make 100, which shows as 99+.
		assertEquals("1", badge(b));
		for (int i = 0; i < 99; i++) server.comment(him, p, "又来", "2026-12-13");
		assertEquals("99+", badge(page(null)));
	}

	@Test
	public void othersPageShowsTheirHeaderAndTimelineWithoutBadgeOrBackgroundMenu() {
		Post p = post(me, "2026-12-12", "我的帖");
		server.comment(him, p, "他评", "2026-12-13");
		post(him, "2026-12-13", "他的帖");
		signIn(me);
		SeekhelpPageActivity a = page(him.id);
		waitUntil(() -> "小红".equals(tx(at(a, 0), R.id.mypage_header_name)));
		assertNull(badge(a));
		assertEquals(2, n(a));
		assertEquals("他的帖", tx(row(a, 0), CONTENT));
		assertEquals("他评", tx(row(a, 1), CONTENT));
		// His comment on my post quotes my post's text.
		assertEquals("我的帖", tx(row(a, 1), QUOTE));
		at(a, 0).findViewById(R.id.mypage_header_bg).performClick();
		at(a, 0).findViewById(R.id.mypage_header_image).performClick();
		// On another member's page the background and the avatar ignore taps: no dialog opens and
		// no activity starts.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(next(a));
	}

	@Test
	public void dayMoreOpensThatDaysCommentsOnly() {
		Post p = post(him, "2026-12-12", "问");
		server.comment(me, p, "旧", "2026-12-12");
		for (int i = 0; i < 4; i++) server.comment(me, p, "评" + i, "2026-12-13");
		signIn(me);
		SeekhelpPageActivity a = page(null);
		// Five comments give only four rows, and the link on row 2 offers all four comments of its
		// day.
		assertEquals(4, n(a));
		assertNull(tx(row(a, 1), R.id.sk_item_more));
		View more = row(a, 2).findViewById(R.id.sk_item_more);
		assertEquals("查看当天全部4条", tx(row(a, 2), R.id.sk_item_more));
		more.performClick();
		Intent i = next(a);
		// The intent asks for comments (dataType 2) of day 13, and that list then shows all four,
		// newest first.
		assertEquals(2, bean(i).dataType);
		assertEquals("13", bean(i).timeLine.day);
		SeekhelpPageMoreActivity m = open(SeekhelpPageMoreActivity.class, i);
		assertEquals(4, n(m));
		assertEquals("评3", tx(row(m, 0), CONTENT));
		assertEquals("评0", tx(row(m, 3), CONTENT));
	}

	@Test
	public void footerLoadsMorePullDownRefreshesAndScrollFadesInTheBar() {
		for (int i = 0; i < 21; i++) post(me, "2026-12-12", "帖" + i);
		signIn(me);
		SeekhelpPageActivity a = page(null);
		// 21 posts fill a page of 20. The footer fetches the oldest post, 帖0, and is then hidden.
		assertEquals(20, n(a));
		View foot = at(a, -1);
		assertEquals("加载更多", ((TextView) foot).getText().toString());
		foot.performClick();
		waitUntil(() -> n(a) == 21);
		assertEquals("帖0", tx(row(a, 20), CONTENT));
		assertEquals(View.GONE, foot.getVisibility());
		post(me, "2026-12-13", "新");
		DDListView l = list(a).getListView();
		int[] ys = {10, 200, 200};
		int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		// A synthetic drag from y 10 to y 200 pulls the list down and refreshes it, reloading one
		// page of 20 with the new post first.
		for (int k = 0; k < 3; k++) l.onTouchEvent(MotionEvent.obtain(0, 0, acts[k], 50, ys[k], 0));
		waitUntil(() -> "新".equals(tx(row(a, 0), CONTENT)));
		assertEquals(20, n(a));
		// At the top, the bar's background is fully transparent.
		assertEquals(0, bar(a).getBackground().getAlpha());
		l.scrollListBy(DDScreenUtils.toDip(125)); // 125 of the 250dp fade: setAlpha(127) on an opaque colour
		// 255 * 127 >> 8 is 126.
		assertEquals(255 * 127 >> 8, bar(a).getBackground().getAlpha());
		l.scrollListBy(DDScreenUtils.toDip(200)); // past the 280dp header
		assertEquals(255, bar(a).getBackground().getAlpha());
	}

	@Test
	public void ownMenuListsMyTopicsWithLoadMoreAndATapOpensThePost() {
		Post first = post(me, "2026-12-12", "帖0");
		for (int i = 1; i < 21; i++) post(me, "2026-12-12", "帖" + i);
		signIn(me);
		SeekhelpPageActivity a = page(null);
		Dialog d = menu(a);
		assertEquals(View.VISIBLE, d.findViewById(R.id.mypage_menu_msgs).getVisibility());
		// The own menu's labels read 我的 and it includes messages; another member's menu reads TA的
		// and has no messages entry.
		assertEquals("我的帖子", tx(d.findViewById(R.id.mypage_menu_seekhelp), R.id.mypage_menu_seekhelp));
		assertEquals("我的评论", tx(d.findViewById(R.id.mypage_menu_comment), R.id.mypage_menu_comment));
		assertEquals("我赞过的", tx(d.findViewById(R.id.mypage_menu_joint), R.id.mypage_menu_joint));
		d.findViewById(R.id.mypage_menu_seekhelp).performClick();
		// Choosing an entry closes the menu.
		assertFalse(d.isShowing());
		SeekhelpPageMoreActivity m = open(SeekhelpPageMoreActivity.class, next(a));
		assertEquals(20, n(m));
		at(m, -1).performClick();
		waitUntil(() -> n(m) == 21);
		// After loading more, the last row is the oldest post.
		row(m, 20).performClick();
		assertEquals(first.id, postId(next(m)));
	}

	@Test
	public void othersMenuHidesMessagesAndListsTheirComments() {
		Post p = post(me, "2026-12-12", "我的帖");
		server.comment(him, p, "他评", "2026-12-13");
		server.comment(me, p, "我评", "2026-12-13");
		signIn(me);
		SeekhelpPageActivity a = page(him.id);
		Dialog d = menu(a);
		assertEquals(View.GONE, d.findViewById(R.id.mypage_menu_msgs).getVisibility());
		assertEquals("TA的帖子", tx(d.findViewById(R.id.mypage_menu_seekhelp), R.id.mypage_menu_seekhelp));
		assertEquals("TA的评论", tx(d.findViewById(R.id.mypage_menu_comment), R.id.mypage_menu_comment));
		assertEquals("TA赞过的", tx(d.findViewById(R.id.mypage_menu_joint), R.id.mypage_menu_joint));
		d.findViewById(R.id.mypage_menu_comment).performClick();
		Intent i = next(a);
		// The intent names him, and the list holds only his comment, not mine on the same post.
		assertEquals(him.id, bean(i).memberId);
		SeekhelpPageMoreActivity m = open(SeekhelpPageMoreActivity.class, i);
		assertEquals(1, n(m));
		assertEquals("他评", tx(row(m, 0), CONTENT));
	}

	@Test
	public void mentionsOpenFromBadgeAndMenuListOthersRepliesAndAreMarkedRead() {
		Post p = post(me, "2026-12-12", "我的帖");
		Post q = post(him, "2026-12-12", "他的帖");
		Comment mine = server.comment(me, q, "我评", "2026-12-12");
		server.comment(him, p, "他评", "2026-12-13");
		server.reply(him, mine, "他回", "2026-12-14");
		server.reply(me, mine, "自回", "2026-12-14");
		signIn(me);
		SeekhelpPageActivity a = page(null);
		// There are two mentions, his comment on my post and his reply to my comment; my own reply
		// does not count.
		assertEquals("2", badge(a));
		at(a, 0).findViewById(R.id.mypage_mine_layout).performClick();
		// Tapping the badge clears it at once and opens the mentions screen, which the menu entry
		// also opens.
		assertNull(badge(a));
		Intent i = next(a);
		assertEquals(SeekhelpRelateMe.class.getName(), opened(i));
		menu(a).findViewById(R.id.mypage_menu_msgs).performClick();
		assertEquals(SeekhelpRelateMe.class.getName(), opened(next(a)));
		SeekhelpRelateMe r = open(SeekhelpRelateMe.class, i);
		assertEquals(2, n(r));
		// Mentions run newest first, and a comment row quotes the post it belongs to.
		assertEquals("他回", tx(row(r, 0), CONTENT));
		assertEquals("他评", tx(row(r, 1), CONTENT));
		assertEquals("我的帖", tx(row(r, 1), QUOTE));
		row(r, 1).performClick();
		assertEquals(p.id, postId(next(r)));
		// A freshly opened page shows no badge, so the mentions were marked read.
		assertNull(badge(page(null)));
	}

	@Test
	public void ownBackgroundChangesFromTheGalleryAndUploads() {
		signIn(me);
		SeekhelpPageActivity a = page(null);
		ImageView bg = (ImageView) at(a, 0).findViewById(R.id.mypage_header_bg);
		bg.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mypage_menu_camera).performClick();
		Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The camera wrote no file: the upload stops and its progress dialog goes.
		shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
		assertEquals("文件未找到", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		bg.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mypage_menu_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap b = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", b));
		// The gallery's bitmap shows at once. The upload then ends with a toast, closes its dialog
		// and stores the member's background.
		assertSame(b, ((BitmapDrawable) bg.getDrawable()).getBitmap());
		waitUntil(() -> "上传成功".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(me.background);
		// A pick that resolves to no file keeps the header and uploads nothing.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/none")));
		assertEquals("文件未找到", toast());
		assertSame(b, ((BitmapDrawable) bg.getDrawable()).getBitmap());
		ImageView bg2 = (ImageView) at(page(null), 0).findViewById(R.id.mypage_header_bg);
		// A new page loads the uploaded background instead of the default drawable.
		waitUntil(() -> shadowOf(bg2.getDrawable()).getCreatedFromResId() != R.drawable.seekhelp2_mypage_bg);
	}

	@Test
	public void ownAvatarHandsOnToTheUserCentre() {
		signIn(me);
		SeekhelpPageActivity a = page(null);
		at(a, 0).findViewById(R.id.mypage_header_image).performClick();
		assertEquals(DDController.ACTION_USER_CENTER, next(a).getAction());
	}

	@Test
	public void signedOutPageSendsToSignInAndFinishes() {
		ActivityController<SeekhelpPageActivity> c = Robolectric.buildActivity(SeekhelpPageActivity.class, new Intent()).setup();
		// When signed out, the page shows a toast, starts login and finishes itself.
		assertEquals("请登录后再操作", toast());
		assertEquals(DDController.ACTION_LOGIN, next(c.get()).getAction());
		assertTrue(c.get().isFinishing());
		c.destroy();
		// Destroying that page leaves the shared open-page count at 0.
		assertEquals(0, SeekhelpUtil.OPEN_PAGE_COUNT);
	}

	@Test
	public void goToPagesSignInFirstAndOpenAtMostFivePages() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SeekhelpUtil.goToHomePage(a, him.id);
		assertEquals("请登录后再操作", toast());
		assertEquals(DDController.ACTION_LOGIN, next(a).getAction());
		SeekhelpUtil.goToMyPage(a);
		assertEquals(DDController.ACTION_LOGIN, next(a).getAction());
		signIn(me);
		SeekhelpUtil.goToHomePage(a, him.id);
		assertEquals(him.id, next(a).getStringExtra(SeekhelpUtil.MEMBER_ID));
		// Each page created counts toward OPEN_PAGE_MAX. At the limit, another member's page is
		// refused with a toast, while goToMyPage still opens the own page without a member id.
		for (int i = 0; i < SeekhelpUtil.OPEN_PAGE_MAX; i++) {
			SeekhelpUtil.goToHomePage(a, null);
			Robolectric.buildActivity(SeekhelpPageActivity.class, next(a)).create();
		}
		assertEquals(SeekhelpUtil.OPEN_PAGE_MAX, SeekhelpUtil.OPEN_PAGE_COUNT);
		SeekhelpUtil.goToHomePage(a, him.id);
		assertNull(next(a));
		assertEquals("最多同时打开5个主页", toast());
		SeekhelpUtil.goToMyPage(a);
		Intent i = next(a);
		assertEquals(SeekhelpPageActivity.class.getName(), opened(i));
		assertFalse(i.hasExtra(SeekhelpUtil.MEMBER_ID));
	}
}
