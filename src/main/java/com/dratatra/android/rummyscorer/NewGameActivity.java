/*
 * Collects the players for a new match one at a time and, on Done, replaces the application's
 * current match with them. Add commits the entered names to a local list and clears the fields.
 * Done commits whatever is still entered, then resets the match and adds every collected player in
 * entry order. Only the first player added with the shuffler box checked is marked as shuffler,
 * after which the box is disabled.
 */
package com.dratatra.android.rummyscorer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.ArrayList;

public class NewGameActivity extends Activity {

	private RS mApp;
	private EditText mFirstNameEdit;
	private EditText mLastNameEdit;
	private CheckBox mShufflerCheck;
	private ArrayList<RS.PlayerDetail> mPlayers = new ArrayList<RS.PlayerDetail>();
	private boolean mShufflerSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_game);

		mApp = ((RS) getApplication());

		mFirstNameEdit = (EditText) this.findViewById(R.id.player_first_name_edit);
		mLastNameEdit = (EditText) this.findViewById(R.id.player_last_name_edit);
		mShufflerCheck = (CheckBox) this.findViewById(R.id.player_shuffle_checkbox);
		mShufflerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					mShufflerCheck.setText("I am shuffler");
				else
					mShufflerCheck.setText("Make me shuffler");
			}
		});
		// Sets the initial label here because the listener only fires on later changes.
		if (mShufflerCheck.isChecked())
			mShufflerCheck.setText("I am shuffler");
		else
			mShufflerCheck.setText("Make me shuffler");

		Button add = (Button) this.findViewById(R.id.player_add_button);
		add.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPlayer();
			}
		});

		Button done = (Button) this.findViewById(R.id.player_done_button);
		done.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// addPlayer always returns true, so Done always saves, even when no name is
				// pending.
				if (addPlayer()) {
					savePlayers();
					setResult(RESULT_OK);
					onBackPressed();
				}
			}
		});

		// Default result, so leaving by back without pressing Done reports cancellation.
		setResult(RESULT_CANCELED);
		mShufflerSelected = false;

		mPlayers.clear();
	}
	
	void savePlayers() {
		mApp.resetMatch();
		for (int i=0; i<mPlayers.size(); i++) {
			mApp.addPlayer(mPlayers.get(i).mFirstName, mPlayers.get(i).mLastName, mPlayers.get(i).mShuffler);
		}
	}
	
	private boolean addPlayer() {
		String fn = mFirstNameEdit.getText().toString().trim();
		// An empty first name adds nothing but still counts as success, so Done with blank fields
		// saves only the players already added.
		if (fn.length() == 0)
			return true;
		String ln = mLastNameEdit.getText().toString().trim();
		int sh = 0;
		// sh is 1 for the shuffler and 0 otherwise, the value Players.getShuffler tests for.
		if (!mShufflerSelected && mShufflerCheck.isChecked()) {
			sh = 1;
			mShufflerSelected = true;
		}
		RS.PlayerDetail pd = mApp.new PlayerDetail();
		pd.set(fn, ln, sh);
		mPlayers.add(pd);
		mFirstNameEdit.setText("");
		mLastNameEdit.setText("");
		mShufflerCheck.setChecked(false);
		if (mShufflerSelected)
			mShufflerCheck.setEnabled(false);
		
		return true;
	}
}
