/*
 * Robolectric tests of the main screen. Each test starts from StandIn.reset and a fully set-up
 * MainActivity, then drives the screen through its WebView clients, menu and settings fragments.
 * They check the page loaded, the screens started, the views shown and the preferences written.
 * Because nextStarted consumes the started-activity queue, a test can assert that a step started
 * nothing, as null, before moving on.
 */
package com.soldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.appodeal.ads.Appodeal;
import com.soldelin.download.ChannelListView;
import com.soldelin.download.FavoriteListView;
import com.soldelin.download.HistoryListView;
import com.soldelin.fullscreen.FullScreenActivity;
import com.zenlavio.MyHouse;
import com.zenlavio.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The page expected when the app record sets no site.
	 */
	private static final String CHANNEL = "https://www.youtube.com/user/examplekidschannel/featured";
	private MainActivity main;

	@Before
	public void setUp() {
		// Reset runs before the activity is built, because onCreate already reads the app record.
		StandIn.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String startedClass() {
		// Throws if nothing was started, so use it only where a start is expected.
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void loadsTheChannelOrTheAppsSite() {
		// onCreate already loaded the page, and the default channel shows only because the reset
		// record has no site.
		assertEquals(CHANNEL, shadowOf(MainActivity.browser).getLastLoadedUrl());
		MyHouse.app.setSite("https://www.youtube.com/user/othersite");
		// The loader is static and uses the browser of the most recent MainActivity.
		MainActivity.loadRelatedChannelVideos();
		assertEquals("https://www.youtube.com/user/othersite", shadowOf(MainActivity.browser).getLastLoadedUrl());
	}

	@Test
	public void aVideoOpensInThePlayerUnlessBlockedAndOtherPagesLoadInPlace() {
		WebViewClient client = shadowOf(MainActivity.browser).getWebViewClient();
		// Without "watch" in it, the URL loads in place: the client returns false and starts
		// nothing.
		assertFalse(client.shouldOverrideUrlLoading(MainActivity.browser, "https://m.youtube.com/results?q=cats"));
		assertNull(nextStarted());

		String video = "https://m.youtube.com/watch?v=abc123";
		// The key after the last '=' is abc123, which has no Block entry. The client starts the
		// player and sets both static URLs.
		assertTrue(client.shouldOverrideUrlLoading(MainActivity.browser, video));
		assertEquals(FullScreenActivity.class.getName(), startedClass());
		assertEquals(video, FullScreenActivity.strUrl);
		assertEquals(video, FullScreenActivity.urlToRemove);

		// Mode 0 is MODE_PRIVATE. Any non-empty value under the key blocks the video: the client
		// still consumes the URL but starts nothing.
		main.getSharedPreferences("Block", 0).edit().putString("abc123", "abc123").commit();
		assertTrue(client.shouldOverrideUrlLoading(MainActivity.browser, video));
		assertNull(nextStarted());
	}

	@Test
	public void showsAndHidesAFullScreenVideoView() {
		WebChromeClient chrome = shadowOf(MainActivity.browser).getWebChromeClient();
		View video = new View(main);
		AtomicReference<Boolean> hidden = new AtomicReference<>(false);
		// The lambda stands in for CustomViewCallback and records when it is called.
		chrome.onShowCustomView(video, () -> hidden.set(true));
		View container = main.findViewById(R.id.customViewContainer);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.header).getVisibility());
		assertEquals(View.GONE, MainActivity.browser.getVisibility());
		assertTrue(Appodeal.calls.contains("hide 8 MainActivity"));

		// The click goes through closeVideo to onHideCustomView. That restores the views, calls
		// the callback and writes adsCount.
		main.findViewById(R.id.closeBtn).performClick();
		assertTrue(hidden.get());
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(View.VISIBLE, MainActivity.browser.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.closeBtn).getVisibility());
		// The default of 0 in getInt ensures that the 3 was actually written.
		assertEquals(3, main.getSharedPreferences("KidsApp", 0).getInt("adsCount", 0));
	}

	@Test
	public void handsAPickedFileToThePageAndNothingWhenCancelled() {
		MainActivityChromeClient chrome = (MainActivityChromeClient) shadowOf(MainActivity.browser).getWebChromeClient();
		AtomicReference<Uri[]> received = new AtomicReference<>();
		// The one-argument overload funnels into the two-argument one, which saves the callback on
		// the activity and starts the chooser.
		chrome.openFileChooser(uri -> received.set(new Uri[] {uri}));
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri picked = Uri.parse("content://media/images/7");
		// The result passes through onActivityResult with RESULT_OK and data, so the picked Uri is
		// delivered.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, received.get()[0]);

		chrome.openFileChooser(uri -> received.set(new Uri[] {uri}));
		// Cancelled with no data, the callback receives null. The array is replaced on each call,
		// so assertNull checks the new value and not a leftover.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(received.get()[0]);
	}

	@Test
	public void theMenuOpensEachEntry() {
		// Each click's start is consumed by startedClass before the next click, so every assertion
		// sees its own entry.
		shadowOf(main).clickMenuItem(R.id.menu_favorites);
		assertEquals(FavoriteListView.class.getName(), startedClass());
		shadowOf(main).clickMenuItem(R.id.menu_history);
		assertEquals(HistoryListView.class.getName(), startedClass());
		shadowOf(main).clickMenuItem(R.id.menu_channels);
		assertEquals(ChannelListView.class.getName(), startedClass());
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		assertEquals(MyPreferenceActivity.class.getName(), startedClass());
		shadowOf(main).clickMenuItem(R.id.menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.message), shadowOf(about).getMessage());
		// Clicking the button runs MainActivityAboutListener; nothing is asserted after it.
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private PreferenceFragment settings(Class<?> fragment) {
		// EXTRA_SHOW_FRAGMENT makes the PreferenceActivity open the named fragment directly, and
		// the helper returns that first fragment.
		Intent intent = new Intent(main, MyPreferenceActivity.class)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
		return (PreferenceFragment) Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get()
				.getFragmentManager().getFragments().get(0);
	}

	@Test
	public void choosingTheOtherLanguageBringsTheMainScreenBackInIt() {
		ListPreference language = (ListPreference) settings(MyLanguageFragment.class).findPreference("language_preference");
		// The listener is called directly with pt. The test then checks that the language was
		// stored, that MainActivity was restarted with FLAG_ACTIVITY_CLEAR_TOP, and that the new
		// instance reads pt resources through attachBaseContext.
		assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "pt"));
		assertEquals("pt", main.getSharedPreferences("language_preference", 0).getString("language", null));
		Intent back = nextStarted();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertEquals("TV Infantil", again.getString(R.string.app_name));
	}

	@Test
	public void theMatureCheckboxStoresItsValue() {
		PreferenceFragment fragment = settings(MyPreferenceFragment.class);
		CheckBoxPreference mature = (CheckBoxPreference) fragment.findPreference("matureCheck");
		mature.performClick(fragment.getPreferenceScreen());
		// The default of true makes this check meaningful: false must have been stored by the
		// click. The next check uses the opposite default for the same reason.
		assertFalse(main.getSharedPreferences("Mature", 0).getBoolean("mature", true));
		mature.performClick(fragment.getPreferenceScreen());
		assertTrue(main.getSharedPreferences("Mature", 0).getBoolean("mature", false));
	}
}
