/*
 * Robolectric tests that the interstitial appears on the second main-screen launch and on no
 * launch while Appodeal is off in the app record. They check the show call's text in
 * Appodeal.calls.
 */
package com.soldelin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appodeal.ads.Appodeal;
import com.zenlavio.MyHouse;
import com.zenlavio.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsRaterTest {
	/**
	 * The exact entry that Appodeal.calls records for a show of type 3 on MainActivity.
	 */
	private static final String INTERSTITIAL = "show 3 MainActivity";

	/** Launches the main screen and runs past AdsRater's 5 s delay. */
	private static void launch() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Six seconds leaves a margin past the delay, so any pending show has fired before the
		// assertions.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
	}

	@Test
	public void theSecondLaunchShowsTheInterstitial() {
		StandIn.reset();
		// Set after reset, so the launches below read this version from the app record.
		MyHouse.app.setVersion(3);
		launch();
		// After one launch the entry must still be absent; the show depends on the second launch.
		assertFalse(Appodeal.calls.contains(INTERSTITIAL));
		launch();
		assertTrue(Appodeal.calls.contains(INTERSTITIAL));
	}

	@Test
	public void noLaunchShowsItWithAppodealOff() {
		StandIn.reset();
		MyHouse.app.setVersion(3);
		// Turning Appodeal off must suppress the show however many launches happen; three launches
		// cover the second one.
		MyHouse.app.setAppodeal(false);
		for (int i = 0; i < 3; i++) {
			launch();
		}
		assertFalse(Appodeal.calls.contains(INTERSTITIAL));
	}
}
