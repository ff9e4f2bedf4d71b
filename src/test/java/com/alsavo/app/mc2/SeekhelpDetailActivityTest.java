/*
 * Robolectric tests drive the post detail screen against the stub server inherited from
 * StubServerTestBase. Each test seeds members, pictures, posts and comments, opens the activity
 * with a bean carrying a post id, and waits for the network load. It then checks the header, the
 * comment list, the praise state, the dialogs and the result intents. Writing a comment goes
 * through SeekhelpCommentCreateActivity, whose result is fed back with receiveResult. Several
 * helpers reach views by their child position, so they depend on the child order of the bar and
 * dialog layouts.
 */
package com.alsavo.app.mc2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.app.mc2.bean.SeekhelpCommentBean;
import com.alsavo.app.mc2.bean.SeekhelpDetailBean;
import com.alsavo.app.mc2.widget.SeekhelpCommentItem;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.stubs.StubApiServer.Comment;
import com.alsavo.stubs.StubApiServer.Member;
import com.alsavo.stubs.StubApiServer.Picture;
import com.alsavo.stubs.StubApiServer.Post;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.DDListView;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.widget.DDImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SeekhelpDetailActivityTest extends StubServerTestBase {
	/**
	 * These are 24 characters, and the share subject keeps only the first 20.
	 */
	static final String TEXT = "0123456789abcdefghijKLMN";
	Member a, b;
	Picture pic, gif;
	Post p, q;
	SeekhelpDetailActivity act;
	ListViewLayout lay;
	ListView lv;
	View hdr;

	@Before
	public void data() throws Exception {
		a = server.addMember("Ann", false);
		b = server.addMember("Bob", false);
		server.setAvatar(a, server.addPicture("a.png", png(8, 8), 8, 8));
		// The declared sizes, 800x600 and 400x200, drive the heights asserted later, not the small
		// bitmaps.
		pic = server.addPicture("p.png", png(8, 6), 800, 600);
		gif = server.addPicture("g.gif", png(4, 2), 400, 200);
		// p mixes text, picture, text, gif and text, giving five content children, while q is text
		// only.
		p = server.addPost(a, "Help", "Paris", "2024-05-01", TEXT, pic, "mid", gif, "end");
		q = server.addPost(a, "Help", "Paris", "2024-05-01", "hi");
	}

	void start(String id) {
		SeekhelpDetailBean bean = new SeekhelpDetailBean();
		bean.id = id;
		// setup() runs the activity up to resumed, and position 0 of the wrapping adapter is the
		// post header, kept as hdr.
		act = Robolectric.buildActivity(SeekhelpDetailActivity.class, new Intent().putExtra(SeekhelpUtil.SEEKHELP_DATA, bean)).setup().get();
		lay = act.findViewById(R.id.seekhelp_comment);
		lv = lay.getListView();
		hdr = lv.getAdapter().getView(0, null, lv);
	}

	void open(Post post) {
		start(post.id);
		// Waits past any cached copy until the list marks its data as coming from the network.
		waitUntil(lay::isNetWorkData);
	}

	static String text(View v, int id) {
		// An id of 0 means v itself is the TextView.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	static int bg(View v) {
		// Gives the drawable resource the background was created from, so it can be compared with
		// R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	ListAdapter ad() {
		return ((DDListView) lv).getMyAdapter();
	}

	View row(int i) {
		View[] r = new View[1];
		// Maps comment i to a visible child by adding the header count and subtracting the first
		// visible position. For example, with one header and the top at 0, comment 0 is child 1.
		// It polls until that child is a bound comment row.
		waitUntil(() -> (r[0] = lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition())) != null && r[0].getTag() instanceof SeekhelpCommentItem);
		return r[0];
	}

	ViewGroup bar() {
		// The bar is the first child of the content root's first child. Its child 1 holds the
		// title and its child 2 holds the menu button at index 0.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	Dialog clickMenu() {
		((ViewGroup) bar().getChildAt(2)).getChildAt(0).performClick();
		return ShadowDialog.getLatestDialog();
	}

	Intent send(SeekhelpCommentCreateActivity c, String text) {
		((EditText) c.findViewById(R.id.sk_comment_edit)).setText(text);
		c.findViewById(R.id.sk_comment_send).performClick();
		waitUntil(c::isFinishing);
		// The comment screen finishes with result 2002, the same number the detail screen uses as
		// its request code.
		assertEquals(2002, shadowOf(c).getResultCode());
		return shadowOf(c).getResultIntent();
	}

	IntentForResult ask(View v, String type) {
		v.performClick();
		IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(2002, r.requestCode);
		assertEquals(SeekhelpCommentCreateActivity.class.getName(), r.intent.getComponent().getClassName());
		// commentType is main for a comment on the post and vice for a reply to a comment.
		assertEquals(type, cd(r.intent).commentType);
		return r;
	}

	static SeekhelpCommentBean cd(Intent i) {
		return (SeekhelpCommentBean) i.getSerializableExtra(SeekhelpUtil.COMMENT_DATA);
	}

	static SeekhelpCommentCreateActivity create(Intent i) {
		return Robolectric.buildActivity(SeekhelpCommentCreateActivity.class, i).setup().get();
	}

	@Test
	public void guestSeesPostAndIsSentToSignInToPraise() {
		server.praise(b, p);
		server.comment(b, p, "nice", "2024-05-02");
		open(p);
		assertEquals("Ann", text(hdr, R.id.sk_detail_name));
		assertEquals("Paris", text(hdr, R.id.sk_detail_location));
		assertEquals("2024-05-01", text(hdr, R.id.sk_detail_time));
		ViewGroup content = hdr.findViewById(R.id.ll_seekhelp_detail);
		assertEquals(5, content.getChildCount());
		assertEquals(TEXT, text(content.getChildAt(0), 0));
		assertTrue(content.getChildAt(1) instanceof DDImageView);
		// Pictures span the screen width and keep their declared ratio: 800x600 gives WIDTH * 3 /
		// 4, and the 400x200 gif gives WIDTH / 2 inside a frame labelled gif.
		assertEquals(DDScreenUtils.WIDTH * 600 / 800, content.getChildAt(1).getLayoutParams().height);
		assertEquals("mid", text(content.getChildAt(2), 0));
		FrameLayout g = (FrameLayout) content.getChildAt(3);
		assertTrue(g.getChildAt(0) instanceof DDImageView);
		assertEquals(DDScreenUtils.WIDTH / 2, g.getChildAt(0).getLayoutParams().height);
		assertEquals("gif", text(g.getChildAt(1), 0));
		assertEquals("end", text(content.getChildAt(4), 0));
		assertEquals("1", text(hdr, R.id.sk_praise_count));
		assertEquals(R.drawable.seekhelp2_small_praise_normal, bg(hdr.findViewById(R.id.sk_praise_icon)));
		ViewGroup praisers = hdr.findViewById(R.id.ll_seekhelp_praise);
		assertEquals(View.VISIBLE, praisers.getVisibility());
		assertEquals(1, praisers.getChildCount());
		assertEquals(b.id, praisers.getChildAt(0).getTag());
		assertEquals("Help", text(bar().getChildAt(1), 0));
		// ad() is the inner adapter, so its count holds only comments, without the header or
		// footer.
		assertEquals(1, ad().getCount());
		assertEquals("nice", text(ad().getView(0, null, lv), R.id.sk_comment_content));

		act.findViewById(R.id.ll_btn_praise).performClick();
		// A guest's praise shows a toast and starts login, and changes neither the shown count nor
		// the server's praisers.
		assertEquals(act.getString(R.string.seekhelp2_check_after_login), ShadowToast.getTextOfLatestToast());
		assertEquals("com.alsavo.account.LOGIN", shadowOf(act).getNextStartedActivity().getAction());
		assertEquals("1", text(hdr, R.id.sk_praise_count));
		assertEquals(1, p.praisers.size());
	}

	@Test
	public void postWithoutIdIsReportedMissing() {
		start(null);
		// A null id gives the missing-post toast, hides the list and shows the layout's empty
		// text, which is its child 2.
		assertEquals("帖子不存在或已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, lv.getVisibility());
		TextView empty = (TextView) lay.getChildAt(2);
		assertEquals("暂无数据", text(empty, 0));
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void reopeningShowsCachedCopyFirst() {
		open(p);
		p.location = "Lyon";
		synchronized (server) { // holds the server's answer back
			start(p.id);
			// While the lock is held, the screen shows the copy cached by the first open, so the
			// location is still the old one and the list is not yet marked as network data.
			assertEquals("Paris", text(hdr, R.id.sk_detail_location));
			assertEquals(View.VISIBLE, lv.getVisibility());
			assertFalse(lay.isNetWorkData());
		}
		waitUntil(lay::isNetWorkData);
		// Once the lock is released, the fresh answer replaces the header.
		assertEquals("Lyon", text(hdr, R.id.sk_detail_location));
	}

	@Test
	public void footerLoadsMoreUntilAnEmptyPage() {
		// Forty comments are more than the first page holds, so the footer offers load more. One
		// click brings the list to 40, and a second click gets an empty page, a toast and a hidden
		// footer.
		for (int i = 0; i < 40; i++) server.comment(b, q, "c" + i, "2024-05-02");
		open(q);
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals("加载更多", text(footer, 0));
		footer.performClick();
		waitUntil(() -> ad().getCount() == 40);
		assertEquals("c39", text(ad().getView(39, null, lv), R.id.sk_comment_content));
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		waitUntil(() -> act.getString(R.string.seekhelp2_no_more_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(40, ad().getCount());
	}

	/**
	 * Checks the count, both praise icons (the header's small one and the bar's button), and
	 * whether b's avatar is the only praiser shown.
	 */
	void praised(String n, boolean on) {
		assertEquals(n, text(hdr, R.id.sk_praise_count));
		assertEquals(on ? R.drawable.seekhelp2_small_praise_press : R.drawable.seekhelp2_small_praise_normal, bg(hdr.findViewById(R.id.sk_praise_icon)));
		assertEquals(on ? R.drawable.seekhelp2_icon_praise_press : R.drawable.seekhelp2_icon_praise_normal, bg(act.findViewById(R.id.sk_detail_praise)));
		ViewGroup g = hdr.findViewById(R.id.ll_seekhelp_praise);
		assertEquals(on, g.getChildCount() == 1 && b.id.equals(g.getChildAt(0).getTag()));
	}

	SeekhelpDetailBean leave() {
		waitUntil(() -> {
			act.finish(); // sets the result again each time
			return shadowOf(act).getResultCode() == 2000;
		});
		return (SeekhelpDetailBean) shadowOf(act).getResultIntent().getSerializableExtra(SeekhelpUtil.SEEKHELP_DATA);
	}

	@Test
	public void praiseFromBarAndHeaderIsShownKeptAndReturned() {
		signIn(b);
		open(p);
		praised("0", false);
		act.findViewById(R.id.ll_btn_praise).performClick();
		praised("1", true);
		waitUntil(() -> p.praisers.contains(b));
		open(p); // a new screen per request: each answer sets the screen's praise state again
		praised("1", true);
		hdr.findViewById(R.id.ll_praise_layout).performClick();
		praised("0", false);
		waitUntil(() -> p.praisers.isEmpty());
		open(p);
		hdr.findViewById(R.id.ll_praise_layout).performClick();
		praised("1", true);
		View add = hdr.findViewById(R.id.sk_praise_add);
		// The add marker shows right after the tap and is gone only once the server holds b's
		// praise.
		assertEquals(View.VISIBLE, add.getVisibility());
		waitUntil(() -> p.praisers.contains(b) && add.getVisibility() == View.GONE);
		// The result bean carries the new praise back to the caller.
		SeekhelpDetailBean r = leave();
		assertTrue(r.is_joint);
		assertEquals(1, r.jointNum);
	}

	@Test
	public void commentIsSentAndListed() {
		signIn(b);
		open(q);
		IntentForResult req = ask(act.findViewById(R.id.ll_btn_comment), "main");
		assertEquals(q.id, cd(req.intent).cid);
		SeekhelpCommentCreateActivity c = create(req.intent);
		c.findViewById(R.id.sk_comment_send).performClick();
		// Sending empty text only shows a toast, and the screen stays open.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		Intent res = send(c, "hello");
		SeekhelpCommentBean made = cd(res);
		assertEquals("hello", made.content);
		assertEquals(1, q.comments.size());
		// The returned bean carries the id the server gave the new comment.
		assertEquals(q.comments.get(0).id, made.id);
		assertEquals(b, q.comments.get(0).author);
		// Feeding the result back puts the new comment at row 0 with the sender's name.
		shadowOf(act).receiveResult(req.intent, 2002, res);
		assertEquals("hello", text(row(0), R.id.sk_comment_content));
		assertEquals("Bob", text(row(0), R.id.sk_detail_name));
	}

	@Test
	public void commentRowPraisesRepliesAndOpensAuthor() {
		Comment k = server.comment(a, q, "first", "2024-05-02");
		server.praise(a, k);
		server.reply(a, k, "re1", "2024-05-03");
		signIn(b);
		open(q);
		View r = row(0);
		assertEquals("Ann", text(r, R.id.sk_detail_name));
		assertEquals("2024-05-02", text(r, R.id.sk_detail_time));
		assertEquals("first", text(r, R.id.sk_comment_content));
		assertEquals("1", text(r, R.id.sk_praise_count));
		assertEquals(R.drawable.seekhelp2_small_praise_normal, bg(r.findViewById(R.id.sk_praise_icon)));
		assertEquals("1", text(r, R.id.sk_comment_count));
		ViewGroup replies = r.findViewById(R.id.ll_reply_list);
		// A reply line is the author, a full-width colon, then the text.
		assertEquals("Ann：re1", text(replies.getChildAt(0), 0));

		r.findViewById(R.id.ll_praise_layout).performClick();
		// The count goes to 2 at once, Ann's praise plus Bob's, before the server confirms.
		assertEquals("2", text(r, R.id.sk_praise_count));
		assertEquals(R.drawable.seekhelp2_small_praise_press, bg(r.findViewById(R.id.sk_praise_icon)));
		waitUntil(() -> k.praisers.contains(b));

		IntentForResult req = ask(r.findViewById(R.id.ll_comment_layout), "vice");
		// A reply request carries the parent comment's id as commentFid.
		assertEquals(k.id, cd(req.intent).commentFid);
		shadowOf(act).receiveResult(req.intent, 2002, send(create(req.intent), "re2"));
		// The reply is added to the same row in place, giving two reply lines and a count of 2.
		assertEquals(2, replies.getChildCount());
		assertEquals("Bob：re2", text(replies.getChildAt(1), 0));
		assertEquals("2", text(r, R.id.sk_comment_count));
		assertEquals("re2", k.replies.get(1).text);

		// Tapping the comment author's head opens that member's page with their member id.
		r.findViewById(R.id.sk_detail_head).performClick();
		Intent page = shadowOf(act).getNextStartedActivity();
		assertEquals(SeekhelpPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(a.id, page.getStringExtra(SeekhelpUtil.MEMBER_ID));
		SeekhelpDetailBean d = leave();
		assertFalse(d.is_joint);
		assertEquals(0, d.jointNum);
		// The comment's praise count and its two replies, both changed on this screen, travel back
		// in the result bean.
		assertEquals(2, d.getCommentList().get(0).jointNum);
		assertEquals(2, d.getCommentList().get(0).getReplyList().size());
	}

	@Test
	public void shareHandsTextLinkAndPictureToShareSheet() {
		signIn(b);
		open(p);
		Dialog menu = clickMenu();
		assertTrue(menu.isShowing());
		assertEquals(View.GONE, menu.findViewById(R.id.sk_btn_delete).getVisibility());
		menu.findViewById(R.id.sk_btn_share).performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("0123456789abcdefghij", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Text parts are joined by two spaces with the pictures dropped, followed by a newline and
		// the app's share URL. The stream is the first picture requested at 200x200.
		assertEquals(TEXT + "  mid  end\n" + DDConfig.appConfig.appInfo.shareUrl, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse(pic.url + "?w=200&h=200"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Choosing share closes the menu.
		assertFalse(menu.isShowing());
		// Delete is hidden for Bob, who did not write the post; a member added with the true flag
		// sees it.
		signIn(server.addMember("Mod", true));
		assertEquals(View.VISIBLE, clickMenu().findViewById(R.id.sk_btn_delete).getVisibility());
	}

	@Test
	public void authorDeletesPostAfterConfirming() {
		signIn(a);
		open(p);
		View delete = clickMenu().findViewById(R.id.sk_btn_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// The confirm dialog's content holds the message at child 1 and a button row at child 2,
		// with confirm first.
		ViewGroup alert = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("确定要删除该帖子吗?", text(alert.getChildAt(1), 0));
		View ok = ((ViewGroup) alert.getChildAt(2)).getChildAt(0);
		assertEquals("确定", text(ok, 0));
		ok.performClick();
		waitUntil(act::isFinishing);
		// Result 2003 tells the caller the post is gone, and reopening it then gives the
		// missing-post toast.
		assertEquals(2003, shadowOf(act).getResultCode());
		start(p.id);
		waitUntil(() -> "帖子不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tappingPictureOpensPagerAtIt() {
		open(p);
		// Child 3 is the gif's frame, and tapping its image at index 0 opens ACTION_VIEW on the
		// gif's URL.
		ViewGroup content = hdr.findViewById(R.id.ll_seekhelp_detail);
		((ViewGroup) content.getChildAt(3)).getChildAt(0).performClick();
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(gif.url), view.getData());
	}
}
