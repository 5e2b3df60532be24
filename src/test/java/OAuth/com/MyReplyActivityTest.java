/*
 * Checks paging through a user's replies ten at a time. It covers next, previous and first, and
 * checks that next on the last page stays put. The shared current page in CommonData must track
 * the page shown.
 */
package OAuth.com;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

public class MyReplyActivityTest extends AppTestBase {
	@Test
	public void userRepliesPageAtATime() throws Exception {
		// Eleven added replies plus the one the server already holds for 1001 give twelve, so the
		// pages hold 10 and 2.
		for (int i = 0; i < 11; i++) {
			addReply("5", "回复" + i, "1001");
		}
		session("1001");
		MyReplyActivity mine = start(MyReplyActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lvDataList);
		waitUntil(() -> rows(list) == 10);
		assertEquals("夜间施工噪音扰民", ((Map<?, ?>) list.getItemAtPosition(0)).get("TopicTitle"));
		click(mine, R.id.btnNextPage);
		waitUntil(() -> rows(list) == 2);
		assertEquals("已转交交警部门。", ((Map<?, ?>) list.getItemAtPosition(1)).get("ReplyText").toString().trim());
		click(mine, R.id.btnNextPage);
		// Next on the last page leaves the page at 2, still with two rows.
		waitUntil(() -> app().getCurrentPage() == 2);
		assertEquals(2, rows(list));
		click(mine, R.id.btnPrePage);
		waitUntil(() -> rows(list) == 10);
		click(mine, R.id.btnNextPage);
		waitUntil(() -> rows(list) == 2);
		click(mine, R.id.btnFirstPage);
		waitUntil(() -> rows(list) == 10);
		assertEquals(1, app().getCurrentPage());
		// After first, row 0 is the newest reply, the last one added.
		assertEquals("回复10", ((Map<?, ?>) list.getItemAtPosition(0)).get("ReplyText").toString());
	}
}
