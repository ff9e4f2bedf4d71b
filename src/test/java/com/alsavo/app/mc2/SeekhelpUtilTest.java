/*
 * Robolectric tests that fix SeekhelpUtil's expected behaviour on fixed input strings: splitting
 * post HTML into text and picture placeholders, flattening timeline JSON into typed list rows with
 * date headers, and turning date strings into PageBaseTime. No server or shared state is used, so
 * the tests can run in any order.
 */
package com.alsavo.app.mc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsavo.app.mc2.bean.PageBaseTime;
import com.alsavo.app.mc2.bean.PageInfoBean;
import com.alsavo.app.mc2.bean.PageListDetailBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeekhelpUtilTest {
	/**
	 * Both tags carry the m2o_mark attribute that the tests expect to mark a picture; the
	 * different file extensions show that the type of image does not matter.
	 */
	private static final String IMG1 = "<img m2o_mark=\"\" src=\"http://h/1.png\">";
	private static final String IMG2 = "<img m2o_mark=\"\" src=\"http://h/2.gif\">";

	@Test
	public void contentToArraySplitsTextAndMarkedPictures() {
		// Each marked image is expected to become its own "[图片]" element between the text pieces.
		// Two adjacent images give two placeholders with no empty text between them, and a
		// trailing image ends the list with no empty string after it.
		assertEquals(Arrays.asList("ab", "[图片]", "c"), SeekhelpUtil.contentToArray("ab" + IMG1 + "c"));
		assertEquals(Arrays.asList("[图片]", "[图片]", "t"), SeekhelpUtil.contentToArray(IMG1 + IMG2 + "t"));
		assertEquals(Arrays.asList("a", "[图片]", "b", "[图片]"), SeekhelpUtil.contentToArray("a" + IMG1 + "b" + IMG2));
		assertEquals(Arrays.asList("a", "[图片]", "b", "[图片]", "c"), SeekhelpUtil.contentToArray("a" + IMG1 + "b" + IMG1 + "c"));
		assertEquals(Arrays.asList("plain"), SeekhelpUtil.contentToArray("plain"));
		// Empty input gives an empty list, not a list holding one empty string.
		assertTrue(SeekhelpUtil.contentToArray("").isEmpty());
		// contentReplace turns each image into two spaces instead, so "ab" + "  " + "c" + "  "
		// gives "ab  c  ". Null input gives "" rather than throwing.
		assertEquals("ab  c  ", SeekhelpUtil.contentReplace("ab" + IMG1 + "c" + IMG2));
		assertEquals("", SeekhelpUtil.contentReplace(null));
	}

	@Test
	public void parsePageListReadsADayWithPostsCommentsAndJoints() {
		// One day (2026-12-13) holding one post with an image, two comments that report more 5,
		// and one joint that reports more 1. The quotes inside the img tags are backslash-escaped
		// so that they stay inside the single-quoted values.
		String json = "{relatemeNum:'3',count:'4',background:{url:'http://h/bg.png'},content:[{formatTime:{year:'2026',month:'12',day:'13'},data:{"
				+ "seekhelp:{data:[{id:'7',content:'hi" + IMG1.replace("\"", "\\\"") + "',contentImage:[{url:'http://h/1.png',width:4,height:3}]}]},"
				+ "comment:{more:5,data:[{id:'8',cid:'7',content:'c1',seekhelpContent:'hi'},{id:'9',cid:'7',content:'c2'}]},"
				+ "joint:{more:1,data:[{cid:'7',jointType:'main',seekhelpContent:'q" + IMG2.replace("\"", "\\\"") + "'}]}}}]}";
		// The day is expected to flatten into rows in the order post, comments, joint, which gives
		// 1 + 2 + 1 = 4 rows.
		PageInfoBean info = SeekhelpUtil.parsePageList(json);
		// The JSON key relatemeNum is expected to land in the relateNum field.
		assertEquals("3", info.relateNum);
		assertEquals("4", info.count);
		assertEquals("http://h/bg.png", info.background.toString());
		ArrayList<PageListDetailBean> list = info.getList();
		assertEquals(4, list.size());
		// The post has a contentImage, so it is typed LIST_TYPE_IMAGE. Its image tag becomes two
		// spaces, giving "hi" + "  ".
		assertEquals(SeekhelpUtil.LIST_TYPE_IMAGE, list.get(0).dataType);
		assertEquals("hi  ", list.get(0).content);
		assertEquals(SeekhelpUtil.LIST_TYPE_COMMENT, list.get(1).dataType);
		// The joint row's seekhelpContent is cleaned in the same way, and every row carries the
		// day's formatTime as its timeLine.
		assertEquals(SeekhelpUtil.LIST_TYPE_JOINT, list.get(3).dataType);
		assertEquals("q  ", list.get(3).seekhelpContent);
		assertEquals("13", list.get(3).timeLine.day);
		// Only the first row of a day shows the date.
		assertTrue(list.get(0).isTimeShow);
		assertFalse(list.get(1).isTimeShow || list.get(2).isTimeShow || list.get(3).isTimeShow);
		// more above the delivered count goes on the last comment; more equal to it goes nowhere
		assertEquals(0, list.get(1).more);
		assertEquals(5, list.get(2).more);
		assertEquals(0, list.get(3).more);
	}

	@Test
	public void parsePageListWithTimeShowsItOnceAndWithoutTakesItFromEachDate() {
		// When a day is given, every row is expected to take that day as its timeLine regardless
		// of its own createTime, and only the first row shows it.
		PageBaseTime day = SeekhelpUtil.parseTime("2026-12-13");
		String json = "{data:[{id:'1',createTime:'2026-12-13'},{id:'2',createTime:'2026-12-13'},{id:'3',createTime:'2026-12-12'}]}";
		ArrayList<PageListDetailBean> timed = SeekhelpUtil.parsePageList(json, day, SeekhelpUtil.LIST_TYPE_COMMENT);
		assertEquals(3, timed.size());
		assertTrue(timed.get(0).isTimeShow);
		assertFalse(timed.get(1).isTimeShow || timed.get(2).isTimeShow);
		assertEquals(day, timed.get(2).timeLine);

		// With no day given, each row's date comes from its createTime and is shown when it
		// differs from the previous row. Rows 1 and 2 share 12-13 and row 3 moves to 12-12, which
		// gives true, false, true.
		ArrayList<PageListDetailBean> untimed = SeekhelpUtil.parsePageList(json, null, SeekhelpUtil.LIST_TYPE_SEEKHELP);
		assertTrue(untimed.get(0).isTimeShow);
		assertFalse(untimed.get(1).isTimeShow);
		assertTrue(untimed.get(2).isTimeShow);
		assertEquals("12", untimed.get(2).timeLine.day);
		assertEquals(SeekhelpUtil.LIST_TYPE_SEEKHELP, untimed.get(0).dataType);
	}

	@Test
	public void parseTimeTakesYearMonthDayOrMonthDay() {
		// "2026-12-13" fills year, month and day, while "12-13" leaves year null. A single part,
		// or null, gives an empty PageBaseTime rather than null or an exception.
		PageBaseTime full = SeekhelpUtil.parseTime("2026-12-13");
		assertEquals(Arrays.asList("2026", "12", "13"), Arrays.asList(full.year, full.month, full.day));
		PageBaseTime short_ = SeekhelpUtil.parseTime("12-13");
		assertEquals(Arrays.asList(null, "12", "13"), Arrays.asList(short_.year, short_.month, short_.day));
		assertTrue(SeekhelpUtil.parseTime("13").isEmpty());
		assertTrue(SeekhelpUtil.parseTime(null).isEmpty());
	}
}
