/*
 * Robolectric tests build ItemView3 rows through a DataAdapter and check four things: the picture
 * box height, the image URL each row requests, where the style puts the picture, and how text
 * configs apply. A local HttpServer records every requested path and query in asked, so awaitAsked
 * can match them against the sizes the boxes got. setUp fixes the static screen size and the nav
 * bar height that every expected number below is computed from. tearDown does not reset those
 * statics.
 */
package com.alsavo.app.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.alsavo.commons.bean.*;
import com.alsavo.commons.config.*;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.utils.DDScreenUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemView3Test {
	/**
	 * The server's handler thread writes to this list while the test thread reads it, hence a
	 * copy-on-write list.
	 */
	private final List<String> asked = new CopyOnWriteArrayList<>();
	private final DDModule module = new DDModule();
	private final DDListConfig config = new DDListConfig();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and pic() reads back the one it chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			asked.add(ex.getRequestURI().toString());
			// A length of -1 sends an empty body, so a request gets no image data back.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		// to320(x) = 2x; cWidth = 320 - 20 - 16 - 16 = 268; cap = (int) ((1280 - 96) * 0.618) = 731
		DDScreenUtils.WIDTH = 640;
		DDScreenUtils.HEIGHT = 1280;
		module.navBar.height = 96;
		config.itemMarginRight = 10;
		config.itemPaddingLeft = config.itemPaddingRight = 8;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private DDImage pic(String name, int w, int h) {
		DDImage p = new DDImage();
		p.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
		p.width = w;
		p.height = h;
		return p;
	}

	/** Rows as the README's list builds them; only row 0 has a brief. */
	private View[] rows(DDImage... pics) {
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		DataAdapter adapter = new DataAdapter(() -> new ItemView3(parent.getContext(), module, config));
		List<DDListItemBean> items = new ArrayList<>();
		for (DDImage p : pics) {
			DDListItemBean b = new DDListItemBean();
			b.title = "t" + items.size();
			b.brief = items.isEmpty() ? "b" : null;
			b.indexPic = p;
			items.add(b);
		}
		adapter.appendData(items);
		View[] v = new View[pics.length];
		for (int i = 0; i < v.length; i++) {
			v[i] = adapter.getView(i, null, parent);
		}
		return v;
	}

	private static int box(View row) {
		// The height is read from the layout params, so no measure or layout pass is needed.
		return row.findViewById(R.id.indexpic_layout).getLayoutParams().height;
	}

	private void awaitAsked(String... reqs) throws InterruptedException {
		List<String> want = Arrays.asList(reqs);
		// Polls for up to about five seconds until at least as many requests as expected have
		// arrived, idling the main looper each round so queued image loads can start. The set
		// comparison then ignores order and duplicates.
		for (int i = 0; i < 500 && asked.size() < want.size(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(new HashSet<>(want), new HashSet<>(asked));
	}

	@Test
	public void sizedPictureKeepsItsRatioUpToTheCap() throws Exception {
		View[] r = rows(pic("a", 800, 600), pic("b", 100, 400));
		// 800x600 gives 268 * 600 / 800 = 201, and 100x400 would give 268 * 4 = 1072, which is cut
		// to the cap of 731.
		assertEquals(201, box(r[0]));
		assertEquals(731, box(r[1]));
		awaitAsked("/a?w=268&h=201", "/b?w=268&h=731");
	}

	@Test
	public void unsizedPictureIsASquareShrunkToTheCapAndNoneACWidthSquare() throws Exception {
		DDScreenUtils.HEIGHT = 400; // cap = (int) (304 * 0.618) = 187 < 268
		View[] r = rows(pic("c", 0, 0), pic("d", 500, 0), null);
		// A zero height makes a picture unsized just like a zero width and height, so both become
		// squares cut to 187. A null picture gets a 268 square, requests nothing and leaves its
		// image empty.
		assertEquals(187, box(r[0]));
		assertEquals(187, box(r[1]));
		assertEquals(268, box(r[2]));
		awaitAsked("/c?w=187&h=187", "/d?w=187&h=187");
		assertNull(((ImageView) r[2].findViewById(R.id.iv_indexpic)).getDrawable());
	}

	@Test
	public void columnBarLowersTheCap() throws Exception {
		config.column = new DDListConfig.Column();
		config.column.height = 80; // cap = (int) (1104 * 0.618) = 682
		assertEquals(682, box(rows(pic("e", 100, 400))[0]));
		awaitAsked("/e?w=268&h=682");
	}

	private int pictureIndex(int style) {
		config.style = style;
		// One row with no picture is enough to see where the picture box sits among item_root's
		// children.
		ViewGroup root = rows((DDImage) null)[0].findViewById(R.id.item_root);
		return root.indexOfChild(root.findViewById(R.id.indexpic_layout));
	}

	@Test
	public void styleChoosesTheLayoutAndTextsFollowTheConfig() {
		assertEquals(0, pictureIndex(-1));
		assertEquals(0, pictureIndex(3));
		assertEquals(1, pictureIndex(1));
		assertEquals(2, pictureIndex(2));

		config.title = new DDTextConfig();
		config.title.textSize = 10;
		config.title.textColor = "#FF0000";
		config.title.maxLines = 2;
		config.brief = new DDTextConfig();
		config.brief.textSize = 7;
		View[] r = rows(null, null);
		TextView title = r[0].findViewById(R.id.tv_title), brief = r[0].findViewById(R.id.tv_brief);
		assertEquals("t0", title.getText().toString());
		// Text sizes are doubled the same way as widths: title size 10 becomes 20 px and brief
		// size 7 becomes 14 px.
		assertEquals(20f, title.getTextSize(), 0);
		assertEquals(Color.RED, title.getCurrentTextColor());
		assertEquals(2, title.getMaxLines());
		assertEquals("b", brief.getText().toString());
		assertEquals(14f, brief.getTextSize(), 0);
		// Row 1 has a null brief, so its brief view is hidden.
		assertEquals(View.GONE, r[1].findViewById(R.id.tv_brief).getVisibility());
	}
}
