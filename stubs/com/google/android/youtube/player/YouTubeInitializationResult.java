// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, not in any registry): the
// service is missing, which is what initialization reports.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return null;
    }
}
