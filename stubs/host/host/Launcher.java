/*
 * Runs activities under Robolectric: start builds the launcher activity, nextStarted waits for the
 * intent it starts, launch opens that activity, and describe lists the visible texts.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the device that hosts the app (Robolectric is the host here): starts an activity
 * the way a launcher does, follows the screens it starts, and describes what a screen shows.
 */
public class Launcher {

	/** Creates, starts and resumes the activity for the intent, as the system would. */
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Waits up to timeoutMs, running the main looper, for the activity to start another one. */
	public static Intent nextStarted(Activity from, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Intent next = Shadows.shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Launches the app's launcher activity and follows it to the screen it routes to. */
	public static Activity start(Class<? extends Activity> launcher) throws Exception {
		Activity splash = Robolectric.buildActivity(launcher).setup().get();
		Intent next = nextStarted(splash, 20000);
		// Robolectric only records started intents instead of starting them, so the next screen is
		// built here.
		return next == null ? splash : launch(next);
	}

	/** The screen's class and the texts of its visible views, one a line. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("  ").append(view.getClass().getSimpleName()).append(": ")
					.append(((TextView) view).getText().toString().trim()).append("\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
