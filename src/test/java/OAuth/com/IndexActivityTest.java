/*
 * Checks the main menu for an anonymous user and for a signed-in user. Each row is tapped, and the
 * test checks which screen the started intent names and the menuindex it carries. Signing out by
 * the back button or the back key must return to login with the user id reset to "0".
 */
package OAuth.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class IndexActivityTest extends AppTestBase {
	/**
	 * Passing null as the view is enough for the list's item-click listener, which gets only the
	 * position and id.
	 */
	private static Intent open(IndexActivity index, int row, Class<?> expected) throws Exception {
		ListView menu = (ListView) index.findViewById(R.id.lvMenu);
		menu.performItemClick(null, row, row);
		return waitStarted(index, expected);
	}

	@Test
	public void anonymousMenuOpensItsFourScreens() throws Exception {
		session("");
		IndexActivity index = start(IndexActivity.class);
		// An anonymous user sees four rows, and the search row carries menuindex 5 even though it
		// is the third row.
		assertEquals(4, rows((ListView) index.findViewById(R.id.lvMenu)));
		assertEquals(0, open(index, 0, TopicListActivity.class).getExtras().getInt("menuindex"));
		open(index, 1, AskGovActivity.class);
		assertEquals(5, open(index, 2, SearchActivity.class).getExtras().getInt("menuindex"));
		open(index, 3, LoginActivity.class);
		// Choosing login from the menu also signs the user out, setting the id to "0".
		assertEquals("0", app().getCurrentUserId());
	}

	@Test
	public void signedInMenuOpensEachScreenWithItsIndex() throws Exception {
		session("1001");
		IndexActivity index = start(IndexActivity.class);
		// A signed-in user sees seven rows, and rows 0, 2 and 4 all open the topic list, told
		// apart only by menuindex.
		assertEquals(7, rows((ListView) index.findViewById(R.id.lvMenu)));
		assertEquals(0, open(index, 0, TopicListActivity.class).getExtras().getInt("menuindex"));
		open(index, 1, AskGovActivity.class);
		assertEquals(2, open(index, 2, TopicListActivity.class).getExtras().getInt("menuindex"));
		assertEquals(4, open(index, 4, TopicListActivity.class).getExtras().getInt("menuindex"));
		assertEquals(5, open(index, 5, SearchActivity.class).getExtras().getInt("menuindex"));
		for (int which = 0; which < 2; which++) {
			((ListView) index.findViewById(R.id.lvMenu)).performItemClick(null, 3, 3);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			Intent reply = waitStarted(index, TopicListActivity.class);
			assertEquals(3, reply.getExtras().getInt("menuindex"));
			assertEquals(which, reply.getExtras().getInt("secondmenuindex"));
		}
		open(index, 6, LoginActivity.class);
		assertEquals("0", app().getCurrentUserId());
	}

	@Test
	public void backButtonAndBackKeyReturnToLoginSignedOut() throws Exception {
		session("1001");
		IndexActivity index = start(IndexActivity.class);
		click(index, R.id.btnBack);
		waitStarted(index, LoginActivity.class);
		assertEquals("0", app().getCurrentUserId());
		// The user is signed in again so that the back-key check below starts from a signed-in
		// state.
		app().setUserId("1001");
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitStarted(index, LoginActivity.class);
		assertEquals("0", app().getCurrentUserId());
	}
}
