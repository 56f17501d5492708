/*
 * Robolectric tests for the player-related items of the main screen's menus: new game, add player,
 * remove player, the shuffler toggle from a long press, and reset. Each test sets up players and
 * scores directly through RS, drives the screen's views, and then checks the main screen's rows,
 * the shuffler, row colours, the undo history and, for removal, the database.
 */
package com.dratatra.android.rummyscorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayersMenuTest {

	/**
	 * Types text into the EditText with the given id on the given screen.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void newGameOfPlayersEnteredOneByOneReplacesOlderMatch() {
		RS app = Screens.app();
		app.addScore(app.addPlayer("Old", "Timer", 1), 50);
		// An empty undo step gives the history something to undo, so the test can see that the new
		// game clears it.
		app.undoRedo().add(new Scores());
		MainActivity main = Screens.start();

		NewGameActivity game = Screens.menu(main, R.id.main_menu_new_button, NewGameActivity.class);
		type(game, R.id.player_first_name_edit, "Ann");
		type(game, R.id.player_last_name_edit, "Lee");
		game.findViewById(R.id.player_add_button).performClick();
		// Bob has no last name, so his row reads "Bob  0" with two spaces.
		type(game, R.id.player_first_name_edit, "Bob");
		((CheckBox) game.findViewById(R.id.player_shuffle_checkbox)).setChecked(true);
		game.findViewById(R.id.player_add_button).performClick();
		// Once Bob is added as shuffler the box is disabled, so a new game gets a single shuffler;
		// Cy's tick afterwards does not make Cy the shuffler.
		assertFalse(game.findViewById(R.id.player_shuffle_checkbox).isEnabled());
		type(game, R.id.player_first_name_edit, "Cy");
		((CheckBox) game.findViewById(R.id.player_shuffle_checkbox)).setChecked(true);
		game.findViewById(R.id.player_add_button).performClick();
		// blank fields: Done adds nobody more
		game.findViewById(R.id.player_done_button).performClick();
		Screens.back(main, game);

		// Old Timer and his score are gone, so the new game replaced the old match.
		assertEquals(Arrays.asList("Ann Lee 0", "Bob  0", "Cy  0"), Screens.rows(main));
		assertEquals("Bob", app.getShuffler().firstName());
		assertEquals(Screens.color(R.color.other_player), Screens.rowColor(main, 2));
		assertFalse(app.undoRedo().hasUndo());
	}

	@Test
	public void addedPlayerJoinsAtHighestScoreAndTakesTheShuffle() {
		RS app = Screens.app();
		app.addScore(app.addPlayer("Ann", "Lee", 1), 40);
		app.addScore(app.addPlayer("Bob", "Ray", 0), 120);
		app.addScore(app.addPlayer("Cy", "Doe", 0), 310);
		MainActivity main = Screens.start();

		AddPlayerActivity add = Screens.menu(main, R.id.main_menu_add_player_button, AddPlayerActivity.class);
		add.findViewById(R.id.add_player_done_button).performClick();
		// With a blank first name, Done leaves the screen open.
		assertFalse("a blank first name closed the screen", add.isFinishing());
		type(add, R.id.add_player_first_name_edit, "Dan");
		((CheckBox) add.findViewById(R.id.add_player_shuffle_checkbox)).setChecked(true);
		add.findViewById(R.id.add_player_done_button).performClick();
		assertTrue(add.isFinishing());
		Screens.back(main, add);

		// Dan starts at 120, Bob's total, not Cy's 310.
		assertEquals(Arrays.asList("Ann Lee 40", "Bob Ray 120", "Cy Doe 310", "Dan  120"), Screens.rows(main));
		assertEquals("Dan", app.getShuffler().firstName());
		// Ann's row loses the shuffler colour because Dan took the shuffle.
		assertEquals(Screens.color(R.color.other_player), Screens.rowColor(main, 0));
	}

	@Test
	public void removedPlayerLosesScores() {
		RS app = Screens.app();
		app.addScore(app.addPlayer("Ann", "Lee", 0), 40);
		Player bob = app.addPlayer("Bob", "Ray", 0);
		app.addScore(bob, 70);
		MainActivity main = Screens.start();

		RemovePlayerActivity remove = Screens.menu(main, R.id.main_menu_remove_player_button, RemovePlayerActivity.class);
		ListView list = (ListView) remove.findViewById(R.id.remove_player_view);
		// Clicking row 1 removes Bob; the database is then checked to show that his scores and his
		// record are gone, not only his row.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Screens.back(main, remove);

		assertEquals(Arrays.asList("Ann Lee 40"), Screens.rows(main));
		RSDataSource data = new RSDataSource(app);
		data.open();
		assertEquals(0, data.getScores(bob).size());
		assertNull(data.getPlayer("Bob", "Ray"));
	}

	/** Long-presses a row and picks the one item of its menu, returning that item's title. */
	private static String longPressAndPick(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.name_score_list);
		// The looper is idled once so the menu dialog shows, and again after the click so its
		// handler has run.
		main.openContextMenu(list.getChildAt(position));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		String title = items.getAdapter().getItem(0).toString();
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return title;
	}

	@Test
	public void shufflerSetAndResetFromLongPressMenu() {
		RS app = Screens.app();
		app.addPlayer("Ann", "Lee", 1);
		app.addPlayer("Bob", "Ray", 0);
		MainActivity main = Screens.start();

		// For a player who is not the shuffler the item reads set; setting Bob takes the shuffle
		// from Ann, whose row goes back to the ordinary colour.
		assertEquals(main.getString(R.string.set_shuffler), longPressAndPick(main, 1));
		assertEquals("Bob", app.getShuffler().firstName());
		assertEquals(Screens.color(R.color.shuffler_player), Screens.rowColor(main, 1));
		assertEquals(Screens.color(R.color.other_player), Screens.rowColor(main, 0));

		// Picking the same row again shows reset and leaves the match with no shuffler.
		assertEquals(main.getString(R.string.reset_shuffler), longPressAndPick(main, 1));
		assertEquals(null, app.getShuffler());
	}

	@Test
	public void resetKeepsPlayersWithNoScoresAndNothingToUndo() {
		RS app = Screens.app();
		Player ann = app.addPlayer("Ann", "Lee", 0);
		app.addScore(ann, 40);
		app.undoRedo().add(new Scores());
		MainActivity main = Screens.start();

		shadowOf(main).clickMenuItem(R.id.main_menu_reset_button);

		// Reset keeps Ann with a total of 0 and empties the undo history.
		assertEquals(Arrays.asList("Ann Lee 0"), Screens.rows(main));
		assertFalse(app.undoRedo().hasUndo());
	}
}
