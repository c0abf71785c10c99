/*
 * Shows a player screen for one recording and drives playback through MusicService intents and its
 * shared static player. Unless Id is "-2", Id is a row index into SongsMusic's list. The screen
 * then sets the kind and title on MusicService and starts the URL action with the file's path. The
 * button pauses through the PAUSE action but resumes by calling start on the shared player
 * directly.
 */
package com.ixnenex.online.in;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Plays one recording through MusicService. Id "-2" shows the track MusicService holds; any other
 * Id is a row of FilesActivity's list, the recordings in reverse, and that file is played.
 */
public class PlayerRecord extends Activity {
	private Button btnPlayPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_record);
		TextView title = (TextView) findViewById(R.id.tvPlayerTitle);
		btnPlayPause = (Button) findViewById(R.id.btnPlayPause);
		String id = getIntent().getStringExtra("Id");
		// Read before any new start, so for "-2" the label shows whether the held track is already
		// playing.
		boolean playing = MusicService.mPlayer != null && MusicService.mPlayer.isPlaying();
		if (!"-2".equals(id)) {
			ArrayList<HashMap<String, String>> songs = new SongsMusic().getPlayList();
			// With files a then b in listing order, the reversed list makes Id "0" pick b.
			Collections.reverse(songs);
			// Id must be a decimal index below the number of recordings, or parseInt or get
			// throws.
			HashMap<String, String> song = songs.get(Integer.parseInt(id));
			// Must come before startService, because MusicService plays URL requests only once the
			// kind is "REC".
			MusicService.setDataOnOff("REC");
			Intent startPlayer = new Intent("com.ixnenex.online.in.action.URL");
			startPlayer.setData(Uri.parse("rec:"));
			startPlayer.putExtra("Path", song.get("songPath"));
			// setPackage ties the action intent to this app, which recent Android versions require
			// for startService.
			startPlayer.setPackage(getPackageName());
			startService(startPlayer);
			MusicService.setDataTitle(song.get("songTitle"));
			// The label is set to playing at once, because the service starts asynchronously.
			playing = true;
		}
		title.setText(MusicService.getDataTitle());
		showPlaying(playing);
		btnPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no player yet, the tap is ignored.
				if (MusicService.mPlayer == null) return;
				if (MusicService.mPlayer.isPlaying()) {
					Intent stopPlayer = new Intent("com.ixnenex.online.in.action.PAUSE");
					stopPlayer.setPackage(getPackageName());
					startService(stopPlayer);
					showPlaying(false);
				} else {
					// Resumes from the paused position. No intent is needed, because the player is
					// shared statically.
					MusicService.mPlayer.start();
					showPlaying(true);
				}
			}
		});
	}

	private void showPlaying(boolean playing) {
		btnPlayPause.setText(playing ? "Pause" : "Play");
	}
}
