/*
 * Settings screen built from the headers_preference resource. It applies the saved language before
 * creation and calls Appodeal.show when MyHouse.app.isAppodealBanner() is true.
 */
package com.soldelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.appodeal.ads.Appodeal;
import com.zenlavio.MyHouse;

import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class MyPreferenceActivity extends PreferenceActivity {
	public static Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyHouse.app.isAppodealBanner())
			Appodeal.show(this, 8);
		setTitle(getString(R.string.preferences));
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Runs before onCreate, so the wrapped locale applies to every resource lookup, including
		// the title string. When the language_preference file has no language key, the device's
		// default language is used.
		SharedPreferences settings = newBase.getSharedPreferences("language_preference", Context.MODE_PRIVATE);
		String language = settings.getString("language", Locale.getDefault().getLanguage());
		super.attachBaseContext(TCContextWrapper.wrap(newBase, new Locale(language)));
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.headers_preference, target);
	}

	
	
	/**
	 * PreferenceActivity asks this before creating a header's fragment. Only these two class names
	 * are accepted, and any other name returns false and is refused.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		if (MyPreferenceFragment.class.getName().equals(fragmentName))
			return true;
		if (MyLanguageFragment.class.getName().equals(fragmentName))
			return true;
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
