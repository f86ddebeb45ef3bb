/*
 * Robolectric test of the launch sequence. It seeds StandIn, launches Splash twice, and checks
 * where each launch leads: the tutorial and then the main screen the first time, straight to the
 * main screen the second time. On the main screen it also waits for the SDK to queue
 * PromoActivity, builds that activity, and checks that its promo image was loaded.
 */
package com.renbetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.soldelin.MainActivity;
import com.zenlavio.MyHouse;
import com.zenlavio.PromoActivity;
import com.zenlavio.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start, as `./app.sh start` runs it: Splash against the stand-in server with its seed
 * data, on to the main screen; it prints where the app got to.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private static Intent nextStarted() {
		// getNextStartedActivity removes the intent it returns, so successive calls walk the queue
		// and return null once it is empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Launches Splash and returns the screen it goes on to after its delay. */
	private static Intent launch() {
		Robolectric.buildActivity(Splash.class).setup();
		// Waits for SDK initialisation before advancing the clock, so the screen started after the
		// delay sees a loaded app record.
		StandIn.waitFor(() -> MyHouse.INITIALIZED);
		// Three seconds reaches Splash's 3000 ms postDelayed, which is what queues the next
		// screen.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return nextStarted();
	}

	@Test
	public void firstLaunchShowsTheTutorialThenTheMainScreenAndLaterOnesGoStraightThere() throws Exception {
		StandIn.seed(StandIn.seedFile());
		Intent next = launch();
		assertEquals(Tutorial.class.getName(), next.getComponent().getClassName());
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, next).setup().get();
		// Calls the tutorial's button handler directly, with no view.
		tutorial.next(null);
		next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		String page = shadowOf(MainActivity.browser).getLastLoadedUrl();
		// The promo start arrives later, so the test waits for it and peeks without consuming the
		// queue.
		StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent promo = nextStarted();
		assertEquals(PromoActivity.class.getName(), promo.getComponent().getClassName());
		System.out.println("Reached " + main.getClass().getSimpleName() + ", showing " + page);
		System.out.println("The SDK loaded app " + MyHouse.app.getKey() + " (" + MyHouse.app.getName()
				+ "), campaign " + MyHouse.camp.getKey() + " with ads " + MyHouse.adsList.size());
		PromoActivity shown = Robolectric.buildActivity(PromoActivity.class, promo).setup().get();
		System.out.println("Promo shown: " + com.zenlavio.ReportUtil.ads.getName());
		assertNotNull(shown.promoImage.getDrawable());

		// The first launch stored firstLaunch false, so this second launch skips the tutorial.
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
