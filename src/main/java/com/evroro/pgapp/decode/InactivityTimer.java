package com.evroro.pgapp.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Leaves the scan screen (a back press on the host) after five minutes without a scan result,
 * so that the camera does not stay on for nothing.
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;

    // Shared, so that a new timer can drop what an earlier one posted
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * Starts the five minutes again. One timer runs at a time: the scan screen makes a new one
     * each time its view is made, and that one replaces the last.
     */
    public void onActivity() {
        shutdown();
        handler.postAtTime(activity::onBackPressed, InactivityTimer.class, SystemClock.uptimeMillis() + INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacksAndMessages(InactivityTimer.class);
    }
}
