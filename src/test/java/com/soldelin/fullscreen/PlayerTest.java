/*
 * Tests the full-screen player as reached from the main screen: setUp builds MainActivity, passes
 * a watch URL to its WebViewClient and builds FullScreenActivity from the intent that call
 * started. The tests then drive the favorite and block buttons, the bottom bar, history on touch,
 * back navigation, the interstitial rules on destroy, the page's own fullscreen view, the menu and
 * the file chooser. The player keeps its state in static fields (browser, urlToRemove, strUrl)
 * that the tests read and overwrite directly. Ad calls are checked against entries in
 * Appodeal.calls such as "show 3 MainActivity".
 */
package com.soldelin.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;

import com.appodeal.ads.Appodeal;
import com.soldelin.MainActivity;
import com.soldelin.R;
import com.soldelin.download.FavoriteListView;
import com.zenlavio.MyHouse;
import com.zenlavio.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The player, opened as a user opens it: the main screen's WebViewClient following a video.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The id abc123 after v= is the key that the favorite, history and block records below are
	 * stored under.
	 */
	private static final String VIDEO = "https://m.youtube.com/watch?v=abc123";
	/**
	 * Kept so the interstitial test can destroy this exact player.
	 */
	private ActivityController<FullScreenActivity> controller;
	private FullScreenActivity player;

	@Before
	public void setUp() {
		StandIn.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Following a watch URL from the main browser must start the player; nextStarted then
		// hands that intent to the player's build.
		shadowOf(MainActivity.browser).getWebViewClient().shouldOverrideUrlLoading(MainActivity.browser, VIDEO);
		controller = Robolectric.buildActivity(FullScreenActivity.class, nextStarted()).setup();
		player = controller.get();
	}

	/**
	 * Takes the next started intent off the queue, so each call uses it up; null means nothing was
	 * started, which several tests assert.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private SharedPreferences prefs(String name) {
		return player.getSharedPreferences(name, 0);
	}

	private static CharSequence latestDialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
	}

	/**
	 * Clicks OK on the latest dialog, then idles the main looper so the work it posts, such as a
	 * second dialog or finish, has run.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks only inside the first child of the bar view and matches buttons by their current label
	 * text; it fails the test when no label matches.
	 */
	private void click(int text) {
		ViewGroup bar = (ViewGroup) ((ViewGroup) player.findViewById(R.id.bar)).getChildAt(0);
		for (int i = 0; i < bar.getChildCount(); i++) {
			View child = bar.getChildAt(i);
			if (child instanceof Button && player.getString(text).equals(((Button) child).getText().toString())) {
				child.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + player.getString(text));
	}

	@Test
	public void aVideoOpensWithItsButtonsAndTheNextOneLoadsInPlaceUnlessBlocked() {
		assertEquals(VIDEO, shadowOf(FullScreenActivity.browser).getLastLoadedUrl());
		assertEquals(View.VISIBLE, player.findViewById(R.id.favorite).getVisibility());

		// An empty urlToRemove on a new player means no video is selected, so the favorite and
		// block buttons start hidden.
		FullScreenActivity.urlToRemove = "";
		player = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
		assertEquals(View.GONE, player.findViewById(R.id.favorite).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.block).getVisibility());
		String next = "https://m.youtube.com/watch?v=def456";
		// false means the next video loads inside the player: it becomes urlToRemove and both
		// buttons show again.
		assertFalse(shadowOf(FullScreenActivity.browser).getWebViewClient().shouldOverrideUrlLoading(FullScreenActivity.browser, next));
		assertEquals(next, FullScreenActivity.urlToRemove);
		assertEquals(View.VISIBLE, player.findViewById(R.id.favorite).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.block).getVisibility());

		// With ghi789 in Block, its URL is intercepted (true) and urlToRemove keeps the previous
		// video.
		prefs("Block").edit().putString("ghi789", "ghi789").commit();
		assertTrue(shadowOf(FullScreenActivity.browser).getWebViewClient().shouldOverrideUrlLoading(FullScreenActivity.browser, "https://m.youtube.com/watch?v=ghi789"));
		assertEquals(next, FullScreenActivity.urlToRemove);
	}

	@Test
	public void savesAFavoriteOnce() {
		player.findViewById(R.id.favorite).performClick();
		assertEquals(player.getString(R.string.favoritesaved), latestDialogTitle());
		// The first save creates slot 1 with Size 1 and a thumbnail URL built from the id.
		assertEquals(1, prefs("Tube").getInt("Size", 0));
		assertEquals(VIDEO, prefs("Tube").getString("Link1", null));
		assertEquals("http://img.youtube.com/vi/abc123/default.jpg", prefs("Tube").getString("Img1", null));

		// Saving the same video again only shows the already-saved dialog; Size stays at 1.
		player.findViewById(R.id.favorite).performClick();
		assertEquals(player.getString(R.string.favoritealready), latestDialogTitle());
		assertEquals(1, prefs("Tube").getInt("Size", 0));

		// The bare site URL counts as no video, so saving asks the user to select one.
		FullScreenActivity.urlToRemove = "https://m.youtube.com/";
		player.saveFavoriteFullScreen(null);
		assertEquals(player.getString(R.string.selectfavorite), latestDialogTitle());
	}

	@Test
	public void blockingAVideoStoresItClosesThePlayerAndRefusesItLater() {
		player.findViewById(R.id.block).performClick();
		assertEquals(player.getString(R.string.removethevideo), latestDialogTitle());
		// The first confirm accepts the removal and stores the id under its own key in Block; the
		// second dismisses the done dialog and closes the player.
		confirm();
		assertEquals("abc123", prefs("Block").getString("abc123", ""));
		assertEquals(player.getString(R.string.removedvideo), latestDialogTitle());
		confirm();
		assertTrue(player.isFinishing());

		// The block also holds from the main screen: the same URL is intercepted and no player is
		// started.
		assertTrue(shadowOf(MainActivity.browser).getWebViewClient().shouldOverrideUrlLoading(MainActivity.browser, VIDEO));
		assertNull(nextStarted());

		// Blocking a video already in Block reports so after the confirm; with no video selected
		// it asks for a selection straight away.
		player.blockVideo(null);
		confirm();
		assertEquals(player.getString(R.string.removealready), latestDialogTitle());
		FullScreenActivity.urlToRemove = "";
		player.blockVideo(null);
		assertEquals(player.getString(R.string.removetoselect), latestDialogTitle());
	}

	@Test
	public void touchingTheVideoPutsItInHistoryOnce() {
		// One ACTION_DOWN at (10, 10) is dispatched twice, yet History gains only one entry keyed
		// by the id, and the touch also hides ad type 8 on the player.
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		FullScreenActivity.browser.dispatchTouchEvent(touch);
		FullScreenActivity.browser.dispatchTouchEvent(touch);
		assertEquals(1, prefs("History").getInt("Size", 0));
		assertEquals("abc123", prefs("History").getString("abc123", null));
		assertTrue(Appodeal.calls.contains("hide 8 FullScreenActivity"));
	}

	@Test
	public void theBarsButtonsGoUpNextToSettingsAndClose() {
		// Up next loads a fixed channel page in the main screen's browser and closes the player.
		click(R.string.upnext);
		assertEquals("https://www.youtube.com/user/examplekidschannel/featured",
				shadowOf(MainActivity.browser).getLastLoadedUrl());
		assertTrue(player.isFinishing());

		click(R.string.preferences);
		Intent settings = nextStarted();
		assertEquals("com.soldelin.MyPreferenceActivity", settings.getComponent().getClassName());
		// A non-null resolve shows that the settings class is declared as an activity.
		assertNotNull(player.getPackageManager().resolveActivity(settings, 0));

		// A new player is built because the previous one is already finishing.
		player = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
		click(R.string.btnExit);
		assertTrue(player.isFinishing());
	}

	@Test
	public void thePromoButtonFollowsTheFlurryKey() {
		// With an empty key, promo does nothing: no dialog and no start.
		MyHouse.app.setFlurryKey("");
		click(R.string.promo);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(nextStarted());

		// A key that is not a URL asks first; after OK it stores VideoPromo, shows ad type 128 and
		// loads the promo channel.
		MyHouse.app.setFlurryKey("promovideo");
		click(R.string.promo);
		confirm();
		assertTrue(player.getSharedPreferences("MyHouse", 0).getBoolean("VideoPromo", false));
		assertTrue(Appodeal.calls.contains("show 128 FullScreenActivity"));
		assertEquals("https://www.youtube.com/user/examplepromochannel", shadowOf(FullScreenActivity.browser).getLastLoadedUrl());
		// Once VideoPromo is set, promo loads a different channel and shows the type 3
		// interstitial on MainActivity.
		click(R.string.promo);
		assertEquals("https://www.youtube.com/channel/UC_EXAMPLE_CHANNEL_ID", shadowOf(FullScreenActivity.browser).getLastLoadedUrl());
		assertTrue(Appodeal.calls.contains("show 3 MainActivity"));

		// A URL key is opened as the data of a started intent.
		MyHouse.app.setFlurryKey("https://promo.example/app");
		click(R.string.promo);
		assertEquals(Uri.parse("https://promo.example/app"), nextStarted().getData());
	}

	@Test
	public void backStepsThroughThePagesBeforeLeaving() {
		// When the page can go back, back steps back once and the player stays open.
		shadowOf(FullScreenActivity.browser).setCanGoBack(true);
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(FullScreenActivity.browser).getGoBackInvocations());
		assertFalse(player.isFinishing());
	}

	@Test
	public void leavingShowsTheInterstitialByItsRules() throws Exception {
		// The first time.
		controller.destroy();
		// Destroying the player the first time shows type 3 then type 8, both on MainActivity, in
		// that order.
		assertEquals("[show 3 MainActivity, show 8 MainActivity]", Appodeal.calls.toString());

		// Then under 3 s of activity (the main screen just started), every getCount()-th time.
		MyHouse.app.setCount(2);
		// MainActivity is rebuilt so its activity time starts again; with a count of 2, the first
		// leave shows nothing, the second shows type 3, and adsCount reads 2.
		Robolectric.buildActivity(MainActivity.class).setup();
		Appodeal.calls.clear();
		Robolectric.buildActivity(FullScreenActivity.class).setup().destroy();
		assertFalse(Appodeal.calls.contains("show 3 MainActivity"));
		Robolectric.buildActivity(FullScreenActivity.class).setup().destroy();
		assertTrue(Appodeal.calls.contains("show 3 MainActivity"));
		assertEquals(2, prefs("KidsApp").getInt("adsCount", 0));

		// After 3 s of activity, every time.
		Thread.sleep(3000);
		Appodeal.calls.clear();
		// adsCount goes back to 0, so this show can come only from the elapsed-time rule and not
		// from the counter.
		prefs("KidsApp").edit().putInt("adsCount", 0).commit();
		Robolectric.buildActivity(FullScreenActivity.class).setup().destroy();
		assertTrue(Appodeal.calls.contains("show 3 MainActivity"));
	}

	@Test
	public void aPagesFullScreenVideoCoversThePlayerUntilItEnds() {
		WebChromeClient chrome = shadowOf(FullScreenActivity.browser).getWebChromeClient();
		View video = new View(player);
		AtomicReference<Boolean> hidden = new AtomicReference<>(false);
		// The page asks for fullscreen with its own view, which goes into customViewContainer;
		// hiding calls the page's callback, empties the container and hides it.
		chrome.onShowCustomView(video, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, () -> hidden.set(true));
		ViewGroup container = player.findViewById(R.id.customViewContainer);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(video, container.getChildAt(0));

		chrome.onHideCustomView();
		assertTrue(hidden.get());
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void theMenuAndTheFileChooserWork() {
		// The favorites menu item starts the favorites list; about shows a dialog holding the
		// message string.
		shadowOf(player).clickMenuItem(R.id.menu_favorites);
		assertEquals(FavoriteListView.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(player).clickMenuItem(R.id.menu_about);
		assertEquals(player.getString(R.string.message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		AtomicReference<Object> received = new AtomicReference<>();
		((FullScreenChromeClient) shadowOf(FullScreenActivity.browser).getWebChromeClient()).openFileChooser(received::set);
		// openFileChooser starts a picker for a result; the test returns RESULT_OK with a content
		// URI, which must reach the callback unchanged.
		Intent chooser = shadowOf(player).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/images/8");
		shadowOf(player).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, received.get());
	}
}
