/*
 * Tests for score entry: a round entered on AddScoreActivity, undo and redo from the main menu, a
 * hand entered card by card on ScoreCardActivity, refused scores, how Players moves the shuffle,
 * and reading card ranks. Screen tests drive the views and hand results back by hand with
 * Robolectric's shadows. The shuffle tests instead build Players in memory with one score per
 * player and call its methods directly.
 */
package com.dratatra.android.rummyscorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoundsTest {

	/**
	 * A choice of 0 keeps the selected radio button and a null score leaves the field as it is;
	 * Next is pressed either way.
	 */
	private static void enter(AddScoreActivity screen, int choice, String score) {
		if (choice != 0)
			screen.findViewById(choice).performClick();
		if (score != null)
			((EditText) screen.findViewById(R.id.add_score_score_text)).setText(score);
		screen.findViewById(R.id.add_score_next_button).performClick();
	}

	private static String name(Activity screen) {
		return ((TextView) screen.findViewById(R.id.add_score_name_text)).getText().toString();
	}

	/**
	 * Refused scores are reported in an alert dialog; this returns the message of the latest one.
	 */
	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Building the menu fresh and calling onPrepareOptionsMenu gives undo and redo the enabled
	 * state the user would see now.
	 */
	private static RoboMenu menu(MainActivity main) {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void roundIsSavedShufflerMovesAndUndoRedoTakeItBackAndAgain() {
		RS app = Screens.app();
		// At 310, Dan is left out of the round: the names run Ann, Bob, Cy, and his total stays
		// 310.
		app.addScore(app.addPlayer("Dan", "Out", 0), 310);
		app.addPlayer("Ann", "Lee", 1);
		app.addPlayer("Bob", "Ray", 0);
		app.addPlayer("Cy", "Doe", 0);
		MainActivity main = Screens.start();
		assertFalse(menu(main).findItem(R.id.main_menu_undo__button).isEnabled());

		AddScoreActivity round = Screens.menu(main, R.id.main_menu_add_score__button, AddScoreActivity.class);
		assertEquals("Ann Lee", name(round));
		enter(round, R.id.add_score_played, "30");
		// Scooted with no typed score enters the scooting score, 25, as Bob's row later shows.
		enter(round, R.id.add_score_scooted, null);
		assertEquals("Cy Doe", name(round));
		// The last player in the round has won preselected, so Next with no input gives Cy 0 and
		// closes the round with RESULT_OK.
		assertTrue("the last player in is the winner", ((RadioButton) round.findViewById(R.id.add_score_won)).isChecked());
		enter(round, 0, null);
		assertEquals(Activity.RESULT_OK, shadowOf(round).getResultCode());
		Screens.back(main, round);

		assertEquals(Arrays.asList("Dan Out 310", "Ann Lee 30", "Bob Ray 25", "Cy Doe 0"), Screens.rows(main));
		// The shuffle passes from Ann to Bob after the round.
		assertEquals("Bob", app.getShuffler().firstName());
		assertTrue(menu(main).findItem(R.id.main_menu_undo__button).isEnabled());
		assertFalse(menu(main).findItem(R.id.main_menu_redo__button).isEnabled());

		// Undo takes back the whole round, all three scores and the shuffle; redo restores both.
		shadowOf(main).clickMenuItem(R.id.main_menu_undo__button);
		assertEquals(Arrays.asList("Dan Out 310", "Ann Lee 0", "Bob Ray 0", "Cy Doe 0"), Screens.rows(main));
		assertEquals("Ann", app.getShuffler().firstName());
		assertTrue(menu(main).findItem(R.id.main_menu_redo__button).isEnabled());

		shadowOf(main).clickMenuItem(R.id.main_menu_redo__button);
		assertEquals(Arrays.asList("Dan Out 310", "Ann Lee 30", "Bob Ray 25", "Cy Doe 0"), Screens.rows(main));
		assertEquals("Bob", app.getShuffler().firstName());
	}

	@Test
	public void handEnteredCardByCardComesBackAsItsTotal() {
		RS app = Screens.app();
		app.addPlayer("Ann", "Lee", 1);
		app.addPlayer("Bob", "Ray", 0);
		AddScoreActivity round = Robolectric.buildActivity(AddScoreActivity.class).setup().get();

		round.findViewById(R.id.add_score_enter_cards_button).performClick();
		// Enter cards starts ScoreCardActivity for a result; the test builds that screen from the
		// same intent and hands its result back through receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(round).getNextStartedActivityForResult();
		ScoreCardActivity cards = Robolectric.buildActivity(ScoreCardActivity.class, request.intent).setup().get();
		assertEquals("Ann Lee", cards.getTitle());
		cards.findViewById(R.id.score_card_A_text).performClick();
		cards.findViewById(R.id.score_card_5_text).performClick();
		cards.findViewById(R.id.score_card_K_text).performClick();
		// Ace and King count 10 each and 5 counts 5, shown as the sum 10 + 5 + 10 = 25.
		assertEquals("10 + 5 + 10 = 25", ((TextView) cards.findViewById(R.id.score_card_total_text)).getText().toString());
		cards.findViewById(R.id.score_card_done_button).performClick();
		shadowOf(round).receiveResult(request.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
		assertEquals("25", ((EditText) round.findViewById(R.id.add_score_score_text)).getText().toString());

		ScoreCardActivity full = Robolectric.buildActivity(ScoreCardActivity.class, request.intent).setup().get();
		// After the thirteenth card the screen finishes by itself and returns 26, which is 13 × 2,
		// under the "result" key.
		for (int i = 0; i < 13; i++)
			full.findViewById(R.id.score_card_2_text).performClick();
		assertTrue(full.isFinishing());
		assertEquals("26", shadowOf(full).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void refusedScoresGiveTheirMessageAndSaveNothing() {
		RS app = Screens.app();
		app.addPlayer("Ann", "Lee", 1);
		app.addPlayer("Bob", "Ray", 0);
		app.addPlayer("Cy", "Doe", 0);
		AddScoreActivity round = Robolectric.buildActivity(AddScoreActivity.class).setup().get();

		enter(round, 0, "");
		assertEquals("Enter a valid score", message());
		enter(round, 0, "150");
		// 150 falls outside 2 to 100 and is refused, and the round stays on Ann.
		assertEquals("Score should in between 2 and 100", message());
		assertEquals("Ann Lee", name(round));

		// a typed winner score is the win, so a second winner is refused
		enter(round, 0, "0");
		assertEquals("Bob Ray", name(round));
		enter(round, R.id.add_score_won, null);
		assertEquals("Cannot add two players as winners", message());
		assertEquals("Bob Ray", name(round));
		// Reloading shows that Ann has no stored score: her accepted 0 belongs to a round that was
		// never finished, so nothing was saved.
		app.load();
		assertEquals(0, app.players().get(0).scores().size());
	}

	/**
	 * Player i gets id i, the name "P" + i, one score of the given value, and the shuffler flag
	 * only when i equals shuffler.
	 */
	private static Players players(int shuffler, int... scores) {
		ArrayList<Player> list = new ArrayList<Player>();
		for (int i = 0; i < scores.length; i++) {
			Player p = new Player(i, "P" + i, "", i == shuffler ? 1 : 0);
			Scores s = new Scores();
			s.add(new Score(i, scores[i], i));
			p.loadScores(s);
			list.add(p);
		}
		Players players = new Players();
		players.load(list);
		return players;
	}

	@Test
	public void shufflerWrapsRoundAndSkipsPlayersOut() {
		Players last = players(3, 300, 10, 20, 30);
		// From the last player the shuffle wraps to index 0, whose 300 puts him out, so it goes to
		// index 1; going backwards from index 0, it wraps to index 3 at 300 and stops at index 2.
		assertSame(last.get(1), last.nextShuffler(300));
		Players first = players(1, 10, 40, 20, 300);
		assertSame(first.get(0), first.previousShuffler(300));
		Players second = players(0, 10, 40, 20, 300);
		assertSame(second.get(2), second.previousShuffler(300));
	}

	@Test
	public void cardScoreReadsRanksAndRefusesOtherText() throws Exception {
		RS app = Screens.app();
		// Digits count as their value and Q as 10, while text that is not a rank throws
		// NumberFormatException.
		assertEquals(7, app.getCardScore("7"));
		assertEquals(10, app.getCardScore("Q"));
		try {
			app.getCardScore("Z");
			fail("Z is no card");
		} catch (NumberFormatException e) {
		}
	}
}
