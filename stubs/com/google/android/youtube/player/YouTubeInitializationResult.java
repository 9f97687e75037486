// Stand-in for the YouTube Android Player API initialization result: the outcome of
// YouTubePlayerView.initialize, whether it is user-recoverable and an error dialog naming the reason.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Why a player could (not) be initialized. */
public enum YouTubeInitializationResult {
    SUCCESS(false), NETWORK_ERROR(false), INVALID_APPLICATION_SIGNATURE(false),
    DEVELOPER_KEY_INVALID(false), SERVICE_MISSING(true);

    private final boolean recoverable;

    YouTubeInitializationResult(boolean recoverable) {
        this.recoverable = recoverable;
    }

    /** Whether the user can mend it (through the error dialog). */
    public boolean isUserRecoverableError() {
        return recoverable;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setTitle("YouTube")
                .setMessage("The player could not start: " + name())
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
