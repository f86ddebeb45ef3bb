/*
 * Drives the favorites, channels and history list screens over preference files that store seeds,
 * then checks row layout, thumbnail clicks into the player, row deletion and the empty-list
 * dialog. Each test seeds its file before it builds the list activity, because the list reads the
 * file during setup. row asks the adapter for one row, and startedClass reads the next intent the
 * application started.
 */
package com.soldelin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldelin.MainActivity;
import com.soldelin.R;
import com.soldelin.fullscreen.FullScreenActivity;
import com.zenlavio.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The saved lists, with entries as the player stores them: slots 1 and 3, slot 2 deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	/**
	 * Rebuilt before each test; its getSharedPreferences opens the same files the list activities
	 * read, so seeding goes through it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		StandIn.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Size is written as 3 although only two slots exist, so a list must scan up to Size and skip
	 * the missing slot; that is why the favorites list counts 2 rows and position 1 holds slot 3.
	 */
	private SharedPreferences store(String file) {
		SharedPreferences.Editor editor = main.getSharedPreferences(file, 0).edit().putInt("Size", 3);
		for (String slot : new String[] {"1", "3"}) {
			// Each slot's id key stores its own name, e.g. slot 3 writes key3 as key3, and Title3,
			// Link3 and Img3 are built from that id.
			String key = "key" + slot;
			editor.putString(key, key).putString("Title" + slot, "Video " + slot)
					.putString("Link" + slot, "https://m.youtube.com/watch?v=" + key)
					.putString("Img" + slot, "http://img.youtube.com/vi/" + key + "/default.jpg");
		}
		// commit rather than apply, so the values are written before the list activity is built
		// and reads them.
		editor.commit();
		return main.getSharedPreferences(file, 0);
	}

	/**
	 * Asks the adapter for a new row with no view to recycle; the tests rely on its child order,
	 * with the thumbnail or title first and the buttons after it.
	 */
	private static LinearLayout row(Activity list, int position) {
		ListView view = list.findViewById(R.id.list);
		return (LinearLayout) view.getAdapter().getView(position, null, view);
	}

	/**
	 * Takes the next started intent off the application's queue, so each call uses up one start;
	 * with nothing queued, getComponent is called on null and throws.
	 */
	private static String startedClass() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void favoritesShowThumbnailsOpenThePlayerAndDeleteAnEntry() {
		SharedPreferences tube = store("Tube");
		Activity list = Robolectric.buildActivity(FavoriteListView.class).setup().get();
		assertEquals(2, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
		LinearLayout row = row(list, 1);
		ImageView thumbnail = (ImageView) row.getChildAt(0);
		// The thumbnail is set later rather than during getView, so the test waits for a drawable
		// before clicking.
		StandIn.waitFor(() -> thumbnail.getDrawable() != null);

		thumbnail.performClick();
		assertEquals(FullScreenActivity.class.getName(), startedClass());
		// Position 1 is slot 3, so the player receives Link3 through its static strUrl.
		assertEquals("https://m.youtube.com/watch?v=key3", FullScreenActivity.strUrl);

		// Child 1 of a favorites row deletes the entry: all four slot-3 keys go, slot 1 stays, and
		// the list restarts itself while the old instance finishes.
		row.getChildAt(1).performClick();
		assertFalse(tube.contains("Title3") || tube.contains("Link3") || tube.contains("Img3") || tube.contains("key3"));
		assertTrue(tube.contains("Link1"));
		assertEquals(FavoriteListView.class.getName(), startedClass());
		assertTrue(list.isFinishing());
	}

	@Test
	public void channelsShowTheirTitlesAndDeleteFromChannels() {
		SharedPreferences channels = store("Channels");
		Activity list = Robolectric.buildActivity(ChannelListView.class).setup().get();
		LinearLayout row = row(list, 0);
		assertEquals("Video 1", ((TextView) row.getChildAt(0)).getText().toString());
		// In a channels row the delete control is the third child, after the title.
		row.getChildAt(2).performClick();
		assertFalse(channels.contains("Link1") || channels.contains("key1"));
		assertEquals(ChannelListView.class.getName(), startedClass());
	}

	@Test
	public void historyRowsHaveNoDeleteButton() {
		store("History");
		Activity list = Robolectric.buildActivity(HistoryListView.class).setup().get();
		// Each history row has a single child, so it offers nothing to delete.
		assertEquals(1, row(list, 0).getChildCount());
		assertEquals(1, row(list, 1).getChildCount());
	}

	@Test
	public void anEmptyListSaysSoAndClosesOnOk() {
		// Tube is not seeded here, so the favorites list opens on its empty dialog.
		Activity list = Robolectric.buildActivity(FavoriteListView.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.favoriteempty), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work posted by the click runs before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
		// Closing on OK starts no other activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
