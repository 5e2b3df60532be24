package OAuth.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

public class AddReplyActivityTest extends JobTestBase {
	private static AddReplyActivity open(String topicId) throws Exception {
		AddReplyActivity reply = start(AddReplyActivity.class, "TopicId", topicId);
		waitLoaded(reply);
		return reply;
	}

	@Test
	public void replyIsStoredOnceAndShowsInTheTopicAndTheUsersReplies() throws Exception {
		session("1001");
		AddReplyActivity reply = open("3");
		assertEquals("张三", text(reply, R.id.tvFriendName));
		assertEquals("公交线路调整建议", text(reply, R.id.tvTitleName));
		type(reply, R.id.etReplyContent, "支持这个建议");
		click(reply, R.id.btnPublish);
		assertEquals("回复成功！", waitDialog());
		confirmDialog();
		assertTrue(reply.isFinishing());

		TopicDetailActivity detail = start(TopicDetailActivity.class, "TopicId", "3");
		waitLoaded(detail);
		assertTrue(text(detail, R.id.tvTopicMessage).endsWith("回复1条"));
		ListView mine = (ListView) start(MyReplyActivity.class).findViewById(R.id.lvDataList);
		assertEquals("支持这个建议", ((Map<?, ?>) mine.getItemAtPosition(0)).get("ReplyText").toString());
	}

	@Test
	public void emptyReplyIsRefused() throws Exception {
		session("1001");
		AddReplyActivity reply = open("3");
		click(reply, R.id.btnPublish);
		assertEquals("请输入回复内容！", waitDialog());
		confirmDialog();
		assertEquals(false, reply.isFinishing());
	}
}
