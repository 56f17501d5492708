package com.dratatra.android.rummyscorer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start: launches the app in Robolectric as a phone would (SplashActivity, then the main
 * screen it starts) and prints each row that the main screen shows. The README's start command
 * runs it; the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		MainActivity main = Screens.start();
		List<String> rows = Screens.rows(main);
		System.out.println("== " + main.getTitle() + ": " + rows.size() + " players ==");
		for (int i = 0; i < rows.size(); i++) {
			int color = Screens.rowColor(main, i);
			// Only the shuffler and out colours get a mark; a row in any other colour prints
			// without one.
			String mark = color == Screens.color(R.color.shuffler_player) ? "  (shuffler)"
					: color == Screens.color(R.color.out_player) ? "  (out)" : "";
			System.out.println(rows.get(i) + mark);
		}
	}
}
