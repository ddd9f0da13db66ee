package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK (no ad service here): every ad call prints a line, and callbacks are
 * posted to the main thread, as the real SDK delivers them after the call returns.
 */
public final class AdStandIn {

    /** Set only by a test: the next load of either ad fails (error 3, no ad to show). */
    public static boolean failNextLoad;

    private AdStandIn() {
    }

    public static void log(String line) {
        System.out.println("[ads] " + line);
    }

    static boolean takeFailure() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
