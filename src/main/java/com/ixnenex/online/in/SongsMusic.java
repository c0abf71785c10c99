package com.ixnenex.online.in;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** The recordings: the .mp3 and .MP3 files of KaraokeOnline in external storage. */
public class SongsMusic {
	final String MEDIA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KaraokeOnline";

	/**
	 * One map a file, in the folder's listing order, with songTitle (the name less its extension)
	 * and songPath. A missing folder gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> getPlayList() {
		ArrayList<HashMap<String, String>> songs = new ArrayList<HashMap<String, String>>();
		File[] files = new File(MEDIA_PATH).listFiles((dir, name) -> name.endsWith(".mp3") || name.endsWith(".MP3"));
		if (files != null) {
			for (File file : files) {
				HashMap<String, String> song = new HashMap<String, String>();
				song.put("songTitle", file.getName().substring(0, file.getName().length() - 4));
				song.put("songPath", file.getPath());
				songs.add(song);
			}
		}
		return songs;
	}
}
