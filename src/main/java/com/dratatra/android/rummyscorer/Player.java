/*
 * Holds one player's names, shuffler flag, ids and a Scores object whose total is the player's
 * score. samePlayer matches on first and last name only, and equal also requires the same total
 * score.
 */
package com.dratatra.android.rummyscorer;

public class Player {
	private String mFirstName = "";
	private String mLastName = "";
	/**
	 * 1 marks the shuffler and 0 anyone else; Players looks for the value 1.
	 */
	private int mShuffler = 0;
	private long mId;
	private long mMatchId = 0;
	private Scores mScores = new Scores();

	public Player() {}

	public Player(long id, String firstname, String lastname, int s) {
		mFirstName = firstname;
		mLastName = lastname;
		mId = id;
		mShuffler = s;
	}

	public Player(long id, String firstname, String lastname, int s, long mid) {
		mFirstName = firstname;
		mLastName = lastname;
		mId = id;
		mShuffler = s;
		mMatchId = mid;
	}

	public int shuffler() {
		return mShuffler;
	}

	public long id() {
		return mId;
	}

	public long matchId() {
		return mMatchId;
	}

	public void setMatchId(long mid) {
		mMatchId = mid;
	}

	public void loadScores(Scores s) {
		mScores = s;
	}

	public String firstName() {
		return mFirstName;
	}

	public String lastName() {
		return mLastName;
	}

	public Scores scores() {
		return mScores;
	}

	public int score() {
		return mScores.score();
	}

	/**
	 * Joined with a single space, the same form that Players.player(String) matches against.
	 */
	public String name() {
		return mFirstName + " " + mLastName;
	}

    public boolean samePlayer(Player p) {
    	return (
		    (mFirstName.equals(p.mFirstName)) &&
		    (mLastName.equals(p.mLastName))
		);
    }

    public boolean sameScore(Player p) {
    	return (score() == p.score());
    }

    public boolean equal(Player p) {
    	return (
		    samePlayer(p) &&
		    sameScore(p)
		);
    }
}
