/*
 * Hosts the channel page in a WebView and serves as the hub that the menu screens and the settings
 * hang off. onCreate records its start time, attaches MainActivityChromeClient for full-screen
 * video views and file uploads, and attaches MainActivityWebViewClient for video links, then loads
 * the start page and calls InitAds and AdsRater.app_launched. The static activity and browser
 * fields point at the latest instance, so the static helpers work only after an onCreate has run.
 * An upload callback goes into mUploadMessage, and onActivityResult hands the chooser's answer
 * back to it.
 */
package com.soldelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appodeal.ads.Appodeal;
import com.renbetix.InitAds;
import com.soldelin.download.ChannelListView;
import com.soldelin.download.FavoriteListView;
import com.soldelin.download.HistoryListView;
import com.soldelin.fullscreen.FullScreenActivity;
import com.zenlavio.MyHouse;

import java.util.Date;
import java.util.Locale;

/**
 * The main screen: the channel page in a WebView. Videos open in FullScreenActivity.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity {

	/**
	 * Request code that the chrome client passes to startActivityForResult; onActivityResult
	 * compares against it to recognise the chooser's answer.
	 */
	static final int FILECHOOSER_RESULTCODE = 1;
	// Taken before anything replaces FullScreenActivity.strUrl with a video.
	private static final String CHANNEL_URL = FullScreenActivity.strUrl;

	/**
	 * Set in onCreate, so until the first MainActivity is created updateLanguage,
	 * updateMaturePreference and showAd would dereference null.
	 */
	public static Activity activity;
	public static WebView browser;
	/**
	 * Epoch milliseconds of the latest onCreate; each new MainActivity restarts the count read by
	 * getActiveTimeSeconds.
	 */
	private static long activeStart;

	/**
	 * Holds one pending upload callback; it is cleared after a single value is delivered.
	 */
	ValueCallback<Uri> mUploadMessage;
	private MainActivityChromeClient webChromeClient;

	@Override
	protected void attachBaseContext(Context newBase) {
		SharedPreferences settings = newBase.getSharedPreferences("language_preference", Context.MODE_PRIVATE);
		// With nothing stored yet, the device's current language is used, so the first run follows
		// the device.
		String language = settings.getString("language", Locale.getDefault().getLanguage());
		// The wrapping has to happen here, before resources are first read, so every string this
		// screen loads comes from the chosen locale.
		super.attachBaseContext(TCContextWrapper.wrap(newBase, new Locale(language)));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published first so static helpers called during setup already see this instance.
		activity = this;
		activeStart = new Date().getTime();
		setContentView(R.layout.activity_main);

		browser = (WebView) findViewById(R.id.webkit);
		// The chrome client looks up customViewContainer in its constructor, so this must come
		// after setContentView.
		webChromeClient = new MainActivityChromeClient(this);
		browser.setWebChromeClient(webChromeClient);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setSupportZoom(false);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setDomStorageEnabled(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.setWebViewClient(new MainActivityWebViewClient(this));
		// Runs only after browser and both clients are set, because the static loader reads
		// browser.
		loadRelatedChannelVideos();

		new InitAds(this);
		AdsRater.app_launched(this, this);
	}

	/**
	 * The closeBtn's onClick.
	 */
	public void closeVideo(View view) {
		webChromeClient.onHideCustomView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
			// A cancel or a missing intent delivers null, so the page still gets an answer. For
			// example, RESULT_CANCELED with null data gives null.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared so that a later result with the same code is not sent to a callback that has
			// already been answered.
			mUploadMessage = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each known item starts its screen and returns true. Any other id falls through to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.menu_favorites:
			startActivity(new Intent(this, FavoriteListView.class));
			return true;
		case R.id.menu_history:
			startActivity(new Intent(this, HistoryListView.class));
			return true;
		case R.id.menu_channels:
			startActivity(new Intent(this, ChannelListView.class));
			return true;
		case R.id.menu_settings:
			startActivity(new Intent(this, MyPreferenceActivity.class));
			return true;
		case R.id.menu_about:
			about();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void about() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.message));
		builder.setPositiveButton(getString(R.string.btnExit), new MainActivityAboutListener(this, builder));
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * Read by every screen's attachBaseContext.
	 */
	public static void updateLanguage(String language) {
		// commit writes synchronously, so the next attachBaseContext already reads the new
		// language.
		SharedPreferences settings = activity.getSharedPreferences("language_preference", Context.MODE_PRIVATE);
		settings.edit().putString("language", language).commit();
	}

	public static void updateMaturePreference(boolean mature) {
		SharedPreferences settings = activity.getSharedPreferences("Mature", Context.MODE_PRIVATE);
		settings.edit().putBoolean("mature", mature).commit();
	}

	/**
	 * Loads the channel start page: the site set for the app, else the default channel.
	 */
	public static void loadRelatedChannelVideos() {
		String site = MyHouse.app.getSite();
		// An empty site string counts as unset, just like null.
		browser.loadUrl(site != null && !site.isEmpty() ? site : CHANNEL_URL);
	}

	/**
	 * Whole seconds since the main screen was created.
	 */
	public static long getActiveTimeSeconds() {
		// Integer division truncates. For example, 2999 ms gives 1 second here, and 3000 ms gives
		// 3.
		return (new Date().getTime() - activeStart) / 1000;
	}

	public static void showAd() {
		// With Appodeal turned off in the app record, nothing is shown.
		if (MyHouse.app.isAppodeal()) {
			Appodeal.show(activity, 3);
		}
	}
}
