/*
 * Robolectric tests that follow playback from the record screen and the files list through
 * MusicService and back to the screens. Robolectric only records started-service intents, so each
 * one is handed to a single service instance by hand. ShadowMediaPlayer is told every source lasts
 * 60 seconds, so prepare and start succeed. The service is destroyed after each test, releasing
 * the shared static player.
 */
package com.ixnenex.online.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private File folder;
	/**
	 * One instance per test: later intents go to the same service, as Android delivers repeat
	 * starts to a running service.
	 */
	private ServiceController<MusicService> service;

	@Before
	public void grantAndLetFilesPlay() {
		shadowOf(app).grantPermissions(RecordKaraokeTest.PERMISSIONS);
		// The shadow player fails a source with no media info. 60000 ms keeps every track playing
		// for the whole test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		folder = new File(Environment.getExternalStorageDirectory(), "KaraokeOnline");
	}

	@After
	public void stopService() {
		// Destroying releases MusicService.mPlayer and nulls it, so no playing player carries into
		// the next test.
		if (service != null) service.destroy();
	}

	/** Hands the next intent the app started to MusicService, as Android would. */
	private void deliverNextStartedService() {
		// Takes the oldest started intent not yet delivered. In startCommand, 0 is the flags and 1
		// the start id.
		Intent intent = shadowOf(app).getNextStartedService();
		// The first delivery creates the service, and later ones reuse it with the new intent.
		service = service == null ? Robolectric.buildService(MusicService.class, intent).create() : service.withIntent(intent);
		service.startCommand(0, 1);
	}

	private void assertPlays(File file) {
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(MusicService.mPlayer).getDataSource());
		assertTrue(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void playOnTheRecordScreenPlaysTheTakeAndPlayAgainPausesIt() throws Exception {
		RecordKaraoke record = RecordKaraokeTest.open("Take");
		record.findViewById(R.id.start).performClick();
		record.findViewById(R.id.start).performClick();
		// Clearing discards any service starts from the two Start taps, so the next delivered
		// intent is the one Play sends.
		shadowOf(app).clearStartedServices();
		record.findViewById(R.id.play).performClick();
		deliverNextStartedService();
		assertPlays(new File(folder, "Take.mp3"));
		assertEquals("Take", MusicService.getDataTitle());

		// A second Play tap sends the pause action.
		record.findViewById(R.id.play).performClick();
		deliverNextStartedService();
		assertFalse(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void aTapOnTheSecondRecordingPlaysIt() throws Exception {
		RecordKaraokeTest.sizeFile(new File(folder, "first.mp3"), 1);
		RecordKaraokeTest.sizeFile(new File(folder, "second.mp3"), 1);
		FilesActivity files = Robolectric.setupActivity(FilesActivity.class);
		ListView list = files.getListView();
		// Whichever file row 1 shows is played, and its title names the file to expect.
		View row = list.getChildAt(1);
		list.performItemClick(row, 1, 1);
		// PlayerRecord is built from the intent the row tap started, as the system would launch
		// it.
		PlayerRecord player = Robolectric.buildActivity(PlayerRecord.class, shadowOf(files).getNextStartedActivity()).setup().get();
		deliverNextStartedService();
		String title = ((TextView) row.findViewById(R.id.tvName)).getText().toString();
		assertPlays(new File(folder, title + ".mp3"));
		assertEquals(title, ((TextView) player.findViewById(R.id.tvPlayerTitle)).getText().toString());

		// The first tap pauses through the service. The second resumes on the player directly, so
		// there is no intent to deliver.
		player.findViewById(R.id.btnPlayPause).performClick();
		deliverNextStartedService();
		assertFalse(MusicService.mPlayer.isPlaying());
		player.findViewById(R.id.btnPlayPause).performClick();
		assertTrue(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void theEndOfATrackHidesTheBarOfTheNamedScreen() throws Exception {
		RecordKaraokeTest.sizeFile(new File(folder, "song.mp3"), 1);
		// With a single recording, Id "0" picks song.mp3.
		Robolectric.buildActivity(PlayerRecord.class, new Intent().putExtra("Id", "0")).setup();
		deliverNextStartedService();
		FilesActivity files = Robolectric.setupActivity(FilesActivity.class);
		// FilesActivity, opened while the track plays, shows the bar with its title. Hiding the
		// bar relies on FilesActivity being the screen MusicService has named.
		assertEquals(View.VISIBLE, FilesActivity.linPlaying.getVisibility());
		assertEquals("song", ((TextView) files.findViewById(R.id.txtPlaying)).getText().toString());
		// Fires the completion callback at once instead of waiting out the 60-second track.
		shadowOf(MusicService.mPlayer).invokeCompletionListener();
		assertEquals(View.GONE, FilesActivity.linPlaying.getVisibility());
	}
}
