/*
 * Drives the login screen. Known credentials open the seven-row menu as user 1001, while a wrong
 * password or an empty field shows a dialog and starts nothing. The other buttons open the
 * anonymous menu or the ask screen, and back asks to quit.
 */
package OAuth.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class LoginActivityTest extends AppTestBase {
	/**
	 * The click only starts the work, so callers must wait for a dialog or a started intent.
	 */
	private LoginActivity login(String username, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.etUserName, username);
		type(login, R.id.etPassword, password);
		click(login, R.id.btnLogin);
		return login;
	}

	@Test
	public void knownUserOpensTheFullMenu() throws Exception {
		LoginActivity login = login("zhangsan", "123456");
		// The next screen is recorded but not run, so the index is started from the intent that
		// login sent.
		IndexActivity index = start(waitStarted(login, IndexActivity.class), IndexActivity.class);
		assertEquals("1001", app().getCurrentUserId());
		assertEquals(7, rows((ListView) index.findViewById(R.id.lvMenu)));
		// The password must not appear in any request line the server logged.
		assertFalse(server.accessLog.toString().contains("123456"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = login("zhangsan", "654321");
		assertEquals("用户名或密码错误！", waitDialog());
		// A failed login leaves the user id at "0" and hides the progress bar again.
		assertEquals("0", app().getCurrentUserId());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(View.GONE, login.findViewById(R.id.pbarLogin).getVisibility());
	}

	@Test
	public void emptyFieldAsksNothingOfTheServer() throws Exception {
		LoginActivity login = login("zhangsan", "");
		assertEquals("用户名或密码不能为空！", waitDialog());
		// An empty field is refused before any request, so no token is fetched.
		assertEquals("", app().getToken());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void buttonsOpenTheMenuAndTheAskScreenAndBackAsksToQuit() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btnView);
		IndexActivity index = start(waitStarted(login, IndexActivity.class), IndexActivity.class);
		// The view button opens the anonymous four-row menu.
		assertEquals(4, rows((ListView) index.findViewById(R.id.lvMenu)));
		click(login, R.id.btnAskGov);
		waitStarted(login, AskGovActivity.class);
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗?", waitDialog());
	}
}
