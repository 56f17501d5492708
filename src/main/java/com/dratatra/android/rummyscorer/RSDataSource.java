/*
 * Wraps the app's SQLite database for players and scores: RS opens it once through open(), then
 * calls these methods to insert, update, delete and read rows, and to bracket batches in a
 * transaction. Inserts read the new row back, so callers receive a Player or Score holding its
 * database id and column defaults. Score rows link to players only through the player column, so
 * removing a player deletes its scores explicitly first. open() must run before any other call,
 * since every method uses the handle it sets.
 */
package com.dratatra.android.rummyscorer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class RSDataSource {
	private SQLiteDatabase mDataBase;
	private RSSQLiteHelper mDBHelper;

	public RSDataSource(Context context) {
		mDBHelper = new RSSQLiteHelper(context);
	}

	/**
	 * Sets the handle that all other methods use; getWritableDatabase may create or upgrade the
	 * schema through RSSQLiteHelper.
	 */
	public void open() throws SQLException {
		mDataBase = mDBHelper.getWritableDatabase();
	}

	public void close() {
		mDBHelper.close();
	}
	
	/**
	 * Callers pair this with endTransaction, calling setTransactionSuccessful first when the batch
	 * should be kept; RS.addPlayers and RS.addScores follow that order.
	 */
	public void beginTransaction() {
		mDataBase.beginTransaction();
	}
	
	public void endTransaction() {
		mDataBase.endTransaction();
	}
	
	public void setTransactionSuccessful() {
		mDataBase.setTransactionSuccessful();
	}

	public Player addPlayer(String fn, String ln, int sh) {
		ContentValues values = new ContentValues();
		values.put(RSSQLiteHelper.ColumnFirstName, fn);
		values.put(RSSQLiteHelper.ColumnLastName, ln);
		values.put(RSSQLiteHelper.ColumnShuffler, sh);
		long insertId = mDataBase.insert(RSSQLiteHelper.TablePlayer, null, values);
		// Reads the new row back by its generated id, so the returned Player carries that id and
		// the database default for the match column.
		Cursor cursor = mDataBase.query(RSSQLiteHelper.TablePlayer, RSSQLiteHelper.PlayerAllColumns, RSSQLiteHelper.ColumnId + " = " + insertId, null, null,null, null);
		cursor.moveToFirst();
		Player p = cursorToPlayer(cursor);
		cursor.close();
		return p;
	}
	
	/**
	 * Makes a player as the shuffler and
	 * turns off any existing players
	 * @param p
	 */
	void setShuffler(Player p) {
		ContentValues args;
		
		// Turn off any existing shuffler
		args = new ContentValues();
		args.put(RSSQLiteHelper.ColumnShuffler, 0);
		// A null where clause updates every row, so after the next update only this player is
		// marked; doing the two updates in the other order would clear the new shuffler.
		mDataBase.update(RSSQLiteHelper.TablePlayer, args, null, null);
		
		// Set this as the shuffler;
		String strFilter = RSSQLiteHelper.ColumnId + " = " + p.id();
		args = new ContentValues();
		args.put(RSSQLiteHelper.ColumnShuffler, 1);
		mDataBase.update(RSSQLiteHelper.TablePlayer, args, strFilter, null);
	}
	
	/**
	 * Turns off a player as the shuffler
	 * @param p
	 */
	public void resetShuffler(Player p) {
		ContentValues args;
		String strFilter = RSSQLiteHelper.ColumnId + " = " + p.id();
		args = new ContentValues();
		args.put(RSSQLiteHelper.ColumnShuffler, 0);
		mDataBase.update(RSSQLiteHelper.TablePlayer, args, strFilter, null);
	}

	/**
	 * Resets the score of the player
	 * @param p
	 */
	void resetScores(Player p) {
		String whereClause = RSSQLiteHelper.ColumnPlayer + " = ?";
		String[] whereArgs = new String[] {Long.valueOf(p.id()).toString()};
		mDataBase.delete(RSSQLiteHelper.TableScore, whereClause, whereArgs);
	}
	
	void removePlayer(Player p) {
		removePlayer(p, RSSQLiteHelper.TablePlayer, RSSQLiteHelper.TableScore);
	}
	
	/**
	 * Scores go first because the score table has no link that would remove them along with the
	 * player row.
	 */
	void removePlayer(Player p, String playerTable, String scoreTable) {
		removeScore(p, scoreTable);
		String whereClause = RSSQLiteHelper.ColumnId + " = ?";
		String[] whereArgs = new String[] {Long.valueOf(p.id()).toString()};
		mDataBase.delete(playerTable, whereClause, whereArgs);
	}
	
	void removeScore(Score s) {
		removeScore(s, RSSQLiteHelper.TableScore);
	}
	
	void removeScore(Player p, String table) {
		String whereClause = RSSQLiteHelper.ColumnPlayer + " = ?";
		String[] whereArgs = new String[] {Long.valueOf(p.id()).toString()};
		mDataBase.delete(table, whereClause, whereArgs);
	}

	void removeScore(Score s, String table) {
		String whereClause = RSSQLiteHelper.ColumnId + " = ?";
		String[] whereArgs = new String[] {Long.valueOf(s.id()).toString()};
		mDataBase.delete(table, whereClause, whereArgs);
	}

	/**
	 * Resets all player scores
	 */
	void resetScores() {
		mDataBase.delete(RSSQLiteHelper.TableScore, null, null);
	}
	
	/**
	 * Resets all the players and their scores
	 */
	void reset() {
		mDataBase.delete(RSSQLiteHelper.TablePlayer, null, null);
		mDataBase.delete(RSSQLiteHelper.TableScore, null, null);
	}
	
	/**
	 * Inserts with the score's own id rather than a generated one, so a Score obtained earlier
	 * goes back into the table with its id, points and player unchanged.
	 */
	void addScore(Score s) {
		ContentValues values = new ContentValues();
		values.put(RSSQLiteHelper.ColumnId, s.id());
		values.put(RSSQLiteHelper.ColumnScore, s.score());
		values.put(RSSQLiteHelper.ColumnPlayer, s.playerid());
		mDataBase.insert(RSSQLiteHelper.TableScore, null, values);
	}
	
	Score addScore(Player p, int score) {
		return addScore(p, score, RSSQLiteHelper.TableScore);
	}
	
	Score addScore(Player p, int score, String table) {
		ContentValues values = new ContentValues();
		values.put(RSSQLiteHelper.ColumnScore, score);
		values.put(RSSQLiteHelper.ColumnPlayer, p.id());
		long insertId = mDataBase.insert(table, null, values);
		Cursor cursor = mDataBase.query(table, RSSQLiteHelper.ScoreAllColumns,
				RSSQLiteHelper.ColumnId + " = " + insertId, null, null,
				null, null);
		cursor.moveToFirst();
		Score s = cursorToScore(cursor);
		cursor.close();
		// Refreshes the player's in-memory scores so totals read from p include the row just
		// added.
		p.loadScores(getScores(p));
		return s;
	}
	
	/**
	 * Column positions follow PlayerAllColumns: id, first name, last name, shuffler, match.
	 */
	Player cursorToPlayer(Cursor cursor) {
		return new Player(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getLong(4));
	}
	
	/**
	 * Positions follow ScoreAllColumns: id, score, player id.
	 */
	Score cursorToScore(Cursor cursor) {
		return new Score(cursor.getLong(0), cursor.getInt(1), cursor.getLong(2));
	}
	
	Scores getScores(Player p) {
		return getScores(p, RSSQLiteHelper.TableScore);
	}

	Scores getScores(Player p, String table) {
		Scores scores = new Scores();
		
		String whereClause = RSSQLiteHelper.ColumnPlayer + " = ?"; 
		String whereArgs [] = new String[] {Long.valueOf(p.id()).toString()};
		
		Cursor cursor = mDataBase.query(table, RSSQLiteHelper.ScoreAllColumns, whereClause, whereArgs, null, null, null);

		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty Scores is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Score s = cursorToScore(cursor);
			scores.add(s);
			cursor.moveToNext();
		}
		cursor.close();
		return scores;
	}
	
	public Player getPlayer(String fn, String ln) {

		String whereClause;
		String[] whereArgs;
		// An empty last name matches on first name only; the first matching row is used, and null
		// is returned when none matches.
		if (ln.length() != 0) {
			whereClause = RSSQLiteHelper.ColumnFirstName + " = ?" + " AND " + RSSQLiteHelper.ColumnLastName + " = ?";
			whereArgs = new String[] {fn, ln};
		} else {
			whereClause = RSSQLiteHelper.ColumnFirstName + " = ?";
			whereArgs = new String[] {fn};
		}

		Cursor cursor = mDataBase.query(RSSQLiteHelper.TablePlayer, RSSQLiteHelper.PlayerAllColumns, whereClause, whereArgs, null,null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		Player p = cursorToPlayer(cursor);
		p.loadScores(getScores(p));
		cursor.close();
		return p;
	}
	
	public void loadScores(Players ps) {
		loadScores(ps, RSSQLiteHelper.TableScore);
	}
	
	/**
	 * Hands each player the rows whose player column matches its id; a player with no rows gets an
	 * empty Scores.
	 */
	private void loadScores(Players ps, String table) {
		for (Player p : ps) {
			p.loadScores(getScores(p, table));
		}
	}

	/**
	 * Returns players in the order the query yields them, without scores; RS.load follows this
	 * with loadScores.
	 */
	public Players getPlayers() {
		Players players = new Players();
		Cursor cursor = mDataBase.query(RSSQLiteHelper.TablePlayer, RSSQLiteHelper.PlayerAllColumns, null,null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Player p = cursorToPlayer(cursor);
			players.add(p);
			cursor.moveToNext();
		}
		cursor.close();
		return players;
	}
}
