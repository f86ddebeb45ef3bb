/*
 * Counts app launches in the private "adsrater" and "adsraterfirst" preference files and, on
 * qualifying launches, schedules an Appodeal show five seconds later. app_launched must be called
 * before showRateDialog, because it stores the activity that the delayed show uses. It also loads
 * the count threshold from MyHouse.app.getVersion(). A true dontshowagain flag in "adsrater" makes
 * app_launched return before anything is counted.
 */
package com.soldelin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.InterstitialAd;
import com.zenlavio.MyHouse;

public class AdsRater {
	private static InterstitialAd mInterstitialAd;
	/**
	 * Replaced on every app_launched call by MyHouse.app.getVersion(), so the initial 2 only holds
	 * before that call.
	 */
	private static int LAUNCHES_UNTIL_PROMPT = 2;
	/**
	 * With zero days, the date test reduces to comparing the current time with the stored
	 * first-launch time.
	 */
	private static final int DAYS_UNTIL_PROMPT = 0;
	/**
	 * The first-launch branch fires only when the adsraterfirst counter is exactly 2, not on later
	 * launches.
	 */
	private static final int LAUNCHES_FIRST = 2;
	/**
	 * Set to true right before each delayed Appodeal.show call.
	 */
	public static boolean SPLASH_LAUNCH = false;
	/**
	 * Stored by app_launched and read by the delayed Runnable in showRateDialog, so it is null
	 * until app_launched has run.
	 */
	private static Activity activity;
	
	private static void reset(Context mContext) {
		SharedPreferences.Editor editor;
		SharedPreferences prefs = mContext.getSharedPreferences("adsrater", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.clear().commit();
	}

	public static void app_launched(Context mContext, Activity activity) {
		LAUNCHES_UNTIL_PROMPT = MyHouse.app.getVersion();
		AdsRater.activity = activity;
			SharedPreferences prefs = mContext.getSharedPreferences("adsrater",
					Context.MODE_PRIVATE);
			SharedPreferences prefsfirst = mContext.getSharedPreferences(
					"adsraterfirst", Context.MODE_PRIVATE);
			if (prefs.getBoolean("dontshowagain", false)) {
				return;
			}

			SharedPreferences.Editor editor = prefs.edit();
			SharedPreferences.Editor editorfirst = prefsfirst.edit();

			// Increment launch counter
			long ads_launch_count = prefs.getLong("ads_launch_count", 0) + 1;
			editor.putLong("ads_launch_count", ads_launch_count);

			// Increment launch first counter
			long launch_first_count = prefsfirst.getLong("launch_first_count",
					0) + 1;
			editorfirst.putLong("launch_first_count", launch_first_count);

			// Get date of first launch
			Long ads_date_firstlaunch = prefs.getLong("ads_date_firstlaunch",
					0);
			// A missing key reads as 0, so the first launch records the current time and later
			// launches keep it.
			if (ads_date_firstlaunch == 0) {
				ads_date_firstlaunch = System.currentTimeMillis();
				editor.putLong("ads_date_firstlaunch", ads_date_firstlaunch);
			}

			// Both counters are committed before any show is scheduled, so they persist whether or
			// not an ad follows.
			editor.commit();
			editorfirst.commit();

			// Example with getVersion() returning 4: launch 1 shows nothing, launch 2 matches
			// LAUNCHES_FIRST, launch 3 falls short, and launch 4 and every later one shows because
			// the counter keeps growing.
			if (launch_first_count == LAUNCHES_FIRST) {
				showRateDialog(mContext, editor);

			} else {
				if (ads_launch_count >= LAUNCHES_UNTIL_PROMPT) {
					// Wait at least DAYS_UNTIL_PROMPT days after the first launch
					if (System.currentTimeMillis() >= ads_date_firstlaunch
							+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
						showRateDialog(mContext, editor);
					}
				}
			}
	}

	/**
	 * Does nothing unless Appodeal is enabled when called. The flags are read again after the 5000
	 * ms delay, so their values at show time decide. new Handler() binds to the calling thread's
	 * Looper, so the caller must run on a thread that has one.
	 */
	public static void showRateDialog(final Context mContext,
			final SharedPreferences.Editor editor) {
		if (MyHouse.app.isAppodeal())
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// A show happens when no campaign is active, or when one is active and isShow
					// is true. SPLASH_LAUNCH is set first in both cases.
					if (MyHouse.app.isAppodeal() && MyHouse.camp.isActive() == false) {
						SPLASH_LAUNCH = true;
						Appodeal.show(activity, 3);
					} else
						if (MyHouse.app.isAppodeal() && MyHouse.camp.isActive() && MyHouse.app.isShow()) {
							SPLASH_LAUNCH = true;
							Appodeal.show(activity, 3);
						}
								
					
				}
			}, 5000);
	}

}
