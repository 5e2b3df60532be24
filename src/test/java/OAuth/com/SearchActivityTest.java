/*
 * Drives the search screen with a key, then captures the TopicListActivity intent it starts,
 * checks its menuindex and searchkey extras, and starts that list screen from it. The list then
 * shows either the matching topics or the no-data dialog, after which it closes.
 */
package OAuth.com;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

public class SearchActivityTest extends AppTestBase {
	private static TopicListActivity search(String key) throws Exception {
		SearchActivity search = start(SearchActivity.class, "menuindex", 5);
		type(search, R.id.etSearchKey, key);
		click(search, R.id.btnSearch);
		Intent intent = waitStarted(search, TopicListActivity.class);
		assertEquals(5, intent.getExtras().getInt("menuindex"));
		assertEquals(key, intent.getExtras().getString("searchkey"));
		return start(intent, TopicListActivity.class);
	}

	@Test
	public void keyListsTheMatchingTopics() throws Exception {
		session("");
		TopicListActivity result = search("办");
		waitLoaded(result);
		ListView list = (ListView) result.findViewById(R.id.lvDataList);
		// In StubServer's seed only topics 4, 8 and 12 contain 办, listed newest first, so position
		// 1 is topic 8.
		assertEquals(3, rows(list));
		assertEquals("居住证办理流程", ((Map<?, ?>) list.getItemAtPosition(1)).get("TopicTitle").toString());
	}

	@Test
	public void keyWithNoMatchShowsTheServersMessage() throws Exception {
		session("");
		TopicListActivity result = search("不存在的问题");
		assertEquals("没有找到相关数据！", waitDialog());
		confirmDialog();
		assertEquals(true, result.isFinishing());
	}
}
