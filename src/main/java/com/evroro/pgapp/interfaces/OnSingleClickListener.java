/*
 * Wraps View.OnClickListener so that subclasses handle clicks in onSingleClick, with a one-second
 * debounce kept per listener instance.
 */
package com.evroro.pgapp.interfaces;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a click that follows the previous one within MIN_CLICK_INTERVAL ms.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime = 0;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A lastClickTime of 0 means no click has passed yet, so the first click goes through. A
        // click 600 ms after the last accepted one is dropped and does not move the timer.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
