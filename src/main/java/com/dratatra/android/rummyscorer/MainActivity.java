/*
 * The main screen lists every player with a running total, colouring the shuffler's row and the
 * rows of players whose score has reached the match maximum. Its options menu starts the round,
 * player, file, mail and settings screens, and undo, redo and reset act in place. Screens started
 * for a result report back through onActivityResult, which clears the undo history after a new
 * game or writes or reads a match file after the choosers. The list is rebuilt from the
 * application's players in onResume and after every change made here, so it always shows the
 * current players.
 */
package com.dratatra.android.rummyscorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The main screen: each player with the total score, the shuffler and the players out told apart
 * by colour; its options menu starts the other screens.
 */
public class MainActivity extends Activity {
	/**
	 * Request codes tell onActivityResult which screen returned; only new game, save and open get
	 * extra handling, and the others just refresh the list.
	 */
	private static final int NewGameReqCode = 1;
	private static final int AddPlayerReqCode = 2;
	private static final int RemovePlayerReqCode = 3;
	private static final int AddScoreReqCode = 4;
	private static final int SaveReqCode = 5;
	private static final int OpenReqCode = 6;

	/**
	 * Application object that holds the players, the undo/redo history and the settings that every
	 * handler here reads and changes.
	 */
	private RS mApp;
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mApp = (RS) getApplication();
		mList = (ListView) findViewById(R.id.name_score_list);
		// Registering the list makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(mList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume picks up changes that other screens made while this one was hidden.
		refresh();
	}

	/**
	 * Fills the list from the players; the shuffler's row and the rows of the players out of the
	 * match get their own colour.
	 */
	private void refresh() {
		// getView assumes that row i of getData() is players.get(i), since it takes the colour
		// from that player.
		final Players players = mApp.players();
		mList.setAdapter(new SimpleAdapter(this, players.getData(), R.layout.list_player,
				new String[] {"name", "score"}, new int[] {R.id.name_list, R.id.score_list}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				Player p = players.get(position);
				int color = R.color.other_player;
				// The shuffler check comes first, so a shuffler keeps the shuffler colour even at
				// or above the maximum; a score equal to the maximum already counts as out.
				if (p.shuffler() == 1)
					color = R.color.shuffler_player;
				else if (p.score() >= mApp.getMaxMatchScore())
					color = R.color.out_player;
				// Rows can be recycled through convertView, so every call sets a colour to replace
				// the one the row had before.
				row.setBackgroundColor(getResources().getColor(color));
				return row;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.main_menu_add_score__button, 0, R.string.add_score);
		menu.add(0, R.id.main_menu_undo__button, 0, R.string.undo_score);
		menu.add(0, R.id.main_menu_redo__button, 0, R.string.redo_score);
		menu.add(0, R.id.main_menu_new_button, 0, R.string.new_game);
		menu.add(0, R.id.main_menu_add_player_button, 0, R.string.add_player);
		menu.add(0, R.id.main_menu_remove_player_button, 0, R.string.remove_player);
		menu.add(0, R.id.main_menu_reset_button, 0, R.string.reset_score);
		menu.add(0, R.id.main_menu_save_button, 0, R.string.save);
		menu.add(0, R.id.main_menu_open_button, 0, R.string.open);
		menu.add(0, R.id.main_menu_send_button, 0, R.string.send);
		menu.add(0, R.id.main_menu_preference_button, 0, R.string.preference);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs before the menu is shown, so undo and redo are enabled only when the history
		// has a step in that direction.
		menu.findItem(R.id.main_menu_undo__button).setEnabled(mApp.undoRedo().hasUndo());
		menu.findItem(R.id.main_menu_redo__button).setEnabled(mApp.undoRedo().hasRedo());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.main_menu_add_score__button:
			startActivityForResult(new Intent(this, AddScoreActivity.class), AddScoreReqCode);
			return true;
		case R.id.main_menu_undo__button:
		case R.id.main_menu_redo__button:
			// A failing undo or redo shows its message as a toast, and the list is refreshed
			// anyway.
			try {
				if (item.getItemId() == R.id.main_menu_undo__button)
					mApp.undoRedo().undo();
				else
					mApp.undoRedo().redo();
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
			refresh();
			return true;
		case R.id.main_menu_new_button:
			startActivityForResult(new Intent(this, NewGameActivity.class), NewGameReqCode);
			return true;
		case R.id.main_menu_add_player_button:
			startActivityForResult(new Intent(this, AddPlayerActivity.class), AddPlayerReqCode);
			return true;
		case R.id.main_menu_remove_player_button:
			startActivityForResult(new Intent(this, RemovePlayerActivity.class), RemovePlayerReqCode);
			return true;
		case R.id.main_menu_reset_button:
			// Reset also empties the undo history, so undo cannot bring back rounds from before
			// the reset.
			mApp.resetScores();
			mApp.undoRedo().clear();
			refresh();
			return true;
		case R.id.main_menu_save_button:
			startActivityForResult(new Intent(this, FileChooserSaveDialog.class), SaveReqCode);
			return true;
		case R.id.main_menu_open_button:
			startActivityForResult(new Intent(this, FileChooserOpenDialog.class), OpenReqCode);
			return true;
		case R.id.main_menu_send_button:
			// Mail and settings return nothing to handle here; onResume refreshes the list when
			// they close.
			startActivity(new Intent(this, EmailSender.class));
			return true;
		case R.id.main_menu_preference_button:
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The position from the long-pressed row indexes the players directly; one item is added
		// with the same id either way, titled to set or reset depending on the player's flag.
		Player p = mApp.players().get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		menu.add(0, R.id.reset_shuffler, 0, p.shuffler() == 1 ? R.string.reset_shuffler : R.string.set_shuffler);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.reset_shuffler)
			return super.onContextItemSelected(item);
		Player p = mApp.players().get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		// The one item toggles: it resets a shuffler and makes any other player the shuffler.
		if (p.shuffler() == 1)
			mApp.resetShuffler(p);
		else
			mApp.setShuffler(p);
		refresh();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled screen changes nothing here; onResume has already refreshed the list.
		if (resultCode != RESULT_OK)
			return;
		// After a new game the history is cleared so undo cannot reach into the old match.
		if (requestCode == NewGameReqCode)
			mApp.undoRedo().clear();
		else if (requestCode == SaveReqCode)
			save(data.getStringExtra(FileChooserDialog.FileKey));
		else if (requestCode == OpenReqCode)
			open(data.getStringExtra(FileChooserDialog.FileKey));
		refresh();
	}

	/**
	 * Writes the match as Players.toXML() to the chosen path.
	 */
	private void save(String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				// The bytes are written as UTF-8, the stream is closed in finally even when the
				// write fails, and the toast appears only after success.
				out.write(mApp.players().toXML().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			Toast.makeText(getApplicationContext(), "Saved " + path, Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			showFailure(ex);
		}
	}

	/**
	 * Replaces the match with the one in a file written by save(); the file is read whole first,
	 * so one that cannot be read leaves the match as it was.
	 */
	private void open(String path) {
		try {
			// The whole file is parsed and every player and score is collected before the match is
			// touched, so a parse error or a non-numeric attribute throws before resetMatch runs.
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(path)).getElementsByTagName("player");
			ArrayList<RS.PlayerDetail> players = new ArrayList<RS.PlayerDetail>();
			ArrayList<ArrayList<Integer>> scores = new ArrayList<ArrayList<Integer>>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				RS.PlayerDetail pd = mApp.new PlayerDetail();
				pd.set(e.getAttribute("firstname"), e.getAttribute("lastname"), Integer.parseInt(e.getAttribute("shuffler")));
				players.add(pd);
				ArrayList<Integer> playerScores = new ArrayList<Integer>();
				// This searches every descendant of the player element, so scores are read in
				// document order.
				NodeList scoreNodes = e.getElementsByTagName("score");
				for (int j = 0; j < scoreNodes.getLength(); j++)
					playerScores.add(Integer.parseInt(scoreNodes.item(j).getTextContent().trim()));
				scores.add(playerScores);
			}

			// The old match is dropped only now; each player is then found again by first and last
			// name so its scores can be replayed in file order.
			mApp.resetMatch();
			mApp.addPlayers(players);
			for (int i = 0; i < players.size(); i++) {
				Player p = mApp.players().player(players.get(i).mFirstName, players.get(i).mLastName);
				for (Integer score : scores.get(i))
					mApp.addScore(p, score);
			}
			// Replayed scores are not kept as undo steps, so undo cannot take apart the opened
			// match.
			mApp.undoRedo().clear();
		} catch (Exception ex) {
			showFailure(ex);
		}
	}

	/**
	 * Falls back to "Failed" when the exception has no message or an empty one, and uses a long
	 * toast.
	 */
	private void showFailure(Exception ex) {
		String msg = ex.getMessage();
		if (msg == null || msg.length() <= 0)
			msg = "Failed";
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
}
