/*
 * Stand-in for the YouTube Android Player API (a video renderer, not served here). Only the
 * members that the app calls; nothing in the stand-in fails, so none is handed out by it.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SERVICE_MISSING(true), INTERNAL_ERROR(false);

	private final boolean userRecoverable;

	YouTubeInitializationResult(boolean userRecoverable) {
		this.userRecoverable = userRecoverable;
	}

	public boolean isUserRecoverableError() {
		return userRecoverable;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(name()).create();
	}
}
