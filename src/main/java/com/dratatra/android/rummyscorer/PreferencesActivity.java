package com.dratatra.android.rummyscorer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the match, game, card and mail settings that RS reads.
 */
public class PreferencesActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The values are stored in the default shared preferences, where RS reads them, so the
		// keys in this resource must match the ones RS uses.
		addPreferencesFromResource(R.xml.preferences);
	}
}
