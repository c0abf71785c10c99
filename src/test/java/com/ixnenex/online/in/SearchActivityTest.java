/*
 * Robolectric tests of SearchActivity that share one loopback SearchServer, started once before
 * all tests and closed after them. Each test sets youtube.root to that server's root URL, so a
 * test that ran searchNowhere leaves the next test's URL unchanged. waitFor pumps the main looper,
 * so results posted from background work can reach the views.
 */
package com.ixnenex.online.in;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import youtube.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private static SearchServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so test runs don't collide.
		server = new SearchServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	@Before
	public void pointAtServer() {
		System.setProperty("youtube.root", server.rootUrl());
	}

	/** Points the app at a stand-in that has stopped, for tests that look at no search result. */
	static void searchNowhere() throws Exception {
		// The try block closes the server before the method returns, so the property names a
		// loopback port where nothing is listening any more.
		try (SearchServer stopped = new SearchServer(0)) {
			System.setProperty("youtube.root", stopped.rootUrl());
		}
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The loop stops without failing once its time is up; the assertion that follows then
		// reports the timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			// idle runs the tasks already posted to the main looper, such as handing a finished
			// result list to the ListView.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void searchTabFillsFromPresetThenSearchesTypedWords() throws Exception {
		// The current activity is the one hosted by MainActivity's selected tab; if that is not a
		// SearchActivity, the cast throws.
		SearchActivity search = (SearchActivity) Robolectric.setupActivity(MainActivity.class).getCurrentActivity();
		ListView list = search.getListView();
		waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Karaoke Online", ((TextView) row.findViewById(R.id.txtViews)).getText().toString());
		assertEquals("" + Calendar.getInstance().get(Calendar.YEAR), ((TextView) row.findViewById(R.id.txtLikes)).getText().toString());
		assertEquals(View.GONE, search.findViewById(R.id.txtept).getVisibility());

		search.findViewById(R.id.rdLyric).performClick();
		EditText input = search.findViewById(R.id.ipSearch);
		input.setText("  my  song ");
		// waitFor compares adapters by identity, so it ends when the search result replaces this
		// preset adapter.
		ListAdapter preset = list.getAdapter();
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> list.getAdapter() != preset);
		// lastQuery holds q after URL decoding, so these pluses are literal characters in the
		// decoded query. The expected value shows the typed text trimmed, the run of spaces
		// collapsed to one plus, and karaoke lyric appended for the Lyric choice.
		assertEquals("my+song+karaoke+lyric", server.lastQuery);
		row = list.getAdapter().getView(0, null, list);
		assertEquals("My Heart Will Go On Karaoke Lyric", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent record = shadowOf(search).getNextStartedActivity();
		assertEquals(RecordKaraoke.class.getName(), record.getComponent().getClassName());
		// Row 0 is the top catalogue hit for the query, so its video id and title travel as the
		// Tag and Title extras.
		assertEquals("Rw8eD2fGh6t", record.getStringExtra("Tag"));
		assertEquals("My Heart Will Go On Karaoke Lyric", record.getStringExtra("Title"));
	}

	@Test
	public void offlineShowsTheErrorDialogAndText() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the activity finds no connection during setup, so this test
		// needs no server.
		shadowOf(cm).setActiveNetworkInfo(null);
		SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Network Connection Error", shadowOf(dialog).getTitle().toString());
		assertEquals("Internet connection error, please check again...", ((TextView) search.findViewById(R.id.txtept)).getText().toString());
	}

	@Test
	public void searchWithTheServerStoppedEndsInTheErrorText() throws Exception {
		// The network is still up here, so the app sends its request, and the refused connection
		// ends in the error text.
		searchNowhere();
		SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		TextView text = search.findViewById(R.id.txtept);
		waitFor(() -> text.getText().toString().startsWith("Internet"));
		assertEquals("Internet connection error, please check again...", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());
	}
}
