package OAuth.com;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

public class MyReplyActivityTest extends JobTestBase {
	@Test
	public void userRepliesPageAtATime() throws Exception {
		for (int i = 0; i < 11; i++) {
			addReply("5", "回复" + i, "1001");
		}
		session("1001");
		MyReplyActivity mine = start(MyReplyActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lvDataList);
		assertEquals(10, rows(list));
		assertEquals("夜间施工噪音扰民", ((Map<?, ?>) list.getItemAtPosition(0)).get("TopicTitle"));
		click(mine, R.id.btnNextPage);
		assertEquals(2, rows(list));
		assertEquals("已转交交警部门。", ((Map<?, ?>) list.getItemAtPosition(1)).get("ReplyText").toString().trim());
		click(mine, R.id.btnNextPage);
		assertEquals(2, app().getCurrentPage());
		assertEquals(2, rows(list));
		click(mine, R.id.btnPrePage);
		assertEquals(10, rows(list));
		click(mine, R.id.btnNextPage);
		click(mine, R.id.btnFirstPage);
		assertEquals(1, app().getCurrentPage());
		assertEquals("回复10", ((Map<?, ?>) list.getItemAtPosition(0)).get("ReplyText").toString());
	}
}
