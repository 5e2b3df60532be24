package OAuth.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/**
 * Runs the app as it runs itself: activities started with the intents their callers send, views
 * clicked, against the stand-in server on the port that serverurl names (fresh for each class).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String SERVER = "http://127.0.0.1:" + StubServer.PORT + "/";
	static StubServer server;
	/** Set while the app runs on its UI thread here: starting, a click, or what was posted to it. */
	static boolean onUi;
	/** The longest that the UI thread was kept busy at once. */
	static long longestUiMillis;

	static {
		// As Android's StrictMode does, a connection that the app opens on its UI thread fails.
		ProxySelector proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (onUi && Looper.getMainLooper().isCurrentThread()) {
					throw new IllegalStateException("network on the UI thread: " + uri);
				}
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(StubServer.PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static <T> T ui(Supplier<T> work) {
		long begin = System.currentTimeMillis();
		onUi = true;
		try {
			return work.get();
		} finally {
			onUi = false;
			longestUiMillis = Math.max(longestUiMillis, System.currentTimeMillis() - begin);
		}
	}

	/** Runs what was posted to the UI thread. */
	static void idle() {
		ui(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return null;
		});
	}

	static CommonData app() {
		return (CommonData) RuntimeEnvironment.getApplication();
	}

	/** As after the splash and a sign-in: a token, and the user ("" for anonymous). */
	static void session(String oeid) {
		app().setToken();
		app().setUserId(oeid);
	}

	static <T extends Activity> T start(Class<T> cls, Object... extras) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				bundle.putInt((String) extras[i], (Integer) extras[i + 1]);
			} else {
				bundle.putString((String) extras[i], (String) extras[i + 1]);
			}
		}
		return start(new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(bundle), cls);
	}

	static <T extends Activity> T start(Intent intent, Class<T> cls) {
		return ui(() -> Robolectric.buildActivity(cls, intent).setup().get());
	}

	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the progress bar that the activity's task shows while it works. */
	static void waitLoaded(Activity activity) throws InterruptedException {
		waitUntil(() -> activity.findViewById(R.id.pbar).getVisibility() == View.GONE);
	}

	static Intent waitStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	static Intent waitStarted(Activity activity, Class<?> expected) throws InterruptedException {
		Intent next = waitStarted(activity);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	static String waitDialog() throws InterruptedException {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		ui(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	static void click(Activity activity, int id) {
		ui(() -> activity.findViewById(id).performClick());
	}

	/** The rows a list shows, footers left out. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Asks the stand-in server directly, with a token of its own. */
	static String ask(String pathAndQuery) throws Exception {
		return read(SERVER + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "token=" + token());
	}

	/** A token of the stand-in server's own, for asking it directly. */
	static String token() throws Exception {
		return read(SERVER + "token").replaceAll(".*<token>(.*)</token>.*", "$1");
	}

	static void addReply(String topicid, String text, String oeid) throws Exception {
		ask("addreply?topicid=" + topicid + "&oeid=" + oeid + "&comment=" + URLEncoder.encode(text, "UTF-8"));
	}

	static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
