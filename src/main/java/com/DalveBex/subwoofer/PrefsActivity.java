package com.DalveBex.subwoofer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the preferences from R.xml.prefs (skin and visualizer bars), saved in the default shared
 * preferences.
 */
public class PrefsActivity extends PreferenceActivity {
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}
