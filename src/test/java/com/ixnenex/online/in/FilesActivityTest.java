/*
 * Robolectric tests of the recorded-files screen. They check list order and the date-and-size
 * line, deleting ticked rows only after confirming, ticks that follow their song through view
 * recycling, and the long-press menu. One test also covers the double-Back dialog on the search
 * screen. Each test starts from two recordings of 500 KiB and 1536 KiB that share one modification
 * time. Rows are read from the list's child views, so assertions need the rows laid out.
 */
package com.ixnenex.online.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {
	private File folder;

	@Before
	public void twoRecordings() throws Exception {
		folder = new File(Environment.getExternalStorageDirectory(), "KaraokeOnline");
		// GregorianCalendar months count from zero, so the 2 here appears as 03 in the expected
		// text.
		long march5 = new GregorianCalendar(2026, 2, 5, 12, 0).getTimeInMillis();
		RecordKaraokeTest.sizeFile(new File(folder, "small.mp3"), 500);
		RecordKaraokeTest.sizeFile(new File(folder, "big.mp3"), 1536);
		// Set after sizing, because writing the file updates its modification time.
		new File(folder, "small.mp3").setLastModified(march5);
		new File(folder, "big.mp3").setLastModified(march5);
	}

	private static String text(ListView list, int row, int id) {
		// getChildAt counts laid-out rows, not adapter positions, so row 0 is the first row on
		// screen.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void theRecordedTabListsTheRecordingsInReverseWithDateAndSize() throws Exception {
		SearchActivityTest.searchNowhere();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Index 1 is the files tab. Idling the main looper lets the embedded FilesActivity build
		// its rows.
		main.getTabHost().setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((FilesActivity) main.getCurrentActivity()).getListView();
		// folder.list() gives the listing order, and the screen is expected to show it reversed,
		// so row 0 holds listing[1].
		String[] listing = folder.list();
		assertEquals(2, list.getAdapter().getCount());
		for (int row = 0; row < 2; row++) {
			String name = text(list, row, R.id.tvName);
			assertEquals(listing[1 - row], name + ".mp3");
			// 1536 KiB is 1.5 MiB, so the big file is expected in MB while 500 KiB stays in KB.
			assertEquals(name.equals("small") ? "05/03/2026 - 500 KB" : "05/03/2026 - 1.5 MB", text(list, row, R.id.tvLyric));
		}
	}

	@Test
	public void deleteRemovesTheCheckedRecordingsOnlyAfterConfirming() {
		FilesActivity files = Robolectric.setupActivity(FilesActivity.class);
		ListView list = files.getListView();
		files.findViewById(R.id.imgDel).performClick();
		// With nothing ticked, the delete button only shows a toast and opens no dialog.
		assertEquals("Choose at least one track for delete", ShadowToast.getTextOfLatestToast());

		// The name is read before deleting, because the row's view is rebound once the list
		// refreshes.
		String name = text(list, 0, R.id.tvName);
		((CheckBox) list.getChildAt(0).findViewById(R.id.chkitem)).setChecked(true);
		files.findViewById(R.id.imgDel).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure you want to delete 1 tracks?", shadowOf(confirm).getMessage().toString());
		// Files go only on the positive button. Idling runs whatever the screen posts after
		// deleting.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(folder, name + ".mp3").exists());
		assertEquals("Deleted 1 Songs", ShadowToast.getTextOfLatestToast());
		// The adapter count drops with the file, so the list refreshes in place.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aTickStaysWithItsSongWhenTheListScrolls() throws Exception {
		// Forty more files make the list longer than the screen, so scrolling recycles row views
		// and a tick must follow its song, not its view.
		for (int i = 0; i < 40; i++) RecordKaraokeTest.sizeFile(new File(folder, "song" + i + ".mp3"), 1);
		FilesActivity files = Robolectric.setupActivity(FilesActivity.class);
		ListView list = files.getListView();
		String chosen = text(list, 0, R.id.tvName);
		((CheckBox) list.getChildAt(0).findViewById(R.id.chkitem)).setChecked(true);
		// After the two one-row scrolls the first visible row is 2, so the ticked song is off
		// screen and its view shows another song.
		for (int first = 1; first <= 2; first++) {
			list.setSelection(first);
			shadowOf(Looper.getMainLooper()).idle();
		}
		files.findViewById(R.id.imgDel).performClick();
		// While the ticked song is off screen, delete finds no ticked row, so the recycled view
		// showing another song must be unticked.
		assertEquals("Choose at least one track for delete", ShadowToast.getTextOfLatestToast());

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Back at the top, the tick is back on its song, so this delete removes exactly that file.
		files.findViewById(R.id.imgDel).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(folder, chosen + ".mp3").exists());
		// 2 plus 40 files, less the one deleted, leaves 41.
		assertEquals(41, folder.list().length);
	}

	@Test
	public void aLongPressGivesSongInfoAndDelete() {
		FilesActivity files = Robolectric.setupActivity(FilesActivity.class);
		ListView list = files.getListView();
		// Picks the row showing small, whichever order the listing gave.
		int row = text(list, 0, R.id.tvName).equals("small") ? 0 : 1;
		list.showContextMenuForChild(list.getChildAt(row));
		// Item id 4 opens the info dialog and id 5 deletes; both act on the row the menu was
		// opened for.
		files.onContextItemSelected(new RoboMenuItem(4));
		AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Song Info", shadowOf(info).getTitle().toString());
		assertEquals("Song name: small\n\nDisk: 500 KB\nDate: 05/03/2026 12:00:00", shadowOf(info).getMessage().toString());

		files.onContextItemSelected(new RoboMenuItem(5));
		assertFalse(new File(folder, "small.mp3").exists());
		assertEquals("Song 'small' removed successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void backTwiceOnSearchOffersTheSharingApp() throws Exception {
		SearchActivityTest.searchNowhere();
		SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		// The first Back only warns; the second opens the sharing dialog instead of leaving.
		search.onBackPressed();
		assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		search.onBackPressed();
		assertEquals("Karaoke sharing application", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
	}
}
