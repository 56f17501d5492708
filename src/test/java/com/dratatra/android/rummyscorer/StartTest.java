/*
 * Checks what the launch path from the splash to the main screen shows: players saved before
 * launch are listed in order with their row colours, pressing back on the splash starts no main
 * screen, and a database file already at version 7 leads to an empty list.
 */
package com.dratatra.android.rummyscorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void savedMatchIsListedWithShufflerAndOutPlayers() {
		RS app = Screens.app();
		app.addScore(app.addPlayer("Ann", "Lee", 0), 40);
		app.addPlayer("Bob", "Ray", 1);
		// Rows are expected in insertion order; Bob's third addPlayer argument of 1 gives his row
		// the shuffler colour, and Cy's 310 gives his row the out colour, while Ann's 40 leaves
		// hers plain.
		app.addScore(app.addPlayer("Cy", "Doe", 0), 310);

		MainActivity main = Screens.start();

		assertEquals(Arrays.asList("Ann Lee 40", "Bob Ray 0", "Cy Doe 310"), Screens.rows(main));
		assertEquals(Screens.color(R.color.other_player), Screens.rowColor(main, 0));
		assertEquals(Screens.color(R.color.shuffler_player), Screens.rowColor(main, 1));
		assertEquals(Screens.color(R.color.out_player), Screens.rowColor(main, 2));
	}

	@Test
	public void backDuringSplashStartsNoMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onBackPressed();
		// Idles the looper for up to 1.5 seconds while watching for any started intent; null means
		// the splash never moved on.
		assertNull(Screens.nextStarted(splash, 1500));
	}

	@Test
	public void databaseOfNewerVersionStartsEmptyMatch() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("rummyscorer.db"), null);
		db.execSQL("create table player (_id integer primary key, first_name text)");
		db.execSQL("insert into player (first_name) values ('Old')");
		db.setVersion(7);
		db.close();

		assertEquals(0, Screens.rows(Screens.start()).size());
	}
}
