/*
 * The start: runs the app in its host here, Robolectric, against the stand-in server. It starts
 * StubServer, launches the manifest's launcher activity the way the launcher does, lets its token
 * fetch finish, then opens the screen it went on to and prints what that screen shows.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		StubServer server = StubServer.start(StubServer.PORT);
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity first = Robolectric.buildActivity(
					(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
			System.out.println("started " + first.getLocalClassName() + " in " + app.getClass().getSimpleName());
			Intent next = null;
			for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(first).getNextStartedActivity();
			}
			if (next == null) {
				throw new AssertionError(first.getLocalClassName() + " opened no screen");
			}
			Activity screen = Robolectric.buildActivity(
					(Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
			System.out.println("screen: " + screen.getLocalClassName() + " \"" + screen.getTitle() + "\"");
			print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().length() > 0 ? "\"" + tv.getText() + "\"" : "hint \"" + tv.getHint() + "\"";
			System.out.println(indent + view.getClass().getSimpleName() + " " + text);
		} else if (view instanceof ImageView) {
			System.out.println(indent + "ImageView " + (((ImageView) view).getDrawable() != null || view.getBackground() != null ? "[picture]" : "[empty]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
