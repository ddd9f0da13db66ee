package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK (no ad service here): every ad call prints a line, and callbacks are
 * posted to the main thread, as the real SDK delivers them after the call returns.
 */
public final class AdStandIn {

    private AdStandIn() {
    }

    public static void log(String line) {
        System.out.println("[ads] " + line);
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
