/*
 * Keeps a player's Score objects in a list and sums their points into a total.
 */
package com.dratatra.android.rummyscorer;

import java.util.ArrayList;
import java.util.Iterator;

public class Scores implements Iterable<Score>{
	private ArrayList<Score> mScores;
	
	public Scores() {
		mScores = new ArrayList<Score>();
	}

	/**
	 * Stores the given list itself, so later changes to that list show here.
	 */
	public void load(ArrayList<Score> s) {
		mScores = s;
	}
	
	public void add(Score s) {
		mScores.add(s);
	}
	
	public Score get(int i) {
		return mScores.get(i);
	}
	public int size() {
		return mScores.size();
	}
	
	public int score() {
		int s = 0;
		for (Score sc : mScores) {
			s += sc.score();
		}
		return s;
	}

	@Override
	public Iterator<Score> iterator() {
		return mScores.iterator();
	}
	
	/**
	 * Concatenates one score element per entry with no enclosing element; an empty list gives an
	 * empty string.
	 */
	String toXML() {
		String xmlStr = new String();
		for (Score s : mScores) {
			xmlStr += "<score>" + s.score() + "</score>";
		}
		return xmlStr;
	}	
}
