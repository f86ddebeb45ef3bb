package com.renbetix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.soldelin.R;
import com.zenlavio.MyHouse;

/**
 * Launcher: starts the house-ad SDK, then after a short delay shows the tutorial on the first
 * launch and the main screen on every later one.
 */
public class Splash extends Activity {
	private static final int SPLASH_DELAY = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		MyHouse.init(this, getString(R.string.zenlavio_key));

		SharedPreferences settings = getSharedPreferences("Splash", Context.MODE_PRIVATE);
		Runnable next;
		if (settings.getBoolean("firstLaunch", true)) {
			settings.edit().putBoolean("firstLaunch", false).commit();
			next = new RunTutorial(this);
		} else {
			next = new RunMain(this);
		}
		new Handler().postDelayed(next, SPLASH_DELAY);
	}
}
