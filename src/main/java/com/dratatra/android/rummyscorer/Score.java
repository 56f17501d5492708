/*
 * Holds one score row: its database id, its points and the id of the player it belongs to.
 */
package com.dratatra.android.rummyscorer;

public class Score {
	
	private long mId;
	private Integer mScore;
	private long mPlayerId;
	
	public Score(long id, int score, long playerid) {
		mId = id;
		mScore = score;
		mPlayerId = playerid;
	}
	
	public long id() { return mId; }
	public Integer score() { return mScore; }
	public long playerid() { return mPlayerId; }
}
