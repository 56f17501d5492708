/*
 * Ordered list of the players in a match, with lookups by name, score summaries and rows for list
 * adapters. The shuffler rotation walks the list circularly from the current shuffler and skips
 * players at or above a score limit. Export to XML nests each player's scores inside its player
 * element.
 */
package com.dratatra.android.rummyscorer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Players implements Iterable<Player> {
	private ArrayList<Player> mPlayers = new ArrayList<Player>();

	/**
	 * Stores the given list itself, so later changes to that list show here.
	 */
	void load(ArrayList<Player> p) {
		mPlayers = p;
	}

	void add(Player p) {
		mPlayers.add(p);
	}

	public Player get(int index) {
		if (index < size())
			return mPlayers.get(index);
		return null;
	}

	/**
	 * Takes the match id from the first player, or 0 when there are none.
	 */
	public long matchId() {
		for (Player p : mPlayers) {
			return p.matchId();
		}
		return 0;
	}

    public int size() {
        return mPlayers.size();
    }

    public boolean inAGame() {
    	return mPlayers.size() != 0;
    }

    public Player getShuffler() {
    	for (Player p : mPlayers) {
    		if (p.shuffler() == 1)
    			return p;
    	}
    	return null;
    }

    public Player previousShuffler(int maxScore) {
    	int i;
    	int currentPos = -1;
    	for (i=0; i<mPlayers.size(); i++) {
    		if (mPlayers.get(i).shuffler() == 1) {
    			currentPos = i;
    			break;
    		}
    	};
    	if (currentPos < 0)
    		return null;
    	
    	// Walks backwards from the player before the shuffler, wrapping from index 0 to the last
    	// index, and returns the first player scoring below maxScore.
    	for (i=currentPos-1; i!=currentPos; i--) {
    		if (i < 0)
    			i = mPlayers.size()-1;
    		if (mPlayers.get(i).score() < maxScore)
    			return mPlayers.get(i);
    	}
    	return null;
    }

	public Player nextShuffler(int maxScore) {
		int i;
    	int currentPos = -1;
    	for (i=0; i<mPlayers.size(); i++) {
    		if (mPlayers.get(i).shuffler() == 1) {
    			currentPos = i;
    			break;
    		}
    	};
    	if (currentPos < 0)
    		return null;
    	
    	// Example: with four players and the shuffler at index 3, the search wraps to index 0 and
    	// tries 0, 1, 2 in turn, returning the first whose score is below maxScore.
    	for (i=currentPos+1; i!=currentPos; i++) {
    		if (i >= mPlayers.size())
    			i = 0;
    		if (mPlayers.get(i).score() < maxScore)
    			return mPlayers.get(i);
    	}
    	return null;
	}

	/**
	 * Returns the highest score strictly below limit, never less than 0; e.g. scores 120, 250, 90
	 * with limit 201 give 120.
	 */
	public int getMaxScore(int limit) {
		int ms = 0;
		for (Player p : mPlayers) {
			int sc = p.score();
			if (ms < sc && sc < limit)
				ms = sc;
		}
		return ms;
	}

    public Player player(String name) {
    	for (Player p : mPlayers) {
    		String pName = p.firstName() + " " + p.lastName();
    		if (pName.equals(name))
    			return p;
    	}
    	return null;
    }

    public Player player(String fn, String ln) {
    	for (Player p : mPlayers) {
    		if (p.firstName().equals(fn) && p.lastName().equals(ln))
    			return p;
    	}
    	return null;
    }

	/**
	 * Because ms starts at 0, the result stays 0 unless some score is negative; e.g. scores 30 and
	 * -10 give -10.
	 */
	public int getMinScore() {
		int ms = 0;
		for (int i=0; i<mPlayers.size(); i++) {
			int sc = mPlayers.get(i).score();
			if (ms > sc)
				ms = sc;
		}
		return ms;
	}

	private HashMap<String, String> putData(Player p) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("name", p.name());
		item.put("score", Integer.valueOf(p.score()).toString());
		return item;
	}

	/**
	 * Each row maps "name" to the full name and "score" to the total as text.
	 */
	public ArrayList<Map<String, String>> getData() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Player p : mPlayers) {
			list.add(putData(p));
		}
		return list;
	}

	public Iterator<Player> iterator() {
		return mPlayers.iterator();
	}

	// Escapes text for use inside a double-quoted XML attribute.
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	String toXML() {
		// Builds one rummyscorer root with a player element for each player, with names escaped
		// and that player's scores serialized inside.
		String xmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rummyscorer>";
        for (Player p : mPlayers) {
			String xmlPlayer = "<player firstname=\"" + escapeXml(p.firstName())
							+ "\"" + "  lastname=\"" + escapeXml(p.lastName())
							+ "\"" + "  shuffler=\"" + p.shuffler()
							+ "\" >";
			xmlPlayer += p.scores().toXML();
			xmlPlayer += "</player>";
			xmlStr += xmlPlayer;
		}
		xmlStr += "</rummyscorer>";
		return xmlStr;
	}
}
