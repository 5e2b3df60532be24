/*
 * Opens TopicDetailActivity by topic id and checks its header, the reply rows, reply paging and
 * the refusal of an unknown id. The open and page helpers wait for loading after starting or
 * clicking, and the row helpers read the children of lvReplyComment directly.
 */
package OAuth.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class TopicDetailActivityTest extends AppTestBase {
	private static TopicDetailActivity open(String topicId) throws Exception {
		TopicDetailActivity detail = start(TopicDetailActivity.class, "TopicId", topicId);
		waitLoaded(detail);
		return detail;
	}

	/**
	 * getChildAt gives null for an index with no child, so asking for a missing row throws
	 * NullPointerException here rather than failing an assertion.
	 */
	private static String row(TopicDetailActivity detail, int i, int id) {
		View row = ((ViewGroup) detail.findViewById(R.id.lvReplyComment)).getChildAt(i);
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	private static int replyRows(TopicDetailActivity detail) {
		return ((ViewGroup) detail.findViewById(R.id.lvReplyComment)).getChildCount();
	}

	private static void page(TopicDetailActivity detail, int button) throws Exception {
		click(detail, button);
		waitLoaded(detail);
	}

	@Test
	public void showsTheTopicAndEachReplyWithItsOwnAuthorTimeAndText() throws Exception {
		session("");
		TopicDetailActivity detail = open("1");
		assertEquals("户口迁移需要哪些材料", text(detail, R.id.tvTopicTitle));
		assertEquals("户口迁移需要哪些材料，请问如何处理？", text(detail, R.id.tvTopicText).trim());
		// Asker, time and reply count on one line; in StubServer's seed topic 1 is the first item
		// created (09:00) and has two replies.
		assertEquals("张三    2026-12-01 09:00    回复2条", text(detail, R.id.tvTopicMessage));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnReply).getVisibility());

		page(detail, R.id.btnReplyComment);
		assertEquals(2, replyRows(detail));
		assertEquals("王局长", row(detail, 0, R.id.tvScreenName));
		assertEquals("2026-12-01 09:12", row(detail, 0, R.id.tvReplyCommentTime));
		assertEquals("请携带户口簿和身份证到派出所办理。", row(detail, 0, R.id.tvReplyCommentText).trim());
		// StubServer sends an empty screen_name for this reply without an author, so the 匿名用户
		// label is supplied by the client.
		assertEquals("匿名用户", row(detail, 1, R.id.tvScreenName));
		assertEquals("我上周刚办过，很快。", row(detail, 1, R.id.tvReplyCommentText).trim());
		assertEquals(View.GONE, detail.findViewById(R.id.tvTopicText).getVisibility());

		// A second click on the same button collapses the replies again, empties the list and
		// shows the topic text once more.
		click(detail, R.id.btnReplyComment);
		assertEquals(View.GONE, detail.findViewById(R.id.lvReplyComment).getVisibility());
		assertEquals(0, replyRows(detail));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tvTopicText).getVisibility());

		click(detail, R.id.btnReply);
		assertEquals("1", waitStarted(detail, AddReplyActivity.class).getExtras().getString("TopicId"));
	}

	@Test
	public void repliesPageForwardAndBack() throws Exception {
		// Topic 2 starts with one seeded reply, so these ten make eleven, listed oldest first: ten
		// on page 1 and 第9条 alone on page 2. The texts differ because StubServer answers a
		// repeated identical add once and stores it once.
		for (int i = 0; i < 10; i++) {
			addReply("2", "第" + i + "条", "");
		}
		session("");
		TopicDetailActivity detail = open("2");
		page(detail, R.id.btnReplyComment);
		assertEquals(10, replyRows(detail));
		page(detail, R.id.btnNextPage);
		assertEquals(1, replyRows(detail));
		assertEquals("第9条", row(detail, 0, R.id.tvReplyCommentText));
		assertEquals("第2页", text(detail, R.id.tvCurrentpage));
		// A third page lies past the eleventh reply, so the list empties and the next button is
		// hidden.
		page(detail, R.id.btnNextPage);
		assertEquals(0, replyRows(detail));
		assertEquals(View.GONE, detail.findViewById(R.id.btnNextPage).getVisibility());
		page(detail, R.id.btnPrePage);
		assertEquals(1, replyRows(detail));
		// Back while a later page is shown returns to page 1; pressed again on page 1 it finishes
		// the activity.
		page(detail, R.id.btnBack);
		assertEquals("第1页", text(detail, R.id.tvCurrentpage));
		assertEquals(10, replyRows(detail));
		click(detail, R.id.btnBack);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void unknownTopicIsRefusedAndCloses() throws Exception {
		session("");
		TopicDetailActivity detail = open("999");
		// StubServer answers 该问政不存在！ for an unknown id, yet the dialog shows another text, so this
		// message comes from the client.
		assertEquals("您没有权限访问！", waitDialog());
		confirmDialog();
		assertTrue(detail.isFinishing());
	}
}
