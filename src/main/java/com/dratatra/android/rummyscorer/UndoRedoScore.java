/*
 * Tracks Scores entries for undo and redo on behalf of RS. add records an entry and discards any
 * redo history. undo pops the newest entry, removes it from RS and steps the shuffler back. redo
 * re-adds it and steps the shuffler forward. Empty stacks make undo and redo no-ops.
 */
package com.dratatra.android.rummyscorer;

import java.util.Stack;

public class UndoRedoScore {
	private RS mApp;
	private static UndoRedoScore mInstance = null;
	
	private Stack<Scores> mUndoStack= new Stack<Scores>();
	private Stack<Scores> mRedoStack= new Stack<Scores>();

	public UndoRedoScore(RS app) {
		mApp = app;
	}
	
	//
	// privates
	//
	private void add(Stack<Scores> stack, Scores scores) {
		stack.push(scores);
	}

	private void addRedo(Scores scores) {
		add(mRedoStack, scores);
	}

	private void doUndo(Scores scores) throws Exception  {
		mApp.removeScores(scores);
		mApp.previousShuffler();
	}
	
	private void doRedo(Scores scores) throws Exception  {
		mApp.addScores(scores);
		mApp.nextShuffler();
	}
	
	//
	// publics
	//
	public void add(Scores scores) {
		add(mUndoStack, scores);
		mRedoStack.clear();
	}
	
	public void undo() throws Exception {
		if (!mUndoStack.empty()){
			Scores scores = mUndoStack.pop();
			doUndo(scores);
			// The entry is pushed only after doUndo returns, so if RS throws, the entry ends up on
			// neither stack.
			addRedo(scores);
		}
	}
	
	public void redo() throws Exception {
		if (!mRedoStack.empty()){
			Scores scores = mRedoStack.pop();
			doRedo(scores);
			add(mUndoStack, scores);
		}
	}
	
	public void clear() {
		mUndoStack.clear();
		mRedoStack.clear();
	}
	
	public boolean hasUndo() {
		return !mUndoStack.empty();
	}

	public boolean hasRedo() {
		return !mRedoStack.empty();
	}
}
