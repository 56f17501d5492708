package com.dratatra.android.rummyscorer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a user does: the launcher's splash, the main screen and the screens its menu
 * starts.
 */
final class Screens {
	private Screens() {}

	/**
	 * Robolectric gives each test one application, so players added through this instance are the
	 * ones the activities read.
	 */
	static RS app() {
		RS app = (RS) RuntimeEnvironment.getApplication();
		app.load();
		return app;
	}

	/** Launches SplashActivity and follows its intent to the main screen. */
	static MainActivity start() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash's intent is only recorded, not delivered, so the main screen is built here
		// from it; the wait is 10 s of wall time.
		Intent next = nextStarted(splash, 10000);
		assertNotNull("the splash started no main screen", next);
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** The intent that the activity started next, waited for up to the given time. */
	static Intent nextStarted(Activity activity, long millis) {
		// With millis of zero or less the loop never runs and the result is null.
		long end = System.currentTimeMillis() + millis;
		ShadowActivity shadow = shadowOf(activity);
		while (System.currentTimeMillis() < end) {
			// Idling the main looper runs tasks the activity posted, which may be what starts the
			// next screen.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadow.peekNextStartedActivity();
			if (next != null)
				return shadow.getNextStartedActivity();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The caught exception clears the interrupt flag; waiting stops and the result is
				// null, as on timeout.
				break;
			}
		}
		return null;
	}

	/** Picks a main-screen menu item and builds the screen that it starts. */
	static <T extends Activity> T menu(MainActivity main, int itemId, Class<T> screen) {
		shadowOf(main).clickMenuItem(itemId);
		// Peeked, not taken, so the intent stays queued for back().
		Intent next = shadowOf(main).peekNextStartedActivity();
		assertNotNull("the menu item started no screen", next);
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Hands a finished screen's result back to the main screen, which comes back to the front. */
	static void back(MainActivity main, Activity screen) {
		// Reads the request that menu() left queued; it must have been started for a result, or
		// this is null.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each row of the main screen as "name score". */
	static List<String> rows(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.name_score_list);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView builds a fresh row for every position, including rows scrolled
			// out of view.
			android.view.View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.name_list)).getText() + " "
					+ ((TextView) row.findViewById(R.id.score_list)).getText());
		}
		return rows;
	}

	/** The colour of a main-screen row. */
	static int rowColor(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.name_score_list);
		// Throws ClassCastException if the row's background is not a plain colour.
		return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
	}

	static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}
}
