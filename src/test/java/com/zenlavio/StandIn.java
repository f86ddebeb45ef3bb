package com.zenlavio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.appodeal.ads.Appodeal;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.zenlavio.entity.AppMaster;
import com.zenlavio.entity.Campaign;
import com.zenlavio.entity.Push;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Test helper: the stand-in server's database (started by stubs/server/start.sh) and the SDK's
 * static state, which outlives each test.
 */
public final class StandIn {
	public static final String DB = "https://zenlavio.firebaseio.com/";
	public static final String DEVICE = "device-1";

	/** The seed data that the server starts with. */
	public static Map<String, Object> seedFile() throws Exception {
		return new ObjectMapper().readValue(new File("stubs/server/seed.json"), Map.class);
	}

	/** Clears the SDK's state and the ads asked for, and gives the device its id. */
	public static void reset() {
		MyHouse.app = new AppMaster();
		MyHouse.camp = new Campaign();
		MyHouse.push = new Push();
		MyHouse.key = null;
		MyHouse.INITIALIZED = false;
		MyHouse.doneAPP.set(false);
		MyHouse.waitingAD = null;
		MyHouse.progress = null;
		MyHouse.adsList = new ArrayList<>();
		MyHouse.lastAds = new ArrayList<>();
		ReportUtil.ads = null;
		Appodeal.calls.clear();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, DEVICE);
	}

	/** Resets, then writes data as the whole database. */
	public static void seed(Object data) {
		reset();
		Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
		AtomicReference<Boolean> done = new AtomicReference<>(false);
		new Firebase(DB).setValue(data, (FirebaseError error, Firebase ref) -> done.set(true));
		waitFor(done::get);
	}

	/** The value at a URL of the database, read through the client of that URL's host. */
	public static Object read(String url) {
		AtomicReference<Object[]> value = new AtomicReference<>();
		new Firebase(url).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				value.set(new Object[] {snapshot.getValue()});
			}

			@Override
			public void onCancelled(FirebaseError error) {
				fail(error.getMessage());
			}
		});
		waitFor(() -> value.get() != null);
		return value.get()[0];
	}

	/** Reads a URL of the database until its value passes the check, and returns it. */
	@SuppressWarnings("unchecked")
	public static <T> T await(String url, Predicate<T> check) {
		AtomicReference<Object> value = new AtomicReference<>();
		waitFor(() -> {
			value.set(read(url));
			return value.get() != null && check.test((T) value.get());
		});
		return (T) value.get();
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
