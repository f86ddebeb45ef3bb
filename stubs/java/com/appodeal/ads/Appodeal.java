package com.appodeal.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Appodeal ad SDK, which is not rebuilt here: it shows no ad. Each call is
 * recorded as "show 3 MainActivity" (what was asked, the ad type, the screen), so a run can read
 * which ad was shown or hidden where.
 */
public class Appodeal {
	public static final List<String> calls = new ArrayList<String>();

	public static void show(Activity activity, int adTypes) {
		record("show", activity, adTypes);
	}

	public static void hide(Activity activity, int adTypes) {
		record("hide", activity, adTypes);
	}

	private static void record(String what, Activity activity, int adTypes) {
		calls.add(what + " " + adTypes + " " + (activity == null ? null : activity.getClass().getSimpleName()));
	}
}
