/*
 * Hosts a full-screen WebView that shows a channel page and lets the user save, block or log the
 * selected video. onCreate picks the start URL (a non-empty site from MyHouse.app, else strUrl)
 * and configures the WebView. It uses FullScreenChromeClient for full-screen video and file
 * uploads and FullScreenWebViewClient as its WebViewClient. It hides the favorite and block
 * buttons when urlToRemove is empty. Favorites, blocked videos and history each have their own
 * SharedPreferences file and share one storage scheme, keyed by the video id taken from
 * urlToRemove. The static browser and activity fields point at the latest instance, so static
 * helpers and other classes depend on onCreate having run, and each destroy runs the ad logic in
 * showAd.
 */
package com.soldelin.fullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zenlavio.MyHouse;
import com.soldelin.MainActivity;
import com.soldelin.R;
import com.soldelin.TCContextWrapper;
import com.soldelin.download.ChannelListView;
import com.soldelin.download.FavoriteListView;
import com.soldelin.download.HistoryListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class FullScreenActivity extends Activity {

	/**
	 * Request code shared with FullScreenChromeClient.openFileChooser so onActivityResult can
	 * recognise the image chooser's result.
	 */
	static final int FILECHOOSER_RESULTCODE = 1;
	private Menu menu;
	private boolean validate = true;
	public static boolean videoADPromo = false;

	/**
	 * Pending upload callback set by FullScreenChromeClient; it is answered once and cleared in
	 * onActivityResult.
	 */
	ValueCallback mUploadMessage;
	/**
	 * Static so static helpers and other classes can reach the page; it refers to the WebView of
	 * the most recently created instance.
	 */
	public static WebView browser;
	public static String strUrl = "https://www.youtube.com/user/examplekidschannel/featured";
	/**
	 * URL of the selected video. blockVideo, saveFavoriteFullScreen and saveHistory act only when
	 * it contains "watch", and onCreate hides the favorite and block buttons when it is empty.
	 * onCreate calls isEmpty on it without a null check, so it must not be null there.
	 */
	public static String urlToRemove = "";
	/**
	 * Holds the last value of the counter that showAd persists under adsCount in the KidsApp
	 * preferences.
	 */
	public static int adsCount = 0;
	private static int margin = 0;
	private static String search_query = "cartoon for kids";

	ArrayList<String> tide_graph_array = new ArrayList<String>();

	private WebChromeClient webChromeClient;
	private String menuTitle = "Kids TV";

	private static AdView adView;
	private static InterstitialAd mInterstitialAd;

	public static String NO_SHOW_ADS = "notShow";

	public static String backURL = null;

	private static long activeStart;

	/**
	 * True between onStart and onStop.
	 */
	static boolean activeActivity = false;
	/**
	 * Last instance created; the static methods read preferences through it, so they need onCreate
	 * to have run first.
	 */
	public static Activity activity;

	/**
	 * Stores the flag in the Mature preferences; commit writes synchronously, so the value is
	 * saved when this returns.
	 */
	public static void updateMaturePreference(boolean mature){
		SharedPreferences settings = activity.getSharedPreferences("Mature", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("mature", mature);			     
		editor.commit();		
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		// Reads the saved language code, falling back to the device language, and wraps the base
		// context in that locale before super so resources this activity loads resolve in the
		// chosen language.
		SharedPreferences settings = newBase.getSharedPreferences("language_preference", Context.MODE_PRIVATE);
		String language = settings.getString("language", Locale.getDefault().getLanguage());	
		super.attachBaseContext(TCContextWrapper.wrap(newBase, new Locale(language)));
	}
	/**
	 * Asks MainActivity to load related channel videos, then closes this screen to return there.
	 */
	public void upNext(View view) {		
		MainActivity.loadRelatedChannelVideos();
		finish();
	}
	/**
	 * Asks for confirmation, then records the selected video in the Block preferences. On success
	 * an OK dialog closes the activity; a video already recorded only gets a notice.
	 */
	public void blockVideo(View v) {
		if (urlToRemove != null && !urlToRemove.isEmpty() && urlToRemove.contains("watch")) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.removethevideo));
			builder.setNegativeButton(getString(R.string.btnno),	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});	  
			builder.setPositiveButton(getString(R.string.btnyes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	
					// The video id is the text after the last '='; for example watch?v=abc123
					// gives abc123. Without an '=', lastIndexOf returns -1 and the whole URL is
					// used.
					String tubeKey = urlToRemove.substring(urlToRemove.lastIndexOf("=")+1);
					SharedPreferences settings = activity.getSharedPreferences("Block", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Next slot number: with Size 2 stored, a new entry writes Link3, Title3 and
					// Img3. Size itself is written only when the video is new.
					int size = settings.getInt("Size", 0)+1;						
					// The id stored under its own key marks the video as already listed, which is
					// how duplicates are detected.
					if (settings.getString(tubeKey, "").isEmpty()){						
						editor.putString(tubeKey, tubeKey);								
						editor.putInt("Size", size);
						editor.putString("Link"+size, browser.getUrl());
						editor.putString("Title"+size, "Favorite_"+size);		
						editor.putString("Link"+size, browser.getUrl());
						editor.putString("Img"+size, "http://img.youtube.com/vi/"+tubeKey+"/default.jpg");
						editor.commit();
						/** Dialog To Say Video Removed **/	
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(getString(R.string.removedvideo));
						builder.setPositiveButton("Ok",	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {	
								finish();
							}
						});	  			        		
						builder.show();
					}else{			        		
						/** Dialog To Say Video Removed Already **/	
						showMessage(getString(R.string.removealready));
					}		
				}
			});
			builder.show();
		}else{
			showMessage(getString(R.string.removetoselect));
		}
	}
	/**
	 * True when Build.MODEL exactly matches one of the six listed model codes; onCreate then turns
	 * off the built-in zoom controls.
	 */
	public static boolean isOldKindle() {
		return Build.MODEL.equals("KFTT")   ||
				Build.MODEL.equals("KFOT")     ||
				Build.MODEL.equals("KFSOWI")   ||
				Build.MODEL.equals("KFTHWI")   ||
				Build.MODEL.equals("KFJWI")    ||
				Build.MODEL.equals("KFAPWI")   ;
	}
	/**
	 * Compares the current UI mode type with the television constant.
	 */
	public boolean isTV(){
		UiModeManager  uiModeManager = (UiModeManager)getSystemService(UI_MODE_SERVICE);
		if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
			return true;
		} else {
			return false;
		}		
	}

	/**
	 * Shows the About dialog with the app name and message. Its exit button is handled by
	 * FullScreenAboutListener, and since the dialog is cancelable the back key also closes it.
	 */
	public void acercaDe() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(getResources().getString(R.string.message));
		builder.setPositiveButton(getResources().getString(R.string.btnExit), new FullScreenAboutListener(this, builder));
		builder.setCancelable(true);
		builder.create().show();	       
	}
	
	private void initAds(){
	
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAds();
		// The Holo theme without an action bar is applied only on API levels above 10.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) { 
			this.setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		// Set before the static helpers can run, so they read preferences through this instance.
		activity = this;		
		activeStart = new Date().getTime();

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dialog_progress);
		setContentView(R.layout.acitivity_fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A non-empty site configured in MyHouse.app overrides the default start URL; strUrl is
		// static, so the override also applies to later instances.
		if (MyHouse.app.getSite() != null && !MyHouse.app.getSite().isEmpty()) {
		    strUrl = MyHouse.app.getSite();
		}

		browser = (WebView) findViewById(R.id.webkit);
		// Built after setContentView, because FullScreenChromeClient looks up customViewContainer in
		// its constructor.
		webChromeClient = new FullScreenChromeClient(this);

		browser.setWebChromeClient(webChromeClient);
		// JavaScript, automatic window opening and DOM storage are enabled for the page's scripts.
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setSupportZoom(false);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setGeolocationEnabled(true);
		browser.getSettings().setDomStorageEnabled(true);
		browser.setFocusable(true);
		browser.getSettings().setUseWideViewPort(true);	
		browser.getSettings().setBuiltInZoomControls(true);
		browser.loadUrl(strUrl);
		browser.setWebViewClient(new FullScreenWebViewClient(this));
		if (isOldKindle()) {
			browser.getSettings().setBuiltInZoomControls(false);
		}
		// With no video selected there is nothing to favorite or block, so those buttons are
		// removed from the layout; the null checks allow layouts without them.
		if (urlToRemove.isEmpty()){
			ImageView favorite = (ImageView)findViewById(R.id.favorite);
			ImageView block = (ImageView)findViewById(R.id.block);
			if (favorite != null){
				favorite.setVisibility(View.GONE);
			}
			if (block != null){
				block.setVisibility(View.GONE);				
			}
		}
		// Every touch calls Appodeal.hide and records the selected video in history; returning
		// false lets the WebView still handle the touch.
		browser.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				Appodeal.hide(FullScreenActivity.this, 8);
				saveHistory();
				return false;
			}
		});
	}
	@Override
	public void onDestroy() {
		// Runs the ad logic each time the activity is destroyed, before super.onDestroy; showAd
		// displays through MainActivity.activity, not through this activity.
		showAd();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		activeActivity = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		activeActivity = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView together with the activity; onResume resumes it.
		browser.onPause();
	}

	/*
	 * event for resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		browser.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	public void teste(){
		final Calendar mCal = Calendar.getInstance();
		ArrayList<Calendar> mArrayCalender = new ArrayList<Calendar>();
		float Tidemax = 0;
		Calendar maxTide = Calendar.getInstance();
		ArrayList<String> TempArrayList1 = tide_graph_array;
		
		for (int j = 2; j < TempArrayList1.size() - 2; 	j++){		
			float tide = (float) Double.parseDouble(TempArrayList1.get(j));
			System.out.println(tide);
			if (tide >= Tidemax) {
				Tidemax = tide;
				maxTide = mArrayCalender.get(j);
			}		
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu) {
		menu = optionsMenu;		
		if (validate) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, optionsMenu);			
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_favorites:
			goFavoriteList();
			return true;
		case R.id.menu_history:
			startActivity(new Intent(this, HistoryListView.class));
			return true;
		case R.id.menu_channels:
			startActivity(new Intent(this, ChannelListView.class));
			return true;
		case R.id.menu_settings:
			clickSettings(null);
			return true;
		case R.id.menu_about:
			acercaDe();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
			// Hands the picked content Uri to the page, or null when the chooser was cancelled or
			// returned nothing, so the upload request always gets an answer. Clearing the callback
			// afterwards lets the next chooser start fresh.
			mUploadMessage.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
			mUploadMessage = null;
		}
	}

	// To handle "Back" key press event for WebView to go back to previous
	// screen.

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first. Only when there is none does the default
		// handling run, which closes the activity; a back press used for navigation returns true.
		boolean ret = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && browser.canGoBack()) {
			browser.goBack();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	public void closeFullScreenVideo(View view) {
		finish();
	}
	public void notClick(View view) {
	}
	
	/**
	 * When the configured key is promovideo, the promo channel opens only after showMessageVideo
	 * has set VideoPromo; otherwise the user is invited to watch the promotion. Any other
	 * non-empty key is treated as a URI and opened with ACTION_VIEW, and a missing handler is only
	 * logged.
	 */
	public void clickPromo(View view) {
		if (MyHouse.app.getFlurryKey() != null && !MyHouse.app.getFlurryKey().isEmpty()) {
			if(MyHouse.app.getFlurryKey().equals("promovideo")){
				SharedPreferences prefs = getSharedPreferences("MyHouse", Context.MODE_PRIVATE);
				if (prefs.getBoolean("VideoPromo", false) == true){
					browser.loadUrl("https://www.youtube.com/channel/UC_EXAMPLE_CHANNEL_ID");
					MainActivity.showAd();
				}else{
					showMessageVideo("Please watch and click on our promotion video to receive a special video channel!");
				}
			}else{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyHouse.app.getFlurryKey()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {	
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Starts the settings screen by class name; startActivity throws ActivityNotFoundException if
	 * no such activity is declared.
	 */
	public void clickSettings(View view) {
		Intent intent = new Intent();  
		intent.setClassName(this, "com.soldelin.MyPreferenceActivity");  
		startActivity(intent);
	}
	private void goFavoriteList(){
		Intent intent = new Intent(this, FavoriteListView.class);
		startActivity(intent);  
	}
	/**
	 * Same storage scheme as blockVideo, but in the Tube preferences and without a confirmation
	 * step; the user is told whether the video was saved, was already saved or was not selected.
	 */
	public void saveFavoriteFullScreen(View v) {
		if (urlToRemove != null && urlToRemove.contains("watch")) {
			String tubeKey = urlToRemove.substring(urlToRemove.lastIndexOf("=")+1);
			SharedPreferences settings = activity.getSharedPreferences("Tube", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			int size = settings.getInt("Size", 0)+1;						
			if (settings.getString(tubeKey, "").isEmpty()){						
				editor.putString(tubeKey, tubeKey);								
				editor.putInt("Size", size);
				editor.putString("Link"+size, browser.getUrl());
				editor.putString("Title"+size, "Favorite_"+size);		
				editor.putString("Link"+size, browser.getUrl());
				editor.putString("Img"+size, "http://img.youtube.com/vi/"+tubeKey+"/default.jpg");
				editor.commit();
				/** Dialog To Say Favorite Saved **/	
				showMessage(getString(R.string.favoritesaved));		        		
			}else{			        		
				/** Dialog To Say Favorite Saved Already **/	
				showMessage(getString(R.string.favoritealready));
			}	
		}else{
			showMessage(getString(R.string.selectfavorite));
		}
	}
	
	/**
	 * Silent history log in the History preferences using the same scheme; each video id is added
	 * only once, so repeated touches during one video do not grow Size.
	 */
	private void saveHistory() {	
		if (urlToRemove != null && urlToRemove.contains("watch")) {
			String tubeKey = urlToRemove.substring(urlToRemove.lastIndexOf("=")+1);
			SharedPreferences settings = activity.getSharedPreferences("History", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			int size = settings.getInt("Size", 0)+1;						
			if (settings.getString(tubeKey, "").isEmpty()){						
				editor.putString(tubeKey, tubeKey);								
				editor.putInt("Size", size);
				editor.putString("Link"+size, browser.getUrl());
				editor.putString("Title"+size, "Favorite_"+size);		
				editor.putString("Link"+size, browser.getUrl());
				editor.putString("Img"+size, "http://img.youtube.com/vi/"+tubeKey+"/default.jpg");
				editor.commit();
			}
		}		
	}
	/**
	 * Three cases. Before the fulladsfirst marker is set, the isAppodeal ad is shown when enabled.
	 * After that, if MainActivity reports at least 3 active seconds, the ads are shown every time.
	 * Otherwise a persisted counter decides. The banner call runs in every case whenever
	 * isAppodealBanner is true.
	 */
	private static void showAd() {
		SharedPreferences settings = activity.getSharedPreferences("KidsApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();	
		SharedPreferences prefsfirst = activity.getSharedPreferences("fulladsfirst", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorFirst = prefsfirst.edit();

		long launch_first_count = prefsfirst.getLong("fulladsfirst", 0);
		// The marker is written only when isAppodeal is true, so this branch repeats on every call
		// until that ad type is enabled.
		if (launch_first_count == 0) {			         	
			if (MyHouse.app.isAppodeal()) {
				Appodeal.show(MainActivity.activity, 3);
				editorFirst.putLong("fulladsfirst", 1);	            	
				editorFirst.commit();	
			}
			if (MyHouse.app.isAppodealBanner()) {
				Appodeal.show(MainActivity.activity, 8);
			}
		}else{
			if ((MainActivity.getActiveTimeSeconds()) >= 3){  
				if (MyHouse.app.isAppodeal()) {
					Appodeal.show(MainActivity.activity, 3);
				}     
				if (MyHouse.app.isAppodealBanner()) {
					Appodeal.show(MainActivity.activity, 8);
				}				
			} else {
				// The counter in the KidsApp preferences grows by one per call that reaches this
				// branch. With getCount() at 3, the first two such calls skip the isAppodeal ad
				// and every call from the third on shows it, since this method never resets the
				// counter.
				adsCount = settings.getInt("adsCount", 0)+1;				
				editor.putInt("adsCount", adsCount);
				editor.commit();				
				if (MyHouse.app.isAppodeal() && adsCount >= MyHouse.app.getCount()) {
					Appodeal.show(MainActivity.activity, 3);
				}
				if (MyHouse.app.isAppodealBanner()) {
					Appodeal.show(MainActivity.activity, 8);
				}
			}						
		}			            	      
	}	
	/**
	 * Shows the message as a dialog title with a single OK button that cancels the dialog.
	 */
	public void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	/**
	 * Both buttons only close the dialog; the user's answer is not reported anywhere.
	 */
	public void showMessageOkNo(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	/**
	 * Yes shows an Appodeal ad, sets VideoPromo so that clickPromo later opens the promo channel,
	 * and loads the promotion page in the browser; No only closes the dialog.
	 */
	public void showMessageVideo(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Appodeal.show(FullScreenActivity.this, 128);
				SharedPreferences settings = getSharedPreferences("MyHouse", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("VideoPromo", true);			     
				editor.commit();
				dialog.cancel();
				browser.loadUrl("https://www.youtube.com/user/examplepromochannel");
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
}
