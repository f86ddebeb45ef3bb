/*
 * Tests the house-ad and push code end to end: each test loads seed data with StandIn.seedFile,
 * edits it through at, then seeds it and calls MyHouse.init, or sets the key and device by hand.
 * The checks cover initialization with its install and stats records, the daily push alarm, promo
 * choice and reporting, skipping ads a device has already seen, push notification and tap, daily
 * reports, active-time averaging and saving the push to preferences. Results are read back with
 * StandIn.await or read at paths built from ADS or PROMO, the key, the device and today's date.
 */
package com.zenlavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenlavio.entity.Ads;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;

/**
 * The house-ad and push SDK against the stand-in server, each test seeding its own data.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	private static final String KEY = "kidstv-app";
	/**
	 * ADS holds the stats, install and daily report records; PROMO holds the promo reports, each
	 * device's lastad history and the push reports.
	 */
	private static final String ADS = "https://adsdb.example/";
	private static final String PROMO = "https://promo-db.example/";

	/**
	 * Seed tree of nested maps, changed by each test before it seeds; top-level nodes include
	 * appsmaster, pushs, campaigns and lastad.
	 */
	private Map<String, Object> data;
	private Activity activity;
	/**
	 * Formatted by InitReport itself, so the report paths the tests build match the ones it
	 * writes.
	 */
	private String today;

	@SuppressWarnings("unchecked")
	private Map<String, Object> at(String... path) {
		Map<String, Object> node = data;
		for (String key : path) {
			node = (Map<String, Object>) node.get(key);
		}
		return node;
	}

	@Before
	public void setUp() throws Exception {
		data = StandIn.seedFile();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		today = InitReport.getNowDateFormat(System.currentTimeMillis());
	}

	private void init() {
		// Seeds again first so edits made through at take effect, then waits until MyHouse.doneAPP
		// is true.
		StandIn.seed(data);
		MyHouse.init(activity, KEY);
		StandIn.waitFor(() -> MyHouse.doneAPP.get());
	}

	/** Seeds and gives the SDK its key and device, as init would, without reading the app. */
	private void seedWithoutInit() {
		StandIn.seed(data);
		MyHouse.key = KEY;
		MyHouse.DEVICE_ID = StandIn.DEVICE;
	}

	private SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void initLoadsTheAppRecordsTheDeviceAndSchedulesThePush() {
		init();
		assertTrue(MyHouse.INITIALIZED);
		assertEquals("camp1", MyHouse.app.getCampId());
		assertEquals(1, prefs("MyHouse").getInt("Sessions", 0));
		assertEquals(KEY, prefs("MyHouse").getString("Key", null));
		// Both records are written after init returns, so await polls their paths; activeCount 1
		// matches the first session.
		Map<String, String> stats = StandIn.await(ADS + "stats/" + KEY + "/" + StandIn.DEVICE, v -> true);
		assertEquals("1", stats.get("activeCount"));
		Map<String, String> install = StandIn.await(ADS + "install/" + KEY + "/" + StandIn.DEVICE, v -> true);
		assertEquals(StandIn.DEVICE, install.get("DeviceId"));

		StandIn.waitFor(() -> alarms().peekNextScheduledAlarm() != null);
		// The push alarm repeats once a day, and the push is saved as push1.
		assertEquals(AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().getIntervalMs());
		assertEquals("push1", MyHouse.getPushShared(activity).getKey());

		at("pushs", KEY).put("interval", 100);
		// Initializing again with interval 100 must leave no alarm scheduled.
		init();
		StandIn.waitFor(() -> alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void anUnknownKeyLeavesTheSdkUninitializedAndShowsNoPromo() {
		StandIn.seed(data);
		MyHouse.init(activity, "unknown-app");
		StandIn.waitFor(() -> MyHouse.doneAPP.get());
		assertFalse(MyHouse.INITIALIZED);
		assertNull(MyHouse.app);
		new com.renbetix.InitAds(activity);
		StandIn.read(StandIn.DB + "ads");
		assertNull(nextStarted());
	}

	@Test
	public void thePromoShowsAnActiveAdAndReportsItsImpressionAndClick() {
		init();
		new com.renbetix.InitAds(activity);
		// InitAds starts PromoActivity once the ads are read; both seeded ads end up in adsList.
		StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(PromoActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(2, MyHouse.adsList.size());
		PromoActivity promo = Robolectric.buildActivity(PromoActivity.class).setup().get();
		// ReportUtil.ads holds the ad the promo is showing.
		Ads ad = ReportUtil.ads;
		assertNotNull(promo.promoImage.getDrawable());
		assertNotNull(promo.closeBtn.getDrawable());

		// The report path is PROMO, report, the user, the date, then the ad id and key joined by
		// an underscore; the impression is counted once with campKey camp1, and a lastad entry
		// appears for this device.
		String report = PROMO + "report/user1/" + today + "/" + ad.getId() + "_" + KEY;
		Map<String, Object> counted = StandIn.await(report, v -> v.get("impressions") != null);
		assertEquals(1L, counted.get("impressions"));
		assertEquals("camp1", counted.get("campKey"));
		StandIn.await(PROMO + "lastad/" + StandIn.DEVICE + "/" + ad.getId(), v -> true);

		// A tap opens the ad's link with ACTION_VIEW, finishes the promo and raises clicks to 1 on
		// the same report.
		promo.promoImage.performClick();
		Intent link = nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(ad.getLink(), link.getDataString());
		assertTrue(promo.isFinishing());
		StandIn.await(report, (Map<String, Object> v) -> Long.valueOf(1).equals(v.get("clicks")));

		// An ad whose image can't be had closes the promo instead of leaving an empty screen.
		ad.setImg("http://www.banner-cdn.example/ads/missing.png");
		// With only this ad left, its image is the only one the promo can load.
		MyHouse.adsList = java.util.List.of(ad);
		assertTrue(Robolectric.buildActivity(PromoActivity.class).setup().get().isFinishing());
	}

	@Test
	public void aPromoAskedForBeforeTheAppIsReadShowsOnceItIs() {
		StandIn.seed(data);
		// There is no wait for doneAPP, so the promo is asked for while init is still reading the
		// app, and it still starts afterwards.
		MyHouse.init(activity, KEY);
		new com.renbetix.InitAds(activity);
		StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(PromoActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Without the spinner, the show reads the app itself.
		StandIn.seed(data);
		MyHouse.init(activity, KEY);
		MyHouse.showADNoProgressBar();
		StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(PromoActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void adsAlreadyShownOnTheDeviceAreLeftOutUntilAllWere() {
		// With appodealAux true and ad1 already in this device's lastad history, only ad2 is
		// offered.
		at("appsmaster", KEY).put("appodealAux", true);
		data.put("lastad", Map.of(StandIn.DEVICE, Map.of("ad1", Map.of("id", "ad1"))));
		init();
		MyHouse.showADNoProgressBar();
		StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(1, MyHouse.adsList.size());
		assertEquals("ad2", MyHouse.adsList.get(0).getId());

		// Both shown: with appodealAux the history is kept and no promo shows.
		data.put("lastad", Map.of(StandIn.DEVICE, Map.of("ad1", Map.of("id", "ad1"), "ad2", Map.of("id", "ad2"))));
		// Takes the intent left by the first part, so the later null check sees only new starts.
		nextStarted();
		init();
		MyHouse.showADNoProgressBar();
		// Waits for isShow before asserting that nothing started.
		StandIn.waitFor(() -> MyHouse.app.isShow());
		assertNull(nextStarted());
		assertNotNull(StandIn.read(StandIn.DB + "lastad/" + StandIn.DEVICE));

		// Without it the history is cleared.
		at("appsmaster", KEY).put("appodealAux", false);
		init();
		MyHouse.showADNoProgressBar();
		StandIn.waitFor(() -> MyHouse.app.isShow());
		// The history is cleared after the show, so the test waits for the lastad node to
		// disappear.
		StandIn.waitFor(() -> StandIn.read(StandIn.DB + "lastad/" + StandIn.DEVICE) == null);
		assertNull(nextStarted());
	}

	@Test
	public void anInactiveCampaignShowsNoPromo() {
		at("campaigns", "camp1").put("active", false);
		init();
		new com.renbetix.InitAds(activity);
		// Waits until camp1 is loaded so the no-start check comes after the campaign was read.
		StandIn.waitFor(() -> "camp1".equals(MyHouse.camp.getKey()));
		StandIn.read(StandIn.DB + "ads");
		assertNull(nextStarted());
	}

	@Test
	public void thePushIsNotifiedCountedAndItsTapOpensTheLink() {
		// Interval 0 makes a one-shot push, and the link gives its tap a target.
		at("pushs", KEY).put("interval", 0);
		at("pushs", KEY).put("link", "https://videos.example/new");
		init();
		// The saved push has an app key only once init has stored it.
		StandIn.waitFor(() -> !MyHouse.getPushShared(activity).getAppKey().isEmpty());
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// The receiver builds the notification from the push, with title, text and a large icon,
		// and counts one impression in today's pushReport.
		new MyHousePushReceiver().onReceive(activity, new Intent());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("New videos", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New cartoons are in.", notification.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(notification.getLargeIcon());
		String report = PROMO + "pushReport/" + KEY + "/" + today;
		StandIn.await(report, (Map<String, Object> v) -> Long.valueOf(1).equals(v.get("impressions")));

		// Interval 0 is a one-shot push.
		manager.cancelAll();
		// After the first notification, a second fire with interval 0 shows nothing.
		new MyHousePushReceiver().onReceive(activity, new Intent());
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		// Opening the push starts its link, finishes, leaves no alarm scheduled and counts one
		// click.
		PushActivity push = Robolectric.buildActivity(PushActivity.class).setup().get();
		assertEquals("https://videos.example/new", nextStarted().getDataString());
		assertTrue(push.isFinishing());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		StandIn.await(report, (Map<String, Object> v) -> Long.valueOf(1).equals(v.get("clicks")));

		// With an empty link, the tap starts the Splash class instead.
		MyHouse.push.setLink("");
		Robolectric.buildActivity(PushActivity.class).setup();
		assertEquals("com.renbetix.Splash", nextStarted().getComponent().getClassName());
	}

	@Test
	public void startRecordsAFirstInstallThenCountsTheDailyReport() {
		seedWithoutInit();
		// init is skipped here, so the user id is set on the app directly.
		MyHouse.app.setUserId("user1");
		String report = ADS + "report/user1/" + today + "/stats_" + KEY;

		// The first start records one install and one session, and the device is not yet marked
		// Installed.
		new InitReport(activity).start();
		Map<String, Object> installs = StandIn.await(ADS + "report/user1/" + today + "/install/" + KEY, v -> true);
		assertEquals(1L, installs.get("count"));
		Map<String, Object> first = StandIn.await(report, v -> true);
		assertEquals(1L, first.get("sessions"));
		assertFalse(prefs("MyHouse").getBoolean("Installed", false));

		// Now the server knows the device: the device is marked installed and the report counted again.
		prefs("MyHouse").edit().putInt("Sessions", 2).commit();
		new InitReport(activity).start();
		Map<String, Object> second = StandIn.await(report, v -> Long.valueOf(2).equals(v.get("sessions")));
		assertEquals(1L, second.get("lowActiveUsers"));
		assertTrue(prefs("MyHouse").getBoolean("Installed", false));
		@SuppressWarnings("unchecked")
		Map<String, Long> statistics = (Map<String, Long>) second.get("statistics");
		// statistics must hold a 2 somewhere; the key it sits under is not checked.
		assertTrue(statistics.toString(), statistics.containsValue(2L));
		assertEquals(1L, ((Map<?, ?>) StandIn.read(ADS + "report/user1/" + today + "/install/" + KEY)).get("count"));
	}

	@Test
	public void aSessionIsCountedOnceAndAveragesTheActiveTime() {
		seedWithoutInit();
		// 60 over 2 sessions; after removeActiveUsers the count is 3 and the time is 20, which
		// matches 60 / 3.
		prefs("Active").edit().putLong("activeTime", 60).putLong("activeCount", 2).commit();
		new InitReport(activity);
		InitReport.removeActiveUsers();
		assertEquals(20, prefs("Active").getLong("activeTime", 0));
		assertEquals(3, prefs("Active").getLong("activeCount", 0));
		Map<String, Object> end = StandIn.await(ADS + "stats/" + KEY + "/" + StandIn.DEVICE, (Map<String, Object> v) -> "20".equals(v.get("activeTime")));
		assertEquals("3", end.get("activeCount"));
		// The server's stats carry the same start and end times stored locally.
		assertEquals(prefs("Active").getString("starttime", null), end.get("starttime"));
		assertEquals(prefs("Active").getString("endtime", null), end.get("endtime"));
	}

	@Test
	public void prepareReportReportsTheAppWithoutAnAdImpression() {
		seedWithoutInit();
		MyHouse.camp.setUserId("user1");
		MyHouse.camp.setKey("camp1");
		// prepareReport writes a stats_ report under PROMO with zero impressions and the campaign
		// key.
		new ReportUtil(activity).prepareReport();
		Map<String, Object> report = StandIn.await(PROMO + "report/user1/" + today + "/stats_" + KEY, v -> true);
		assertEquals(0L, report.get("impressions"));
		assertEquals("camp1", report.get("campKey"));
	}

	@Test
	public void savePushSharedKeepsThePushAndLetsItNotifyAgain() {
		MyHouse.push = new com.zenlavio.entity.Push();
		MyHouse.push.setKey("push9");
		MyHouse.push.setInterval(4);
		MyHouse.push.setActive(true);
		// Interval is preset to true to show that saving the push sets it back to false.
		prefs("MyHouse").edit().putBoolean("Interval", true).commit();
		MyHouse.savePushShared(activity);
		assertEquals("push9", MyHouse.getPushShared(activity).getKey());
		assertEquals(4, MyHouse.getPushShared(activity).getInterval());
		assertFalse(prefs("MyHouse").getBoolean("Interval", true));
	}
}
