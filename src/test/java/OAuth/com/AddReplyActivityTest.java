/*
 * Drives the reply screen end to end against StubServer. A posted reply must show up once in the
 * topic's count and in the user's own replies. An empty reply is refused on the screen. When the
 * network drops between the tap and the background send, nothing reaches the server.
 */
package OAuth.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AddReplyActivityTest extends AppTestBase {
	/**
	 * Topic and author fields come from the server, so the test waits for the progress bar to hide
	 * before reading or typing.
	 */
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

		// A fresh detail screen reloads from the server, which shows that the reply was stored and
		// not only shown locally.
		TopicDetailActivity detail = start(TopicDetailActivity.class, "TopicId", "3");
		waitLoaded(detail);
		assertTrue(text(detail, R.id.tvTopicMessage).endsWith("回复1条"));
		ListView mine = (ListView) start(MyReplyActivity.class).findViewById(R.id.lvDataList);
		// Two rows are expected: the new reply, first, and the one reply the server already held
		// for user 1001.
		waitUntil(() -> rows(mine) == 2);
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

	@Test
	public void networkLostBeforeThePostIsToldAndSendsNothing() throws Exception {
		session("1001");
		AddReplyActivity reply = open("4");
		List<Runnable> held = new ArrayList<>();
		// The AsyncTask's background work is caught here instead of running. This lets the test
		// cut the network after the tap but before the send.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		type(reply, R.id.etReplyContent, "断网了");
		click(reply, R.id.btnPublish);
		ConnectivityManager cm = (ConnectivityManager) reply.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Running the captured work on its own thread keeps it off the main looper, so the
		// UI-thread network check does not trip.
		Thread worker = new Thread(held.get(0));
		worker.start();
		worker.join();
		assertEquals("请检查网络是否正常！", waitDialog());
		confirmDialog();
		assertTrue(reply.isFinishing());
		// The server is asked directly, with its own token, to prove that the text was never
		// posted.
		assertFalse(ask("myreplies?oeid=1001").contains("断网了"));
	}
}
