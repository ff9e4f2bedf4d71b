/*
 * Seeds a StubApiServer with two members, three posts, a comment, a reply and two praises, then
 * signs the first member in and launches SeekhelpPageActivity under Robolectric. It waits up to
 * 500 rounds for the list to fill, then prints the header name and each row's visible texts.
 */
package com.alsavo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsavo.app.mc2.SeekhelpPageActivity;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.ListViewLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (not a test): starts the stand-in API server with two members and a few posts,
 * signs the first member in, launches SeekhelpPageActivity in Robolectric as Android would and
 * prints what the page shows. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubApiServer server = new StubApiServer();
		DDConstants.API_HOST = server.start();
		StubApiServer.Member me = server.addMember("小明", false);
		StubApiServer.Member other = server.addMember("小红", false);
		StubApiServer.Picture sunrise = server.addPicture("sunrise.png", new byte[] { 1 }, 800, 600);
		StubApiServer.Picture cat = server.addPicture("cat.gif", new byte[] { 2 }, 400, 400);
		StubApiServer.Post post = server.addPost(me, "生活", "杭州", "2026-12-12", "谁能帮我看看这两张图？", sunrise, "还有这只猫", cat);
		StubApiServer.Comment comment = server.comment(other, post, "图很清楚", "2026-12-12");
		server.reply(me, comment, "谢谢", "2026-12-12");
		server.praise(other, post);
		server.praise(me, comment);
		server.addPost(me, "求助", "杭州", "2026-12-13", "附近有修自行车的吗？");
		server.addPost(other, "生活", "上海", "2026-12-13", "周末一起爬山");
		StubSignIn.signIn(server, me);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SeekhelpPageActivity page = Robolectric.buildActivity(SeekhelpPageActivity.class, launch).setup().get();
		ListViewLayout list = (ListViewLayout) page.findViewById(R.id.sk_page_list);
		ListAdapter adapter = list.getListView().getMyAdapter();
		for (int i = 0; i < 500 && adapter.getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		System.out.println("主页: " + ((TextView) page.findViewById(R.id.mypage_header_name)).getText());
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(adapter.getView(i, null, list.getListView()), row);
			System.out.println("- " + row);
		}
		server.stop();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
