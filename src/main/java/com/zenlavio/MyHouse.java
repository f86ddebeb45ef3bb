/*
 * Reads an app record for the given key from a Firebase database, counts sessions in the "MyHouse"
 * preferences, and sets or cancels a repeating alarm that fires MyHousePushReceiver. On request it
 * loads a campaign, the ad ids this device has already seen, and the matching ads, then launches
 * PromoActivity. init must run first, since it stores the activity, key and device id in static
 * fields that every later step reads. showAD and showADNoProgressBar go through start while
 * INITIALIZED is false, or straight to show, which chains campaign read, getLastAds, getCampAds
 * and startPromo, each started from the previous read's callback. All state lives in static
 * fields, shared with the receiver through push and two preference files.
 */
package com.zenlavio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.zenlavio.entity.Ads;
import com.zenlavio.entity.AppMaster;
import com.zenlavio.entity.Campaign;
import com.zenlavio.entity.Push;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class MyHouse {

	public static Activity activity;
	public static String key;
	public static String DEVICE_ID;
	public static AppMaster app = new AppMaster();
	public static Campaign camp = new Campaign();
	public static Boolean validate;
	public static ProgressDialog progress;
	public static List<Ads> adsList = new ArrayList<Ads>();
	public static List<String> lastAds = new ArrayList<String>();
	/**
	 * Set once initApp's read returns; until then showAD only records its activity.
	 */
	static final AtomicBoolean doneAPP = new AtomicBoolean();
	/**
	 * Becomes true once any appsmaster read finds a record; start is only entered while it is
	 * false.
	 */
	public static boolean INITIALIZED = false;
	/**
	 * Set by the last show call: false from showADNoProgressBar, true from showAD; start shows the
	 * spinner only when it is true.
	 */
	private static boolean isProgress = true;
	/**
	 * The activity of a showAD call made before doneAPP was set; initApp's callback clears it and
	 * repeats the call.
	 */
	static Activity waitingAD;
	/**
	 * Replaced by every initPush read, becoming null when no record exists; the receiver takes
	 * notification text and image from it.
	 */
	public static Push push = new Push();
	
	public static void init(Activity activity, String key) {
		// Lets the calling thread do network and disk work without StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		MyHouse.activity = activity;
		MyHouse.key = key;
		// Used as the child key under the lastad node in getLastAds and resetLastAds.
		MyHouse.DEVICE_ID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Firebase needs the Android context before any reference is built, so this precedes
		// initApp and initPush.
		Firebase.setAndroidContext(activity);
			
		// Both reads are asynchronous and may complete in either order; neither waits for the
		// other.
		initApp();
		initPush();
    }
	
	private static void initApp(){
		Firebase ref =  new Firebase("https://zenlavio.firebaseio.com/appsmaster");// refencia as informações novas
		final Query queryRef = ref.child(key);
		ValueEventListener listener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				app = snapshot.getValue(AppMaster.class);
				
				if(app == null){
					System.out.println("Invalid key for ZenlaVio!");
				} else {
					INITIALIZED = true;	
					SharedPreferences settings = activity.getSharedPreferences("MyHouse", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// A missing count reads as 0, so the first valid init stores 1; a stored 3
					// becomes 4.
					int sessions = settings.getInt("Sessions", 0);
					sessions++;
					editor.putInt("Sessions", sessions);
					editor.putString("Key", key);
					editor.commit();
					new InitReport(activity).startNew();
				}
				// Set for valid and invalid keys alike, so a showAD left waiting goes on either way.
				// onCancelled never sets it, so such a showAD then does nothing.
				doneAPP.set(true);
				// The read is single-value, so removing the listener here only ensures no further
				// callback.
				queryRef.removeEventListener(this);
				if(waitingAD != null){
					Activity waiting = waitingAD;
					// Cleared before the repeat call so the replayed showAD, now seeing doneAPP
					// true, starts from a clean state.
					waitingAD = null;
					showAD(waiting);
				}
			}
			@Override
			public void onCancelled(FirebaseError firebaseError) {
				System.out.println("The read failed: " + firebaseError.getMessage());
				// Marks a failed read; getCampAds resets it to null at the start of each run.
				validate = false;
			}
		};
		queryRef.addListenerForSingleValueEvent(listener);
	}
	

	private static void initPush() {
		Firebase ref =  new Firebase("https://zenlavio.firebaseio.com/pushs");// refencia as informações novas
		final Query queryRef = ref.child(key);
		ValueEventListener listener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				push = snapshot.getValue(Push.class);
				if(push == null){
					System.out.println("No push notifications for this app!");
				} else {
					// An interval code of 100 cancels the alarm; every other code goes to
					// scheduling.
					if(push.getInterval() == 100){
						stopPushNotifications(activity.getBaseContext());
					} else {
						initPushNotifications(activity.getBaseContext());
					}
				}
				queryRef.removeEventListener(this);
			}
			@Override
			public void onCancelled(FirebaseError firebaseError) {
				System.out.println("The read failed: " + firebaseError.getMessage());
				validate = false;
			}
		};
		queryRef.addListenerForSingleValueEvent(listener);
	}
	
	/**
	 * Never returns null: a value never saved comes back as its default, so false, empty strings
	 * and 0; an empty key therefore means nothing was saved.
	 */
	public static Push getPushShared(Context context) {
		SharedPreferences settings = context.getSharedPreferences("PushShared", Context.MODE_PRIVATE);
		
		Push push = new Push();
		push.setActive(settings.getBoolean("active", false));
		push.setAppKey(settings.getString("appKey", ""));
		push.setDescription(settings.getString("description", ""));
		push.setImg(settings.getString("img", ""));
		push.setInterval(settings.getInt("interval", 0));
		push.setKey(settings.getString("key", ""));
		push.setLink(settings.getString("link", ""));
		push.setName(settings.getString("name", ""));
		push.setStart(settings.getInt("start", 0));
		push.setTitle(settings.getString("title", ""));
		return push;
	}
	
	/**
	 * Skips the copy when push is null but always clears the "Interval" flag, which the receiver
	 * requires to be false before it posts.
	 */
	public static void savePushShared(Context context) {
		SharedPreferences settings = context.getSharedPreferences("PushShared", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = settings.edit();
		if(push != null){
			prefsEditor.putBoolean("active", push.isActive());
			prefsEditor.putString("appKey", push.getAppKey());
			prefsEditor.putString("description", push.getDescription());
			prefsEditor.putString("img", push.getImg());
			prefsEditor.putInt("interval", push.getInterval());
			prefsEditor.putString("key", push.getKey());
			prefsEditor.putString("link", push.getLink());
			prefsEditor.putString("name", push.getName());
			prefsEditor.putInt("start", push.getStart());
			prefsEditor.putString("title", push.getTitle());
			prefsEditor.commit();
		}
		SharedPreferences settingsM = context.getSharedPreferences("MyHouse", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorM = settingsM.edit();
		editorM.putBoolean("Interval", false);
		editorM.commit();
	}

	/**
	 * Requires the static push to be non-null; initPush calls this only in that case.
	 */
	public static void initPushNotifications(Context context) {
		Push pushShared = getPushShared(context.getApplicationContext());
		// Schedules only when no push key is saved or the saved key differs from the current one:
		// saved empty schedules, saved "a" with current "b" schedules, saved "a" with current "a"
		// does nothing.
		if(pushShared.getKey().isEmpty() || (pushShared != null && pushShared.getKey()  != null && !pushShared.getKey().isEmpty() && !pushShared.getKey().equals(push.getKey()))) {
			AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, MyHousePushReceiver.class);
			// The same target class and request code 0 make this PendingIntent match the one
			// stopPushNotifications cancels.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// The first trigger is today at the start hour, minute 0; if that hour has already
			// passed, AlarmManager fires the first alarm right away.
			calendar.set(Calendar.HOUR_OF_DAY, push.getStart());
			calendar.set(Calendar.MINUTE, 0);
			
			// Interval codes: 1 gives fifteen minutes, 2 and 3 half an hour, 4 half a day, 5 and
			// any other code a day.
			long intervalo = AlarmManager.INTERVAL_DAY;
			
			if(push.getInterval() == 1) {
				intervalo = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
			}
			if(push.getInterval() == 2) {
				intervalo = AlarmManager.INTERVAL_HALF_HOUR;
			}
			if(push.getInterval() == 3) {
				intervalo = AlarmManager.INTERVAL_HALF_HOUR;
			}
			if(push.getInterval() == 4) {
				intervalo = AlarmManager.INTERVAL_HALF_DAY;
			}
			if(push.getInterval() == 5) {
				intervalo = AlarmManager.INTERVAL_DAY;
			}
			// An inactive push still gets a daily alarm; the receiver checks the stored active
			// flag before posting anything.
			if(!push.isActive()) {
				intervalo = AlarmManager.INTERVAL_DAY;
			}
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalo, alarmIntent);
			// Saving the key here is what makes a later call with the same key skip scheduling.
			savePushShared(context.getApplicationContext());
		}
	}
	
	public static void stopPushNotifications(Context context) {
		AlarmManager  alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MyHousePushReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		// Cancels by intent match, so this removes the alarm set in initPushNotifications.
		alarmMgr.cancel(alarmIntent);
	} 
	
	/**
	 * Runs only while INITIALIZED is false. When app is null or not read yet (no key) it re-reads
	 * "appsmaster", and show() starts only once that read succeeds.
	 */
	private static void start(Activity activity) {		
		SharedPreferences settings = activity.getSharedPreferences("MyHouse", Context.MODE_PRIVATE);
		// An app field still holding no key means the record was not read yet, so it is re-read
		// before show; otherwise show runs directly.
		if(app == null || app.getKey() == null){
			DEVICE_ID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);		
			adsList = new ArrayList<Ads>();
			lastAds = new ArrayList<String>();
			MyHouse.activity = activity;
			Firebase ref =  new Firebase("https://zenlavio.firebaseio.com/appsmaster");// refencia as informações novas
			final Query queryRef = ref.child(key);
			ValueEventListener listener = new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot snapshot) {
					app = snapshot.getValue(AppMaster.class);
					if(app == null){
						System.out.println("Invalid key for ZenlaVio!");
					} else {
						INITIALIZED = true;
						// The "Installed" flag is written only the first time, so later successful
						// reads leave it untouched.
						boolean installed = settings.getBoolean("Installed", false);
						if(!installed){
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("Installed", true);
							editor.commit();
						}
						if(isProgress){
							initProgressBar(activity);
						}
						show();
					}
					queryRef.removeEventListener(this);
				}
				@Override
				public void onCancelled(FirebaseError firebaseError) {
					System.out.println("The read failed: " + firebaseError.getMessage());
					validate = false;
				}
			};
			queryRef.addListenerForSingleValueEvent(listener);
		} else {
			if(isProgress){
				initProgressBar(activity);
			}
			show();
		}
		if(progress != null){
			progress.cancel();
		}
	}

	/**
	 * Builds a transparent dialog holding a centred 100x100 spinner and keeps it in progress so
	 * later steps can cancel or dismiss it.
	 */
	private static void initProgressBar(Activity activity){	

		// inicializa a barra de progresso sem mensagem

		RelativeLayout r = new RelativeLayout(activity);
		r.setGravity(Gravity.CENTER);
		r.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		r.setBackgroundColor(Color.TRANSPARENT);

		ProgressBar pb = new ProgressBar(activity);
		pb.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		r.addView(pb,params);

		progress = new ProgressDialog(activity);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progress.getWindow().setGravity(Gravity.CENTER);
		progress.setIndeterminate(true);
		// Showing a dialog on a finishing activity is skipped.
		if(!activity.isFinishing())
			progress.show();
		// Set after show, since the dialog installs its own layout while it is first shown and
		// would replace a view set earlier.
		progress.setContentView(r);
	}

	/**
	 * Uses the activity saved by init; unlike showAD it does not wait for initApp and never builds
	 * a spinner.
	 */
	public static void showADNoProgressBar() {
		isProgress = false;
		// With no key, init was never called, and the default AppMaster has no key, so the message
		// branch is taken.
		if(key != null && !INITIALIZED){
			start(activity);
		} else if(app == null || app.getKey() == null || app.getKey().isEmpty()){
			System.out.println("ZenlaVio need to be initialized. Call init() first.");
		} else {
			show();
		}
    }
	
	private static void show() {
		// Without a campaign id there is nothing to load, so only an open dialog is cancelled.
		if(app.getCampId() != null){
			// Fresh lists for each run keep ads and seen ids from an earlier run out of this one.
			adsList = new ArrayList<Ads>();
			lastAds = new ArrayList<String>();
			Firebase ref =  new Firebase("https://zenlavio.firebaseio.com/campaigns");// refencia as informações novas
			final Query queryRef = ref.child(app.getCampId());
			ValueEventListener listener = new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot snapshot) {
					camp = snapshot.getValue(Campaign.class);
					if(camp == null){
						camp = new Campaign();
						System.out.println("Invalid key for ZenlaVio!");
						if(progress != null) {
							progress.dismiss();
						}
					} else {
						// An inactive campaign ends the chain here; only an active one continues
						// to getLastAds.
						if(camp.isActive()){
							getLastAds();
						} else if(progress != null) {
							progress.dismiss();
						}
						queryRef.removeEventListener(this);
					}
				}
				@Override
				public void onCancelled(FirebaseError firebaseError) {
					System.out.println("The read failed: " + firebaseError.getMessage());
					validate = false;
				}
			};
			queryRef.addListenerForSingleValueEvent(listener);
		} else if(progress != null){
			progress.cancel();
		}
	}
	
	/**
	 * initApp's result arrives on the main thread, the one this runs on, so waiting here could
	 * never see it: until it has arrived, the call is kept and initApp's callback makes it again.
	 */
	public static void showAD(final Activity activity) {
		if(!doneAPP.get()){
			waitingAD = activity;
		}
		if(doneAPP.get()){
			isProgress = true;
			if(key != null && !INITIALIZED){
				start(activity);
			} else if(app == null || app.getKey() == null || app.getKey().isEmpty()){
				System.out.println("ZenlaVio need to be initialized. Call init() first.");
			} else {
				initProgressBar(activity);
				show();
			}
		}
    }
	
	private static void resetLastAds() {
		Firebase ref =  new Firebase("https://zenlavio.firebaseio.com/lastad");// refencia as informações novas
		// Writing null deletes the device's node, so the next getLastAds finds no seen ids.
		ref.child(DEVICE_ID).setValue(null);
	}
	
	/**
	 * Collects the child keys under this device's lastad node; a missing node leaves lastAds
	 * empty. It then calls getCampAds.
	 */
	private static void getLastAds() {
		Firebase ref =  new Firebase("https://zenlavio.firebaseio.com/lastad");// refencia as informações novas
		final Query queryRef = ref.child(DEVICE_ID);
		ValueEventListener listener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				for (DataSnapshot postSnapshot: snapshot.getChildren()) {
					lastAds.add(postSnapshot.getKey());
				}
				queryRef.removeEventListener(this);
				getCampAds(camp.getKey());
			}
			@Override
			public void onCancelled(FirebaseError firebaseError) {
				System.out.println("The read failed: " + firebaseError.getMessage());
			}
		};
		queryRef.addListenerForSingleValueEvent(listener);
	}
	
	private static void getCampAds(String key) {		
		// Reset for each run; onCancelled sets it to false.
		validate = null;
		Firebase.setAndroidContext(activity);
		Firebase ref =  new Firebase("https://zenlavio.firebaseio.com");// refencia as informações novas
		// Selects every ad owned by the campaign's user; the loops below keep only those linked to
		// this campaign.
		final Query queryRef = ref.child("ads").orderByChild("userId").equalTo(camp.getUserId());
		ValueEventListener listener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				for (DataSnapshot postSnapshot: snapshot.getChildren()) {
					Ads ads = postSnapshot.getValue(Ads.class);
					// First pass, only when the device has seen ads: keeps active ads whose camps
					// entry has this campaign's campId and whose id is not in lastAds. An ad
					// linked twice is added twice.
					if(!lastAds.isEmpty()){
						LinkedHashMap<String, LinkedHashMap<String,String>> link = ads.getCamps();
						if(link != null) {
							for (Map.Entry<String, LinkedHashMap<String, String>> entry : link.entrySet()) {
								LinkedHashMap<String, String> linkValue = entry.getValue();
								if(camp.getKey().equals(linkValue.get("campId")) && !lastAds.contains(ads.getId()) && camp.isActive() && ads.isActive()) {
									adsList.add(ads);
								}
							}
						}
					}
				}
				// This path is only reached for an active campaign, so a non-empty lastAds with no
				// new ad always ends in one of the two returns, with no promo; for example seen
				// ids x and y, campaign ads x and y. The second pass thus runs only when lastAds
				// is empty.
				if(adsList.isEmpty()) {
					if(!lastAds.isEmpty()) { 					
						if(app.isAppodealAux() && camp.isActive()) {
							app.setShow(true);
							if(progress != null) {
								progress.cancel();
							}
							return;
						}else if(!app.isAppodealAux() && camp.isActive()) {
							// Without the aux flag the seen list is deleted, so the next run
							// starts over with every campaign ad.
							resetLastAds();
							app.setShow(true);
							if(progress != null) {
								progress.cancel();
							}
							return;
						}
					}
					for (DataSnapshot postSnapshot: snapshot.getChildren()) {
						Ads ads = postSnapshot.getValue(Ads.class);
						LinkedHashMap<String, LinkedHashMap<String,String>> link = ads.getCamps();
						if(link != null) {
							for (Map.Entry<String, LinkedHashMap<String, String>> entry : link.entrySet()) {
								LinkedHashMap<String, String> linkValue = entry.getValue();
								if(camp.getKey().equals(linkValue.get("campId")) && camp.isActive() && ads.isActive()) {
									adsList.add(ads);
								}
							}
						}
					}
				}
				// Starts the promo even when both passes found no ad.
				startPromo();
				queryRef.removeEventListener(this);
			}
			@Override
			public void onCancelled(FirebaseError firebaseError) {
				System.out.println("The read failed: " + firebaseError.getMessage());
				validate = false;
			}
		};
		queryRef.addListenerForSingleValueEvent(listener);
	}
	
	private static void startPromo(){
		// Uses the activity saved by init or start, not necessarily the one passed to showAD.
		Intent intent = new Intent(activity, PromoActivity.class);
		activity.startActivity(intent);	
	}
}
