package com.dratatra.android.rummyscorer;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Application-wide holder of the players, the data source, undo/redo state and preferences;
 * activities reach it through getApplication() and cast it to RS.
 */
public class RS extends Application {
	private Players mPlayers;
	private RSDataSource mDataSource;
	private boolean mDirty;
	private UndoRedoScore mUndoRedo;
	private SharedPreferences mPreferences;

	public RS() {
		mPlayers = new Players();
		mDataSource = null;
		// Starts dirty, and nothing shown here ever clears the flag.
		mDirty = true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Created only after the preferences exist, because the undo/redo object receives this
		// application.
		mUndoRedo = new UndoRedoScore(this);
	}
	
	/**
	 * Returns whether the application is dirty (true)
	 * @return
	 */
	public boolean isDirty() {
		return mDirty;
	}

	/**
	 * Loads players and their scores from the database
	 */
	public void load() {
		// The data source is opened once, on the first load, and is reused afterwards; the other
		// database methods need load() to have run first.
		if (mDataSource == null) {
			mDataSource = new RSDataSource(this);
			mDataSource.open();
		}
		// Replaces the whole in-memory player list, so any Player references held from before are
		// no longer in the list.
		mPlayers = mDataSource.getPlayers();
		mDataSource.loadScores(mPlayers);
	}
	
	/**
	 * Resets everything (players, scores) and starts fresh
	 */
	public void resetMatch() {
		// Calls the data source directly, so it needs load() to have opened it already.
		mDataSource.reset();
		load();
	}
	
	/**
	 * Resets the scores for existing players
	 * Retains the players
	 */
	public void resetScores() {
		mDataSource.resetScores();
		mDirty = true;
		load();
	}
	
	/**
	 * Returns the players for the game
	 * @return
	 */
	public Players players() {
		return mPlayers;
	}
	
	/**
	 * Returns the undo/redo object which contains
	 * the functions for doing this
	 * @return
	 */
	public UndoRedoScore undoRedo() {
		return mUndoRedo;
	}
		
	/**
	 * Returns the current shuffler (or null)
	 * @return
	 */
	public Player getShuffler() {
		return mPlayers.getShuffler();
	}
	
	/**
	 * Resets the shuffler in the database and goes back to the 
	 * default shuffling rules
	 * @param p
	 */
	public void resetShuffler(Player p) {
		if (null != p) {
			mDataSource.resetShuffler(p);
			load();
		}
	}
	
	/**
	 * Sets the shuffler as a particular player
	 * @param p
	 */
	public void setShuffler(Player p) {
		if (null != p) {
			mDataSource.setShuffler(p);
			load();
		}
	}

	/**
	 * Sets the shuffler as the previous shuffler
	 * based on the score
	 * @return
	 */
	public Player previousShuffler() {
		// Uses the maximum match score preference to choose the player; when null comes back,
		// nothing is written.
		Player prevShuffler = mPlayers.previousShuffler(getMaxMatchScore());
		if (null != prevShuffler) {
			mDataSource.setShuffler(prevShuffler);
			load();
		}
		return prevShuffler;
	}
	
	/**
	 * Sets the shuffler as the next shuffler based on scores
	 * @return
	 */
	public Player nextShuffler() {
		Player nextShuffler = mPlayers.nextShuffler(getMaxMatchScore());
		if (null != nextShuffler) {
			mDataSource.setShuffler(nextShuffler);
			load();
		}
		return nextShuffler;
	}
	
	/**
	 * Removes a player and their scores
	 * @param p
	 */
	public void removePlayer(Player p) {
		mDataSource.removePlayer(p);
		load();
	}
	
	/**
	 * Adds a player to the current match.
	 * 
	 * The new player is added at the end of the existing players for the
	 * current match.
	 * If a shuffler is indicated and there is an existing shuffler,
	 * resets the existing shuffler.
	 * @param fn
	 * @param ln
	 * @param shuffler
	 * @return
	 */
	public Player addPlayer(String fn, String ln, int shuffler) {
		
		// Only a value of exactly 1 clears the current shuffler first, so at most one player stays
		// marked as shuffler.
		if (1 == shuffler) {
			Player p = getShuffler();
			if (null != p) {
				// Make any existing shuffler not a shuffler
				resetShuffler(p);
			}
		}
		
		mDirty = true;
		// The new row is appended to the in-memory list without a reload, which keeps the order
		// used by the list positions.
		Player p = mDataSource.addPlayer(fn, ln, shuffler);
		mPlayers.add(p);
		return p;
	}
	
	public class PlayerDetail {
		public String mFirstName;
		public String mLastName;
		public int mShuffler;
		
		public PlayerDetail() {
			mShuffler = 0;
		}
		
		public void set(String f, String l, int sh) {
			mFirstName = f;
			mLastName = l;
			mShuffler = sh;
		}
	};
	
	/**
	 * Adds players from the list (transaction)
	 * @param ps
	 * @throws Exception
	 */
	void addPlayers(ArrayList<PlayerDetail> ps) throws Exception {
		try {
			// Every addPlayer call runs inside one transaction, so a failure rolls back all the
			// inserts. The in-memory list still keeps the players added before the failure.
			mDataSource.beginTransaction();
		
			for (int i = 0; i < ps.size(); ++i) {
				PlayerDetail ap = ps.get(i);
				addPlayer(ap.mFirstName, ap.mLastName, ap.mShuffler);
			}
			mDataSource.setTransactionSuccessful();
		} catch(Exception e) {
			mDataSource.endTransaction();
			throw e;
		}
		// On success, endTransaction commits because setTransactionSuccessful was called before
		// it.
		mDataSource.endTransaction();
	}
	
	/**
	 * Adds a score to the database
	 * @param p
	 * @param score
	 * @return
	 */
	public Score addScore(Player p, int score) {
		mDirty = true;
		return mDataSource.addScore(p, score);
	}
	
	public void addScore(Score s) {
		mDirty = true;
		mDataSource.addScore(s);
	}

	public void removeScore(Score s) {
		mDataSource.removeScore(s);
		mDirty = true;
	}
	
	public void addScores(Scores s) throws Exception {
		try {
			mDataSource.beginTransaction();
			for (int i = 0; i < s.size(); ++i) {
				addScore(s.get(i));
			}
			mDataSource.setTransactionSuccessful();
			// Reloads while still inside the transaction so the in-memory players match the rows
			// just written.
			load();
		} catch (Exception e) {
			mDataSource.endTransaction();
			throw e;
		}
		mDataSource.endTransaction();
	}
	
	public void removeScores(Scores s) throws Exception {
		try {
			mDataSource.beginTransaction();
			for (int i = 0; i < s.size(); ++i) {
				removeScore(s.get(i));
			}
			mDataSource.setTransactionSuccessful();
			load();
		} catch (Exception e) {
			mDataSource.endTransaction();
			throw e;
		}
		mDataSource.endTransaction();
	}

	public class PlayerScore {
		public Player mPlayer;
		public int mScore;
		public void set(Player p, int s) {
			mPlayer = p;
			mScore = s;
		}
	}

	/**
	 * Adds scores for the players to the database
	 * @param ps
	 * @throws Exception 
	 */
	public Scores addScores(ArrayList<PlayerScore> ps) throws Exception {
		Scores scores = new Scores();
		try {
			mDataSource.beginTransaction();
		
			for (int i = 0; i < ps.size(); ++i) {
				PlayerScore ap = ps.get(i);
				scores.add(addScore(ap.mPlayer, ap.mScore));
			}
			mDataSource.setTransactionSuccessful();
		} catch(Exception e) {
			mDataSource.endTransaction();
			throw e;
		}
		// The returned Score objects carry the ids given to the new rows, for example for a later
		// removeScores.
		mDirty = true;
		mDataSource.endTransaction();
		return scores;
	}
	
	public int getMaxScore() {
		return mPlayers.getMaxScore(getMaxMatchScore());
	}
	
	public int getMinScore() {
		return mPlayers.getMinScore();
	}
	
	public boolean inAGame() {
		return mPlayers.inAGame();
	}
	
	public int getMaxMatchScore() { return getIntValue("maximum_match_score", 300); }
	public int getMinMatchScore() { return getIntValue("minimum_match_score", 100); }
	public int getMaxJoiningScore() { return getIntValue("max_joining_score", 275); }
	public int getMaxGameScore() { return getIntValue("maximum_game_score", 100); }
	public int getMinGameScore() { return getIntValue("minimum_game_score", 2); }
	public int getWinnerScore() { return getIntValue("winners_score", 0); }
	public int getScootingScore() { return getIntValue("scooting_score", 25); }
	public int getCardHandCount() { return getIntValue("hand_card_count", 13); }
	
	/**
	 * Gets the end-points value of the card
	 * @param card
	 * @return
	 */
	public int getCardScore(String card) throws Exception {
		int cardScore;
		
		if (card.equals("A"))
			cardScore = getCardAScore();
		else if (card.equals("J"))
			cardScore = getCardJScore();
		else if (card.equals("Q"))
			cardScore = getCardQScore();
		else if (card.equals("K"))
			cardScore = getCardKScore();
		else {
			// Any other rank is read as a number, so "7" scores 7. Text that is not a number
			// throws NumberFormatException to the caller.
			try {
				cardScore = Integer.parseInt(card);
			} catch (Exception e) {
				throw e;
			}
		}

		return cardScore;
	}
	
	public int getCardJScore() { return getIntValue("card_J_score", 10); }
	public int getCardQScore() { return getIntValue("card_Q_score", 10); }
	public int getCardKScore() { return getIntValue("card_K_score", 10); }
	public int getCardAScore() { return getIntValue("card_A_score", 10); }
	
	private int getIntValue(String key, int defaultValue) {
		// The default is passed as a string because preference screens store these values as text.
		String defStr = Integer.valueOf(defaultValue).toString();
		String value = mPreferences.getString(key, defStr);
		int intVal;
		try {
			// A missing key gives back the default string. A value that does not parse, such as an
			// empty string, also falls back to defaultValue.
			intVal = Integer.valueOf(value);
		} catch (Exception e) {
			intVal = defaultValue;
		}
		return intVal;
	}

	public String getMailHost() { return mPreferences.getString("mail_host", ""); }
	public String getMailUser() { return mPreferences.getString("mail_user", ""); }
	public String getMailPassword() { return mPreferences.getString("mail_password", ""); }
	public Integer getMailPort() { return getIntValue("mail_port", 465);}
}
