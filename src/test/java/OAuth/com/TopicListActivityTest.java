/*
 * Checks TopicListActivity for several menu indexes: all topics with their paging footer, the
 * lists of one's own and one's organ's topics, one's replies, and which detail screen a tapped row
 * opens. Rows are read as the maps the list adapter holds, and nextPage takes the adapter's last
 * view, whose first child acts as the next-page control. A session id is set before each list is
 * opened.
 */
package OAuth.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

public class TopicListActivityTest extends AppTestBase {
	private static ListView list(TopicListActivity activity) {
		return (ListView) activity.findViewById(R.id.lvDataList);
	}

	private static Map<?, ?> row(TopicListActivity activity, int position) {
		return (Map<?, ?>) list(activity).getItemAtPosition(position);
	}

	/**
	 * The footer sits at the adapter's last position; its view is a ViewGroup whose first child is
	 * clicked and checked for visibility.
	 */
	private static View nextPage(TopicListActivity activity) {
		ListView list = list(activity);
		return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	private static TopicListActivity open(Object... extras) throws Exception {
		TopicListActivity activity = start(TopicListActivity.class, extras);
		waitLoaded(activity);
		return activity;
	}

	@Test
	public void allTopicsPageThroughAndOpenTheirDetail() throws Exception {
		session("");
		TopicListActivity activity = open("menuindex", 0);
		// StubServer seeds twelve topics, listed newest first, ten to a page: page 1 holds ids 12
		// to 3 and page 2 ids 2 and 1, so row 1 there is topic 1.
		assertEquals(10, rows(list(activity)));
		assertEquals("12", row(activity, 0).get("TopicId"));
		nextPage(activity).performClick();
		waitLoaded(activity);
		assertEquals(2, rows(list(activity)));
		assertEquals("户口迁移需要哪些材料", row(activity, 1).get("TopicTitle").toString());
		assertEquals("张三", row(activity, 1).get("TopicCreater"));
		// A third page would start at item 20, past the twelfth topic, so the server answers
		// 没有找到相关数据！ and the footer hides.
		nextPage(activity).performClick();
		assertEquals("没有找到相关数据！", waitDialog());
		assertEquals(View.GONE, nextPage(activity).getVisibility());

		click(activity, R.id.btnBack);
		waitLoaded(activity);
		// Back from the empty third page reloads page 2, and the hardware back key then reloads
		// page 1, as the app's current page shows.
		assertEquals(2, app().getCurrentPage());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitLoaded(activity);
		assertEquals(1, app().getCurrentPage());
		assertEquals(10, rows(list(activity)));
		// Position 10 is the footer after the ten data rows and starts nothing.
		list(activity).performItemClick(null, 10, 10);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Position 3 is the fourth newest topic, id 9.
		list(activity).performItemClick(null, 3, 3);
		assertEquals("9", waitStarted(activity, TopicDetailActivity.class).getExtras().getString("TopicId"));
		// With page 1 shown, Back finishes the activity instead of paging.
		click(activity, R.id.btnBack);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void userScopedListsShowTheirOwnRows() throws Exception {
		session("1001");
		TopicListActivity mine = open("menuindex", 2);
		// User 1001 asked every seeded topic except ids 4, 8 and 12, which have no asker oeid,
		// which leaves nine.
		assertEquals(9, rows(list(mine)));
		for (int i = 0; i < 9; i++) {
			assertEquals("张三", row(mine, i).get("TopicCreater"));
		}
		session("1002");
		// User 1002's organ owns topics 1, 4, 7 and 10, and only topic 1 has replies, which gives
		// three unanswered rows and one answered row.
		TopicListActivity unanswered = open("menuindex", 3, "secondmenuindex", 0);
		assertEquals(3, rows(list(unanswered)));
		TopicListActivity answered = open("menuindex", 3, "secondmenuindex", 1);
		assertEquals(1, rows(list(answered)));
		assertEquals("1", row(answered, 0).get("TopicId"));
	}

	@Test
	public void myRepliesOpenTheReplyDetail() throws Exception {
		session("1002");
		TopicListActivity activity = open("menuindex", 4);
		// User 1002 wrote only the first seeded reply, on topic 1, so the single row carries both
		// ids as 1 and its creator column shows the reply author's screen name.
		assertEquals(1, rows(list(activity)));
		assertEquals("王局长", row(activity, 0).get("TopicCreater"));
		list(activity).performItemClick(null, 0, 0);
		Intent detail = waitStarted(activity, MyReplyDetailActivity.class);
		assertEquals("1", detail.getExtras().getString("TopicId"));
		assertEquals("1", detail.getExtras().getString("ReplyId"));
	}
}
