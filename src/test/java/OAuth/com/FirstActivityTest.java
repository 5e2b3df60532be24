/*
 * Covers the splash screen's three outcomes. It fetches a token and moves on to login, shows a
 * retry dialog when the server is down, or tells the user to check the network when offline.
 */
package OAuth.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

public class FirstActivityTest extends AppTestBase {
	@Test
	public void fetchesTokenThenOpensLogin() throws Exception {
		// The UI-busy record is reset so that only this start is measured.
		longestUiMillis = 0;
		FirstActivity first = start(FirstActivity.class);
		waitStarted(first, LoginActivity.class);
		// A UI thread held for under 4000 ms shows that the splash delay and the token fetch ran
		// off the UI thread.
		assertTrue("the splash's wait held the UI thread", longestUiMillis < 4000);
		assertTrue(first.isFinishing());
		assertFalse(app().getToken().isEmpty());
	}

	@Test
	public void serverDownAsksToRetry() throws Exception {
		server.stop();
		try {
			FirstActivity first = start(FirstActivity.class);
			assertEquals("未能链接服务器，请重试！", waitDialog());
			assertFalse(first.isFinishing());
		} finally {
			// The server is restarted in finally on the same port, so later tests in this class
			// still have it.
			server = StubServer.start(StubServer.PORT);
		}
	}

	@Test
	public void offlineAsksToCheckTheNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		FirstActivity first = start(FirstActivity.class);
		assertEquals("请检查网络是否正常！", waitDialog());
		confirmDialog();
		assertTrue(first.isFinishing());
		// Offline, no token is requested, so it stays "".
		assertEquals("", app().getToken());
	}
}
