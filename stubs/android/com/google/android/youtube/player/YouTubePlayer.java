/*
 * Stand-in for the YouTube Android Player API (a video renderer, not served here). Only the
 * members that the app calls.
 */
package com.google.android.youtube.player;

/**
 * Only part of the library's YouTubePlayer; ErrorReason has just UNKNOWN here, while the library
 * also has reasons such as NETWORK_ERROR.
 */
public interface YouTubePlayer {
	void loadVideo(String videoId);

	void play();

	void pause();

	boolean isPlaying();

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void setOnFullscreenListener(OnFullscreenListener listener);

	enum ErrorReason {
		UNKNOWN
	}

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}
}
