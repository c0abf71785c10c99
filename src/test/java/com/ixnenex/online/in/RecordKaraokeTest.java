/*
 * Robolectric tests of the recording screen. A take is recorded into KaraokeOnline under the song
 * title while the video plays, is stopped by the button or by the video's end, and is scored by
 * its size. Other tests cover titles that would leave the folder, a recorder that fails to
 * prepare, and the Back result. They also cover a round avatar, player-failure recovery and the
 * permission request. Private fields are read and replaced through ReflectionHelpers, so renaming
 * them breaks these tests, and the other test classes reuse open, sizeFile and PERMISSIONS.
 */
package com.ixnenex.online.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordKaraokeTest {
	/**
	 * Granted before each test here and in PlaybackTest, because recording needs the microphone
	 * and external storage.
	 */
	static final String[] PERMISSIONS = { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private File folder;
	/**
	 * The expected score bands up to 3072 KiB are shifted by this amount. Integer division drops
	 * any remainder.
	 */
	private static final int DB = MediaRecorder.getAudioSourceMax() / 2;

	@Before
	public void grantAndLetBeepsPlay() {
		folder = new File(Environment.getExternalStorageDirectory(), "KaraokeOnline");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// Gives every media source a 200 ms duration, so the shadow player can prepare whatever
		// the screen plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** The record screen as a tap on a search result opens it. */
	static RecordKaraoke open(String title) {
		// Tag carries the video id and Title the song title, as a tap on a search result passes
		// them.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordKaraoke.class).putExtra("Tag", "Rw8eD2fGh6t").putExtra("Title", title);
		// setup runs create, start and resume, so the screen is ready for clicks.
		return Robolectric.buildActivity(RecordKaraoke.class, intent).setup().get();
	}

	static void sizeFile(File file, long kib) throws Exception {
		// mkdirs comes first because the folder may not exist yet. setLength sizes the file
		// without writing content, for example 1536 gives 1572864 bytes.
		file.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(kib * 1024);
		}
	}

	private static ShadowMediaRecorder recorder(RecordKaraoke record) {
		// The shadow exposes the output path and the state the screen gave its real recorder.
		return shadowOf((MediaRecorder) ReflectionHelpers.getField(record, "myRecorder"));
	}

	private static int shownScore(RecordKaraoke record) throws Exception {
		// The shown number is checked only once counter reaches intdiem. Idling then flushes the
		// last update to the text view.
		int total = ReflectionHelpers.getField(record, "intdiem");
		SearchActivityTest.waitFor(() -> (int) ReflectionHelpers.getField(record, "counter") >= total);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(total), ((TextView) record.findViewById(R.id.tvDiem)).getText().toString());
		return total;
	}

	@Test
	public void recordSingsIntoTheTakeAndRecordAgainScoresIt() throws Exception {
		RecordKaraoke record = open("My Heart");
		YouTubePlayer player = ReflectionHelpers.getField(record, "player");
		Button start = record.findViewById(R.id.start);
		// The first tap starts the take and the video together. The take's path is the title plus
		// .mp3 inside KaraokeOnline.
		start.performClick();
		assertEquals(new File(folder, "My Heart.mp3").getAbsolutePath(), recorder(record).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(record).getState());
		assertTrue(player.isPlaying());
		assertEquals("Recording", start.getText().toString());

		// Growing the take to 1500 KiB before stopping puts it in the 1025 to 3072 band, expected
		// to score 50 to 65 plus DB.
		sizeFile(new File(folder, "My Heart.mp3"), 1500);
		start.performClick();
		assertEquals("Record", start.getText().toString());
		assertTrue(!player.isPlaying());
		int score = shownScore(record);
		assertTrue(score >= 50 + DB && score <= 65 + DB);

		// The folder link closes this screen and opens the recorded list.
		record.findViewById(R.id.tvForder).performClick();
		assertTrue(record.isFinishing());
		assertEquals(FilesActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theVideosEndStopsTheTake() throws Exception {
		RecordKaraoke record = open("Hello");
		Button start = record.findViewById(R.id.start);
		start.performClick();
		// Calls the screen's own listener, as the player would at the video's end.
		YouTubePlayer.PlayerStateChangeListener listener = ReflectionHelpers.getField(record, "playerStateChangeListener");
		listener.onVideoEnded();
		assertEquals("Record", start.getText().toString());
		// After the video ends, the recorder must be in the data-source-configured state rather
		// than recording.
		assertEquals(ShadowMediaRecorder.STATE_DATA_SOURCE_CONFIGURED, recorder(record).getState());
		int score = shownScore(record);
		// The take was never sized, so it scores in the lowest band, 45 to 50 plus DB.
		assertTrue(score >= 45 + DB && score <= 50 + DB);
	}

	@Test
	public void diemScoresByTheTakesSizeInKiB() throws Exception {
		RecordKaraoke record = open("Bands");
		File take = new File(folder, "Bands.mp3");
		// Each row holds a size in KiB, then the lowest and highest allowed score. For example,
		// 1023 KiB gives 45+DB to 50+DB and 1025 KiB gives 50+DB to 65+DB. Above 3072 KiB the band
		// is 80 to 100 with no offset.
		long[][] bands = { { 1023, 45 + DB, 50 + DB }, { 1025, 50 + DB, 65 + DB }, { 3072, 65 + DB, 80 + DB }, { 3073, 80, 100 } };
		for (long[] band : bands) {
			sizeFile(take, band[0]);
			// Twenty draws per band check a score that can vary within its band.
			for (int i = 0; i < 20; i++) {
				int score = record.Diem();
				assertTrue(Arrays.toString(band) + " " + score, score >= band[1] && score <= band[2]);
			}
		}
	}

	@Test
	public void aTitleWithDotsOrSlashesKeepsTheTakeInsideKaraokeOnline() {
		// A leading "../" is dropped and slashes become underscores, so the take stays inside the
		// folder.
		assertEquals(new File(folder, "x.mp3").getAbsolutePath(), ReflectionHelpers.getField(open("../x"), "outputFile"));
		assertEquals(new File(folder, "AC_DC - Thunder.mp3").getAbsolutePath(), ReflectionHelpers.getField(open("AC/DC - Thunder"), "outputFile"));
	}

	@Test
	public void aTakeTheRecorderCannotStartIsNeitherShownAsRecordingNorScored() {
		RecordKaraoke record = open("No Folder");
		// A recorder whose prepare always throws makes the take fail to start.
		ReflectionHelpers.setField(record, "myRecorder", new MediaRecorder() {
			@Override
			public void prepare() throws IOException {
				throw new IOException("no folder");
			}
		});
		Button start = record.findViewById(R.id.start);
		start.performClick();
		// A failed prepare must leave the label at Record and skip the start toast. The next tap
		// then shows no score.
		assertEquals("Record", start.getText().toString());
		assertNotEquals("Recording Karaoke", ShadowToast.getTextOfLatestToast());
		start.performClick();
		assertEquals(View.GONE, record.findViewById(R.id.tvDiem).getVisibility());
	}

	@Test
	public void theBackKeyHandsTheTitleBackWithCode100() {
		RecordKaraoke record = open("Going Back");
		// A key-down alone finishes the screen.
		record.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(record.isFinishing());
		assertEquals(100, shadowOf(record).getResultCode());
		assertEquals("Going Back", shadowOf(record).getResultIntent().getStringExtra("isPlay"));
	}

	@Test
	public void anAvatarShowsRoundOnTheDisc() throws Exception {
		// The avatar is read from Icon/avatar.png inside KaraokeOnline, and an 8 by 8 PNG is
		// enough.
		File avatar = new File(folder, "Icon/avatar.png");
		avatar.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(avatar)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(((ImageView) open("Avatar").findViewById(R.id.imgDisc)).getDrawable() instanceof RoundImage);
	}

	@Test
	public void aRecoverablePlayerFailureShowsItsDialogAndRetriesWhenItReturns() {
		RecordKaraoke record = open("Retry");
		// SERVICE_MISSING is user-recoverable, so a dialog is expected rather than a toast.
		record.onInitializationFailure(null, YouTubeInitializationResult.SERVICE_MISSING);
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		// Clearing player first shows that the retry on request code 1 builds a new one.
		ReflectionHelpers.setField(record, "player", null);
		record.onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(((YouTubePlayer) ReflectionHelpers.getField(record, "player")).isPlaying());
	}

	@Test
	public void withoutPermissionsRecordAsksForThem() {
		RecordKaraoke record = open("Asks");
		// Permissions are denied only after the screen opens, so the check made at the Record tap
		// is what is tested.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
		record.findViewById(R.id.start).performClick();
		// The request uses code 100, and nothing is recorded, so the recorder stays configured.
		assertEquals(100, shadowOf(record).getLastRequestedPermission().requestCode);
		assertEquals(ShadowMediaRecorder.STATE_DATA_SOURCE_CONFIGURED, recorder(record).getState());
	}
}
