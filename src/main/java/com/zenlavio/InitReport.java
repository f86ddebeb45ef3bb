/*
 * Records installs, sessions and per-day usage for the app in a Firebase database. The constructor
 * sets the Firebase context, sets the date strings in the America/Los_Angeles zone and writes a
 * session-start record. start() then updates today's stats node at once if the "Installed"
 * preference is set. Otherwise it checks the server's install record first and, for a new device,
 * writes the install before that update. The stats transaction loads the stored Report into the
 * shared report field, saveReport and saveActiveReport add counters to it, and it is written back.
 * removeActiveUsers closes the session that saveActiveUsers opened.
 */
package com.zenlavio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.MutableData;
import com.firebase.client.Query;
import com.firebase.client.Transaction;
import com.firebase.client.ValueEventListener;
import com.zenlavio.entity.InstallsCount;
import com.zenlavio.entity.Report;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class InitReport {
	/**
	 * Formatted in the device zone when the class loads; the constructor replaces it with the Los
	 * Angeles date, and each getNowDateFormat* call overwrites it again.
	 */
	public static String nowDate = (new SimpleDateFormat("yyyyMMdd",
			Locale.US)).format(new Date());
	public static String nowDateInstall = (new SimpleDateFormat("yyyy-MM-dd",
			Locale.US)).format(new Date());
	/**
	 * Static and set by each constructor, so the last instance built wins; the static session
	 * methods read it and need a constructor to have run first.
	 */
	private static Activity activity;
	public Report report = new Report();
	private boolean ALREADY_INSTALLED = false;
	private static boolean activeUser = true;
	/**
	 * Epoch milliseconds; saveActiveUsers sets the start, removeActiveUsers the end, and
	 * getActiveTimeSeconds subtracts them.
	 */
	private static long activeStart, activeEnd;

	public InitReport(Activity activity) {

		// Must come before any Firebase reference is made, including the one saveActiveUsers
		// creates below.
		Firebase.setAndroidContext(activity);
		report.setStatistics(new HashMap<String, Long>());
		InitReport.activity = activity;
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd", Locale.US);
		SimpleDateFormat sd2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// A fixed zone gives every device the same day boundary: at 06:30 UTC the key is still the
		// previous day.
		sd.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		sd2.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		InitReport.nowDate = sd.format(new Date());
		InitReport.nowDateInstall = sd2.format(new Date());
		// Runs on every construction, so each new instance counts as one more session.
		saveActiveUsers();
	}

	/**
	 * Gives the yyyyMMdd key of the per-day node under report/<userId>, and also stores it in
	 * nowDate.
	 */
	public static String getNowDateFormat(long time) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd", Locale.US);
		sd.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		InitReport.nowDate = sd.format(new Date(time));
		return InitReport.nowDate;
	}

	/**
	 * Stores the dashed form in nowDate, not nowDateInstall, so until the next getNowDateFormat
	 * call saveReport would date a new report with dashes.
	 */
	public static String getNowDateFormatInstall(long time) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		sd.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		InitReport.nowDate = sd.format(new Date(time));
		return InitReport.nowDate;
	}

	/**
	 * Like the two above, it leaves its time-of-day string in nowDate.
	 */
	public static String getNowDateFormatActive(long time) {
		SimpleDateFormat sd = new SimpleDateFormat("HH:mm:ss", Locale.US);
		sd.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		InitReport.nowDate = sd.format(new Date(time));
		return InitReport.nowDate;
	}
	
	/**
	 * The "Installed" flag is set only by prepareReport when the server already holds this device,
	 * so a first run always goes through the server check.
	 */
	public void start() {

		SharedPreferences settings = activity.getSharedPreferences("MyHouse", Context.MODE_PRIVATE);
		boolean start = settings.getBoolean("Installed", false);
		if (start) {
			ALREADY_INSTALLED = true;
			prepareReportTransaction();
		} else {
			prepareReport();
		}

	}
	
	/**
	 * Writes the device's install entry when the flag is not set, but does not set the flag and
	 * does not touch the stats node.
	 */
	public void startNew() {

		SharedPreferences settings = activity.getSharedPreferences("MyHouse", Context.MODE_PRIVATE);
		boolean start = settings.getBoolean("Installed", false);
		if (start) {
			ALREADY_INSTALLED = true;
			
		} else {
			saveInstallsByApp();
		}

	}

	/**
	 * Counts today's installs under the install child of the day node, e.g. a stored count of 4
	 * becomes 5, then runs the stats transaction.
	 */
	private void saveInstallsByDateTransaction() {
		Firebase reportRef = new Firebase("https://adsdb.example/report")
				.child(MyHouse.app.getUserId());
		Firebase counterRef = reportRef.child(
				InitReport.getNowDateFormat(reportRef.getRepo()
						.getServerTime())).child("install").child(MyHouse.key);
		// The client may call doTransaction more than once when the node changes under it, so the
		// new value is built only from currentData.
		counterRef.runTransaction(new Transaction.Handler() {
			@Override
			public Transaction.Result doTransaction(MutableData currentData) {
				InstallsCount ic = currentData.getValue(InstallsCount.class);
				// Null when the node does not exist yet or is not cached locally; the count then
				// starts at 1.
				if (ic == null) {
					ic = new InstallsCount();
					ic.setCount(1L);
					ic.setDate(InitReport.nowDateInstall);
					currentData.setValue(ic);

				} else {
					ic.setCount(ic.getCount() + 1L);
					ic.setDate(InitReport.nowDateInstall);

					currentData.setValue(ic);
				}

				return Transaction.success(currentData);
			}

			@Override
			public void onComplete(FirebaseError firebaseError,
					boolean committed, DataSnapshot currentData) {
				if (firebaseError != null)
					System.out.println("Error ao salvar installs"
							+ firebaseError);
				// Runs whether or not the transaction committed, so the stats update is not
				// skipped after an error.
				prepareReportTransaction();
			}

		});
	}

	/**
	 * Path is report/<userId>/<yyyyMMdd>/stats_<key>, one Report per app per day.
	 */
	private void prepareReportTransaction() {
		final String adsStr = "stats_" + MyHouse.key;

		Firebase reportRef = new Firebase("https://adsdb.example/report")
				.child(MyHouse.app.getUserId());
		Firebase counterRef = reportRef.child(
				InitReport.getNowDateFormat(reportRef.getRepo()
						.getServerTime())).child(adsStr);
		counterRef.runTransaction(new Transaction.Handler() {
			@Override
			public Transaction.Result doTransaction(MutableData currentData) {
				// Replaces the shared field with the stored value, or null if the node is absent;
				// each retry starts again from the fresh server value.
				report = currentData.getValue(Report.class);
				// Mutates report in place; the following setValue writes that updated object back.
				saveReport();
				currentData.setValue(report);
				return Transaction.success(currentData);
			}

			@Override
			public void onComplete(FirebaseError firebaseError,
					boolean committed, DataSnapshot currentData) {
				if (firebaseError != null)
					System.out.println("Error ao salvar report"
							+ firebaseError);
			}

		});
	}

	/**
	 * One read of install/<key>/<deviceId> decides whether this device is a new install.
	 */
	private void prepareReport() {

		Firebase ref = new Firebase("https://adsdb.example/install");
		final Query queryRef = ref.child(MyHouse.key).child(
				MyHouse.DEVICE_ID);
		ValueEventListener listener = new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot snapshot) {
				if (snapshot.getValue() == null) {

					// New device: the per-day counter's completion runs the stats transaction, so
					// stats follow the install count.
					saveInstallsByApp();
					saveInstallsByDateTransaction();

				} else {
					// Known device: setting the flag lets later start() calls skip this read.
					ALREADY_INSTALLED = true;
					SharedPreferences settings = activity.getSharedPreferences(
							"MyHouse", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("Installed", true);
					editor.commit();
					prepareReportTransaction();
				}
				queryRef.removeEventListener(this);

			}

			@Override
			public void onCancelled(FirebaseError firebaseError) {
				// On a failed read neither the install nor the stats are written.
				System.out.println("The read failed: "
						+ firebaseError.getMessage());
			}
		};
		queryRef.addListenerForSingleValueEvent(listener);

	}
	
	/**
	 * setValue replaces the whole child, so a repeat call overwrites the stored date.
	 */
	private void saveInstallsByApp(){
		Firebase ref = new Firebase("https://adsdb.example/install");
		Firebase saveRef = ref.child(MyHouse.key);

		Map<String, String> saveData = new HashMap<String, String>();
		saveData.put("DeviceId", MyHouse.DEVICE_ID);
		saveData.put("Date", getNowDateFormatInstall(ref.getRepo().getServerTime()));
		saveRef.child(MyHouse.DEVICE_ID).setValue(saveData);
	}
	
	public static void saveActiveUsers() {
		String device = Build.MANUFACTURER+"-"+Build.MODEL;
		String country = activity.getResources().getConfiguration().locale.getDisplayCountry(Locale.US);
		String androidVersion = "" + Build.VERSION.RELEASE.replace(".", "-");
		// Stays null if the package lookup fails, and is written as a null value.
		String appVersion = null;
		 
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);			
			appVersion = "Version="+pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Map<String, String> saveData = new HashMap<String, String>();
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		sd.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		SharedPreferences settings = activity.getSharedPreferences("Active", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putLong("activeCount", settings.getLong("activeCount", 0) + 1);
		prefsEditor.commit();
		
		// The start time is stored in preferences, so removeActiveUsers can read it back.
		String startTime = sd.format(new Date());		
		// removeActiveUsers reads it back for the session's end record.
		prefsEditor.putString("starttime", startTime).commit();
		activeStart =  new Date().getTime();
		
		// stats/<key>/<deviceId> holds one record per device; each session start or end overwrites
		// it.
		Firebase ref = new Firebase("https://adsdb.example/stats");
		Firebase saveRef = ref.child(MyHouse.key);
		
		saveData.put("deviceId", MyHouse.DEVICE_ID);
		saveData.put("activeCount", String.valueOf( settings.getLong("activeCount", 0)));
		saveData.put("starttime", startTime);
		saveData.put("device", device);
		saveData.put("country", country);
		saveData.put("androidVersion", androidVersion);
		saveData.put("appVersion", appVersion);
		saveRef.child(MyHouse.DEVICE_ID).setValue(saveData);

	}
	
	public static void removeActiveUsers() {
		String device = Build.MANUFACTURER+"-"+Build.MODEL;
		String country = activity.getResources().getConfiguration().locale.getDisplayCountry(Locale.US);
		String androidVersion = "" + Build.VERSION.RELEASE.replace(".", "-");
		String appVersion = null;
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		sd.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		
		SharedPreferences settings = activity.getSharedPreferences("Active", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = settings.edit();		
		prefsEditor.putString("endtime", sd.format(new Date()));
		prefsEditor.commit();
		
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);			
			appVersion = "Version="+pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		activeEnd =  new Date().getTime();
		
		Firebase ref = new Firebase("https://adsdb.example/stats");
		Firebase saveRef = ref.child(MyHouse.key);
		Map<String, String> saveData = new HashMap<String, String>();
		saveData.put("deviceId", MyHouse.DEVICE_ID);
		saveData.put("activeTime",  getActiveTimeSeconds());
		saveData.put("activeCount", String.valueOf( settings.getLong("activeCount", 1)));
		// Falls back to "error" when saveActiveUsers never stored a start time.
		saveData.put("starttime", settings.getString("starttime", "error"));
		saveData.put("endtime", settings.getString("endtime", sd.format(new Date())));
		saveData.put("device", device);
		saveData.put("country", country);
		saveData.put("androidVersion", androidVersion);
		saveData.put("appVersion", appVersion);
		saveRef.child(MyHouse.DEVICE_ID).setValue(saveData);

	}
	
	/**
	 * Turns this session's length into seconds, blends it with the stored average and saves the
	 * result in the Active preferences.
	 */
	private static String getActiveTimeSeconds() {
		SharedPreferences settings = activity.getSharedPreferences("Active", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = settings.edit();
		
		// Worked example: a 90000 ms session gives 90 s; with a stored activeTime of 60 and
		// activeCount of 3 this becomes (90 + 60) / 3 = 50 by integer division. Then 50 is stored;
		// the count stays 3, as saveActiveUsers counted this session when it began. The first
		// run, with nothing stored, returns the raw seconds.
		Long activeTime =  activeEnd - activeStart, activeCount = settings.getLong("activeCount", 0), 
				activeTimeTemp = settings.getLong("activeTime", 0);
		
		activeTime = activeTime/1000;
		
		// Both checks skip the blend on the first run and keep a zero count from being a divisor.
		if (activeCount >0 && activeTimeTemp > 0 ) {
			activeTime = (activeTime + activeTimeTemp)  / activeCount;
		}
		
		prefsEditor.putLong("activeTime", activeTime);
		
		prefsEditor.commit();
		
		return activeTime.toString();
	}

	/**
	 * Fills the Report before the transaction writes it; a missing node starts with zero clicks
	 * and impressions, and sessions are left to saveActiveReport.
	 */
	private void saveReport() {
		if (report == null) {
			report = new Report();
			report.setClicks(0L);
			report.setImpressions(0L);
			report.setCampKey(MyHouse.camp.getKey());
			report.setUserId(MyHouse.app.getUserId());
			report.setCampName(MyHouse.camp.getName());
			report.setDate(InitReport.nowDate);
			report.setAppKey(MyHouse.key);
		}
		// A stored report without a date gets its identity fields refreshed while its counters are
		// kept.
		if(report.getDate() == null || (report.getDate() != null && report.getDate().isEmpty())){
			report.setCampKey(MyHouse.camp.getKey());
			report.setUserId(MyHouse.app.getUserId());
			report.setCampName(MyHouse.camp.getName());
			report.setDate(InitReport.nowDate);
			report.setAppKey(MyHouse.key);
		}			

		
		// One counter per device, country, Android release and app version code, each raised by
		// one per call.
		Map<String, Long> stats = report.getStatistics();
		if (stats == null)
			stats = new HashMap<String, Long>();		
		

		String versionName = null;
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = "Version="+pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String device = "Device="+Build.MANUFACTURER+"-"+Build.MODEL;
		String country = activity.getResources().getConfiguration().locale.getDisplayCountry(Locale.US);
		// Dots are replaced because Firebase keys cannot contain '.', so release "9.0" becomes the
		// key "Android=9-0".
		String version = "Android="+Build.VERSION.RELEASE.replace(".", "-");
		
				
		if (device != null && !device.isEmpty()) {
			stats.put(device,
					stats.get(device) == null ? 1L : stats.get(device) + 1L);

		}

		// Skipped when the locale has no country, which gives an empty display name.
		if (country != null && !country.isEmpty()) {
			stats.put(country, stats.get(country) == null ? 1L
					: stats.get(country) + 1L);

		}
		if (version != null && !version.isEmpty()) {
			stats.put(version, stats.get(version) == null ? 1L
					: stats.get(version) + 1L);

		}
		// Skipped when the package lookup failed and left versionName null.
		if (versionName != null && !versionName.isEmpty()) {
			stats.put(versionName, stats.get(versionName) == null ? 1L
					: stats.get(versionName ) + 1L);

		}

		
		report.setStatistics(stats);
		saveActiveReport();
	}

	

	/**
	 * Sorts this device into an activity bucket by the "Sessions" preference, which defaults to 1.
	 * For example, 3 adds one medium-active user, and 1 adds only to the sessions total.
	 */
	private void saveActiveReport() {
		SharedPreferences settings = activity.getSharedPreferences("MyHouse", Context.MODE_PRIVATE);
		
		Integer sessions = settings.getInt("Sessions", 1);
		
		// The sessions total goes up on every call, whatever the bucket.
		report.setSessions(report.getSessions() == null ? 1 : report.getSessions()+1);
		
		if(sessions == 2){
			report.setLowActiveUsers(report.getLowActiveUsers() == null ? 1 : report.getLowActiveUsers()+1);
		}
		if(sessions == 3){
			report.setMediumActiveUsers(report.getMediumActiveUsers() == null ? 1 : report.getMediumActiveUsers()+1);
		}
		if(sessions > 3){
			report.setHighActiveUsers(report.getHighActiveUsers() == null ? 1 : report.getHighActiveUsers()+1);
		}
	}
}
