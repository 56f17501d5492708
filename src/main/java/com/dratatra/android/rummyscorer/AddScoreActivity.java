/*
 * Walks through the players one at a time to record one round's scores, then commits them
 * together. onCreate calls load, which shows the first player. Each Next press runs goNext, which
 * validates the entry, buffers it in mPlayerScore and calls goNextPlayer; goNextPlayer skips
 * players already at or above the match limit. When the player list runs out, saveScores commits
 * the buffer as one undoable step, advances the shuffler and the screen closes. mIndex and
 * mWonPlayerSet carry the current position and the single-winner rule across presses.
 */
package com.dratatra.android.rummyscorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AddScoreActivity extends Activity {
	private TextView mNameText;
	private EditText mScoreEdit;
	private Button mAddButton;
	private Button mEnterCardButton;
	
	private RadioButton mScootedRB; 
	private RadioButton mWonRB;
	private RadioButton mPlayedRB; 
	
	/**
	 * onActivityResult matches this request code to recognise the result of the card-entry screen.
	 */
	private static final int ScoreCardReqCode = 0;
	
	/**
	 * Position in the application's player list of the player currently shown.
	 */
	private int mIndex = 0;
	/**
	 * Set once a buffered score was entered as a win. It blocks a second winner and stops the last
	 * player from being forced to win.
	 */
	private boolean mWonPlayerSet = false;
	private UndoRedoScore mUndoRedo;
	
	//--------------------------------------------
	//  application data
	private RS mApp;
	
	/**
	 * Scores buffered for this round. Nothing reaches the application until saveScores runs.
	 */
	private ArrayList<RS.PlayerScore> mPlayerScore = new ArrayList<RS.PlayerScore>();
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) 
    { 
		super.onCreate(savedInstanceState); 
        setContentView(R.layout.add_score); 
        
        mPlayerScore.clear();
        
        mApp = (RS) getApplication();
        mUndoRedo = mApp.undoRedo();
        
        mNameText = (TextView) findViewById(R.id.add_score_name_text);
        mScoreEdit = (EditText) findViewById(R.id.add_score_score_text);
        mScootedRB = (RadioButton) findViewById(R.id.add_score_scooted);
        mWonRB = (RadioButton) findViewById(R.id.add_score_won);
        mPlayedRB = (RadioButton) findViewById(R.id.add_score_played);
        // Played is the default mode, with free score entry and card entry enabled.
        mPlayedRB.setChecked(true);
        
        mScootedRB.setOnClickListener(new View.OnClickListener() { 
        	public void onClick(View v) { 
        		scooted();
        	} 
        });
        
        mWonRB.setOnClickListener(new View.OnClickListener() { 
        	public void onClick(View v) { 
        		won();
        	} 
        });

        mPlayedRB.setOnClickListener(new View.OnClickListener() { 
        	public void onClick(View v) { 
        		played();
        	} 
        });

        mAddButton = (Button) findViewById(R.id.add_score_next_button);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	goNext();
            }
        });
        
        mEnterCardButton = (Button) findViewById(R.id.add_score_enter_cards_button);
        mEnterCardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	scoreFromCards();
            }
        });

        load();
	}	
	
	//------------------------------------------------------------------------
	// separate activity to enter the score by entering each card value
	//------------------------------------------------------------------------
	private void scoreFromCards() {
		// Card entry is offered only in Played mode, since Scooted and Won use fixed scores.
		if (mPlayedRB.isChecked()) {
			Intent i = new Intent(this, ScoreCardActivity.class);
			String player = mNameText.getText().toString();
			i.putExtra("player", player);
			// The card screen gets the shown name under "player" and returns the total under
			// "result", which onActivityResult copies into the score box.
			startActivityForResult(i, ScoreCardReqCode);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// if complete score comes back populate this score
		if (requestCode == ScoreCardReqCode && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String result = data.getStringExtra("result");
				mScoreEdit.setText(result);
			}
		}
	}
	
	//------------------------------------------------------------------------
	// UI state
	//------------------------------------------------------------------------
	private void scooted() {
		mScoreEdit.setEnabled(true);
		// The box is filled with the fixed scooting score and then disabled so the value can't be
		// edited.
		mScoreEdit.setText(Integer.valueOf(mApp.getScootingScore()).toString());
		mScoreEdit.setEnabled(false);
		mEnterCardButton.setEnabled(false);
	}
	
	private void won() {
		mScoreEdit.setEnabled(true);
		mScoreEdit.setText(Integer.valueOf(mApp.getWinnerScore()).toString());
		mScoreEdit.setEnabled(false);
		mEnterCardButton.setEnabled(false);
	}
	
	private void played() {
		mEnterCardButton.setEnabled(true);
		mScoreEdit.setEnabled(true);
	}
	
	private void defaultState() {
		mPlayedRB.setChecked(true);
		mScoreEdit.setEnabled(true);
		mEnterCardButton.setEnabled(true);
	}
	
	/**
	 * Used only for the last player when nobody has won yet. It locks all three options on Won
	 * with the winner score, so each saved round has a winner.
	 */
	private void setWinner() {
		mWonRB.setChecked(true);		
		mPlayedRB.setEnabled(false);
		mWonRB.setEnabled(false);
		mScootedRB.setEnabled(false);
		mScoreEdit.setText(Integer.valueOf(mApp.getWinnerScore()).toString());
		mScoreEdit.setEnabled(false);
		mEnterCardButton.setEnabled(false);
	}

	//------------------------------------------------------------------------
	// application and UI interaction
	//------------------------------------------------------------------------
	private void load() {
		mIndex = 0;
		Player player = mApp.players().get(mIndex);
		if (player != null) {
			mNameText.setText(player.name());
			mScoreEdit.setText("");
			// When the first player is also the last, the forced winner and the "Done" label apply
			// at once.
			if (mIndex + 1 == mApp.players().size()) {
				if (mWonPlayerSet == false) {
					setWinner();
				}
				mAddButton.setText("Done");
			}
			
			// this player is already at and above max match score, go to next player
			if (player.score() >= mApp.getMaxMatchScore()) {
				goNextPlayer();
			}
		}
		else {
			onBackPressed();
		}
	}
	
	private void addScore(Player p, int score) {
		RS.PlayerScore ps = mApp.new PlayerScore();
		ps.mPlayer = p;
		ps.mScore = score;
		
		mPlayerScore.add(ps);
	}
	
	private void saveScores() {
		try {
			// A round with fewer than two buffered scores is not saved, and the caller receives
			// RESULT_CANCELED.
			if (mPlayerScore.size() > 1) {
				// The result of addScores goes to the undo/redo history, so the whole round can be
				// undone as one step.
				mUndoRedo.add(mApp.addScores(mPlayerScore));
				mApp.nextShuffler();
				setResult(Activity.RESULT_OK);
			}
			else {
				setResult(Activity.RESULT_CANCELED);
			}
			
			mPlayerScore.clear();
		}
		catch (Exception ex) {
			Toast toast = Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT);
			toast.show();
			setResult(Activity.RESULT_CANCELED);
		}
	}
		
	private void goNextPlayer() {
		boolean finished = false;
		// The mode resets to Played before the next player is shown, so the previous player's Won
		// or Scooted choice doesn't carry over.
		defaultState();
		
		while (finished == false) {
			mIndex++;
			Player player = mApp.players().get(mIndex);
			// The loop treats a null from players().get as the end of the list. At that point the
			// buffer is saved and the screen closes.
			if (player != null) {
				// Players at or above the match limit are passed over and get no score this round.
				if (player.score() < mApp.getMaxMatchScore()) {
					finished = true;
					mNameText.setText(player.name());
					mScoreEdit.setText("");
					if (mIndex + 1 == mApp.players().size()) {
						if (mWonPlayerSet == false) {
							setWinner();
						}
						
						mAddButton.setText("Done");
					}
				}
			}
			else {
				finished = true;
				// this is the end of the list save the score!!!
				saveScores();
				
				onBackPressed();
			}
		}
		
	}
	
	private void goNext() {
		try {
			String scoreStr = mScoreEdit.getText().toString().trim();
			
			if (scoreStr.length() == 0) {
				new MessageBox(this, "Enter a valid score", null, null).show();
				defaultState();
				return;
			}
				
			// A non-numeric entry throws NumberFormatException here. It is caught below and shown
			// as a toast.
			Integer score = Integer.parseInt(scoreStr); 
			Player player = mApp.players().get(mIndex);
			
			// Typing the winner score in Played or Scooted mode switches the entry to Won
			// automatically.
			if (score == mApp.getWinnerScore() && mWonRB.isChecked() == false) {
				mWonRB.setChecked(true);
				won();
			}
	
			// Won entries skip the range check. Other scores must lie within the minimum and
			// maximum game score, both ends included.
			if (mWonRB.isChecked() == false && (score < mApp.getMinGameScore() || score > mApp.getMaxGameScore())) {
				new MessageBox(this, "Score should in between " + mApp.getMinGameScore() + " and " + mApp.getMaxGameScore(), null, null).show();
				defaultState();
				return;
			}
			
			// only one player can be set to winner
			if (mWonPlayerSet == true && mWonRB.isChecked() == true) {
				new MessageBox(this, "Cannot add two players as winners", null, null).show();
				defaultState();
				return;
			}
	
			if (mWonRB.isChecked())mWonPlayerSet = true;
			
			addScore(player, score);
			
			goNextPlayer();
		}
		catch (Exception ex) {
			Toast toast = Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
