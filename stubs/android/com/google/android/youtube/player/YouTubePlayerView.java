/*
 * Stand-in for the YouTube Android Player API (a video renderer, not served here). The view is
 * a plain solid box. initialize hands the listener a player at once; that player remembers the
 * loaded video and reports loadVideo, play and pause to the listeners set on it.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		listener.onInitializationSuccess(this, new Player(), false);
	}

	private static final class Player implements YouTubePlayer {
		private String videoId;
		private PlayerStateChangeListener stateListener;
		private PlaybackEventListener playbackListener;
		private boolean playing;

		@Override
		public void loadVideo(String videoId) {
			this.videoId = videoId;
			if (stateListener != null) {
				stateListener.onLoading();
				stateListener.onLoaded(videoId);
			}
		}

		@Override
		public void play() {
			playing = videoId != null;
			if (playing && playbackListener != null) playbackListener.onPlaying();
		}

		@Override
		public void pause() {
			if (playing && playbackListener != null) playbackListener.onPaused();
			playing = false;
		}

		@Override
		public boolean isPlaying() {
			return playing;
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			stateListener = listener;
		}

		@Override
		public void setPlaybackEventListener(PlaybackEventListener listener) {
			playbackListener = listener;
		}

		@Override
		public void setOnFullscreenListener(OnFullscreenListener listener) {
		}
	}
}
