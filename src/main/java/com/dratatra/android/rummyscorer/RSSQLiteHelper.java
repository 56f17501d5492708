/*
 * Defines the two-table schema for players and scores and creates it through SQLiteOpenHelper when
 * the database file is first opened. Any change of DatabaseVersion, in either direction, drops
 * both tables and recreates them empty, so stored players and scores are lost. The column arrays
 * fix the order in which RSDataSource reads cursor columns by position.
 */
package com.dratatra.android.rummyscorer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RSSQLiteHelper extends SQLiteOpenHelper {
	// Database
	private static final String DatabaseName = "rummyscorer.db";
	/**
	 * Raising this number triggers onUpgrade, which discards all existing rows.
	 */
	private static final int DatabaseVersion = 6;
	public static final String TablePlayer = "player";
	public static final String TableScore = "score";
	public static final String ColumnMatch = "match";
	public static final String ColumnId = "_id";
	public static final String ColumnFirstName = "first_name";
	public static final String ColumnLastName = "last_name";
	public static final String ColumnShuffler = "shuffler";
	public static final String ColumnScore = "score";
	public static final String ColumnPlayer = "player";

	/**
	 * Order matters: RSDataSource.cursorToPlayer and cursorToScore read columns by index in these
	 * positions.
	 */
	public static final String[] PlayerAllColumns = { ColumnId, ColumnFirstName, ColumnLastName, ColumnShuffler, ColumnMatch };
	public static final String[] ScoreAllColumns = { ColumnId, ColumnScore, ColumnPlayer };

	private static final String TableCreatePlayer =
			"create table " + TablePlayer
			+ "(" + ColumnId + " integer primary key autoincrement"
			+ ", " + ColumnFirstName + " text not null"
			+ ", " + ColumnLastName + " text"
			+ ", " + ColumnShuffler + " integer default 0"
			+ ", " + ColumnMatch + " integer default 0"
			+ ");";

	/**
	 * The player column holds a player row id with no foreign key, so deleting a player leaves its
	 * score rows unless they are deleted separately.
	 */
	private static final String TableCreateScore =
			"create table " + TableScore
			+ "(" + ColumnId + " integer primary key autoincrement"
			+ ", " + ColumnScore + " integer not null"
			+ ", " + ColumnPlayer + " integer "
			+ ");";


	public RSSQLiteHelper(Context context) {
		super(context, DatabaseName, null, DatabaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createAllTables(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAllTables(db);
		createAllTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAllTables(db);
		createAllTables(db);
	}

	private void createAllTables(SQLiteDatabase db) {
		db.execSQL(TableCreatePlayer);
		db.execSQL(TableCreateScore);
	}

	private void dropAllTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TablePlayer);
		db.execSQL("DROP TABLE IF EXISTS " + TableScore);
	}
}
