/*
 * Lets the user total a hand's end points by tapping card labels; each tap looks up the card's
 * value through RS.getCardScore, appends it to a running list and shows the sum. The total goes
 * back to the caller as a string extra named result, either when Done is pressed or once the tap
 * count reaches the configured hand size, with RESULT_CANCELED if the user leaves another way.
 */
package com.dratatra.android.rummyscorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class ScoreCardActivity extends Activity {
	private RS mApp;
	/**
	 * Values of the tapped cards in tap order, used only to build the displayed sum.
	 */
	ArrayList<Integer> mCards;
	TextView mTotalTV;
	Integer mCurrentCardCount = 0;
	Integer mCurrentCardScore = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_cards);
		
		mApp = (RS) getApplication();

		mCurrentCardScore = 0;
		mCurrentCardCount = 0;
		mCards = new ArrayList<Integer>();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String player = extras.getString("player");
			if (player != null) {
				setTitle(player);
			}
		}
		
		int cardids[] = {R.id.score_card_A_text, R.id.score_card_2_text, R.id.score_card_3_text, R.id.score_card_4_text, 
						R.id.score_card_5_text, R.id.score_card_6_text, R.id.score_card_7_text, R.id.score_card_8_text, 
						R.id.score_card_8_text, R.id.score_card_9_text, R.id.score_card_10_text, R.id.score_card_J_text,
						R.id.score_card_Q_text, R.id.score_card_K_text};
		
		for (int i = 0; i < cardids.length; ++i) {
			TextView tv = (TextView)findViewById(cardids[i]);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addACard((TextView)v);
				}
			});
		}
		
		mTotalTV = (TextView)findViewById(R.id.score_card_total_text);
		
		Button doneButton = (Button)findViewById(R.id.score_card_done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDone();
			}
		});
		
		// Default result, so backing out without Done or a full hand reports a cancel.
		setResult(RESULT_CANCELED);
	}
	
	public void onDone() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", mCurrentCardScore.toString());
		setResult(RESULT_OK, returnIntent);
		onBackPressed();
	}
	
	public void addACard(TextView tv) {
		try {
			Animation animation = AnimationUtils.loadAnimation(
					ScoreCardActivity.this, R.anim.text_pressed);
			animation.reset();
			tv.clearAnimation();
			tv.startAnimation(animation);
			// The label text picks the value: A, J, Q and K come from preferences and other labels
			// parse as numbers; a label that fails to parse throws before anything is added, so
			// the tap only animates.
			Integer cardscore = mApp.getCardScore(tv.getText().toString());

			mCards.add(cardscore);
			
			mCurrentCardScore += cardscore;
			++mCurrentCardCount;

			// A full hand returns the total right away
			if (mCurrentCardCount >= mApp.getCardHandCount()) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", mCurrentCardScore.toString());
				setResult(RESULT_OK, returnIntent);
				onBackPressed();
			}
			
			setTotal();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Builds text such as 10 + 10 + 3 = 23 for taps on 10, K and 3 with the default K value, or 0
	 * = 0 before any tap.
	 */
	void setTotal() {
		String scores;
		if (mCards.size() == 0) {
			scores = new String("0");
		} else {
			scores = new String();
			for (int i = 0; i < mCards.size(); ++i) {
				if (i == mCards.size() - 1)
					scores = scores.concat(mCards.get(i).toString());
				else
					scores = scores.concat(mCards.get(i).toString() + " + ");
			}
		}
		scores = scores.concat(" = " + mCurrentCardScore.toString());
		mTotalTV.setText(scores);
	}
}
