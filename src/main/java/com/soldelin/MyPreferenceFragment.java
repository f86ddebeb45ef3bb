/*
 * Shows the fragment_preference screen and records its host activity in the static activity field.
 * Each click on the matureCheck checkbox is passed to MainActivity.updateMaturePreference with the
 * box's current state.
 */
package com.soldelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public class MyPreferenceFragment extends PreferenceFragment {
	public static Activity activity;
	public static boolean matureCheck = true;
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        addPreferencesFromResource(R.xml.fragment_preference);
        activity = getActivity(); 
        final CheckBoxPreference pref = (CheckBoxPreference) findPreference("matureCheck");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	// The checkbox toggles itself before this click listener runs, so isChecked
            	// already holds the new state. The setChecked calls write back the same value.
            	if (pref.isChecked()) {
            		pref.setChecked(true);
            		MainActivity.updateMaturePreference(true);
            	} 
            	else {
            		pref.setChecked(false);
            		MainActivity.updateMaturePreference(false);
            	}
                // Returning false lets the framework go on with its default click handling, such
                // as launching an attached intent.
                return false;
            }
        });
	}
}
