package com.evroro.pgapp.decode;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Leaves the scan screen (a back press on the host) after five minutes without a scan result,
 * so that the camera does not stay on for nothing.
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MINUTES = 5;

    private final Activity activity;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private ScheduledFuture<?> future;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * Starts the five minutes again.
     */
    public synchronized void onActivity() {
        if (future != null) {
            future.cancel(false);
        }
        future = executor.schedule(() -> activity.runOnUiThread(activity::onBackPressed),
                INACTIVITY_DELAY_MINUTES, TimeUnit.MINUTES);
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
