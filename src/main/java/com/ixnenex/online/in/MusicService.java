/*
 * Plays one recording at a time in the background and shares its MediaPlayer and now-playing state
 * with the screens through static fields. PlayerRecord sets the kind and the title, then starts
 * the URL action. PlayerRecord also resumes playback by calling start on mPlayer itself. When a
 * track completes, the bar of the screen last named by setClassName is hidden.
 */
package com.ixnenex.online.in;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

/**
 * Plays a recording in the background. The action com.ixnenex.online.in.action.URL, with the
 * kind "REC" set, plays the file in the Path extra from its start; com.ixnenex.online.in.action.PAUSE
 * pauses it. When a track ends, the now-playing bar of the screen named by setClassName is hidden.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {
	/**
	 * Shared with PlayerRecord and the tests, which read it and start it directly. It is null
	 * until the first play and is null again after onDestroy.
	 */
	public static MediaPlayer mPlayer;
	private static String dataTitle = "";
	/**
	 * Nothing here resets this field, so once it is "REC" every later URL request plays.
	 */
	private static String dataOnOff = "";
	/**
	 * Compared with the exact strings "SearchActivity" and "FilesActivity". Any other value hides
	 * no bar at completion.
	 */
	private static String className = "";

	public static void setDataTitle(String title) {
		dataTitle = title;
	}

	public static String getDataTitle() {
		return dataTitle;
	}

	public static void setDataOnOff(String onOff) {
		dataOnOff = onOff;
	}

	public static void setClassName(String name) {
		className = name;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or an unknown action, falls through both branches and does nothing.
		String action = intent == null ? null : intent.getAction();
		if ("com.ixnenex.online.in.action.URL".equals(action) && "REC".equals(dataOnOff)) {
			play(intent.getStringExtra("Path"));
		} else if ("com.ixnenex.online.in.action.PAUSE".equals(action) && mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		// Not sticky: if the process is killed, the system does not recreate the service to resume
		// playback.
		return START_NOT_STICKY;
	}

	private void play(String path) {
		// Releasing the old player first stops the previous track, so two tracks never play over
		// each other.
		if (mPlayer != null) mPlayer.release();
		mPlayer = new MediaPlayer();
		// The listener is set before start, so even a very short file's end reaches onCompletion.
		mPlayer.setOnCompletionListener(this);
		try {
			mPlayer.setDataSource(path);
			// prepare blocks until the file is ready. If it throws, the error is only logged and
			// mPlayer is left as a new player that is not playing.
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			Log.i("Karaoke", "Cannot play " + path + ": " + e);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if ("SearchActivity".equals(className)) {
			hideBar(SearchActivity.linPlaying, SearchActivity.btnPlaying);
		} else if ("FilesActivity".equals(className)) {
			hideBar(FilesActivity.linPlaying, FilesActivity.btnPlaying);
		}
	}

	private static void hideBar(LinearLayout bar, ImageView disc) {
		if (bar != null) {
			bar.setVisibility(View.GONE);
			disc.clearAnimation();
		}
	}

	@Override
	public void onDestroy() {
		// Nulling after release lets the null checks here and in PlayerRecord see that no player
		// exists.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
}
