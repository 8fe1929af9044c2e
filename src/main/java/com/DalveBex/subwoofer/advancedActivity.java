/*
 * Shows a preference screen inflated from the advanced XML resource when the activity is created.
 */
package com.DalveBex.subwoofer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class advancedActivity extends PreferenceActivity {
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.advanced);
	}
}
