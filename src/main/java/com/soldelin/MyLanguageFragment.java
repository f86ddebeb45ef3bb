/*
 * Language picker screen. When the list value changes, it stores the value and passes it to
 * MainActivity.updateLanguage. It then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
 * closes any activities above an existing MainActivity.
 */
package com.soldelin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public class MyLanguageFragment extends PreferenceFragment {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.language_preference);
		final ListPreference pref = (ListPreference) findPreference("language_preference");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A null value is refused by returning false, which tells the preference framework
				// not to persist the change.
				if (newValue != null) {
					pref.setValue(newValue.toString());
					MainActivity.updateLanguage(newValue.toString());
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// Returning true lets the ListPreference persist the new value as well.
					return true;
				} else
					return false;
			}

		});
	}
}
