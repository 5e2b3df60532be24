/*
 * Checks that the reply detail screen shows the reply's text and time from the server, and that
 * its button opens the topic with the same TopicId.
 */
package OAuth.com;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyReplyDetailActivityTest extends AppTestBase {
	@Test
	public void showsTheReplyAndOpensItsTopic() throws Exception {
		session("1001");
		MyReplyDetailActivity detail = start(MyReplyDetailActivity.class, "TopicId", "2", "ReplyId", "3");
		waitLoaded(detail);
		assertEquals("已转交交警部门。", text(detail, R.id.tvReplyContent).trim());
		assertEquals("2026-12-01 09:14", text(detail, R.id.tvReplyTime));
		// The TopicId extra is passed on unchanged to the topic detail screen.
		click(detail, R.id.btnShowTopic);
		assertEquals("2", waitStarted(detail, TopicDetailActivity.class).getExtras().getString("TopicId"));
	}
}
