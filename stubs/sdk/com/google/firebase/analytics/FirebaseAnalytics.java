package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the analytics SDK (no analytics service here): each event is printed as a line.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String event, Bundle parameters) {
        StringBuilder line = new StringBuilder("[analytics] ").append(event);
        for (String key : parameters.keySet())
            line.append(' ').append(key).append('=').append(parameters.get(key));
        System.out.println(line);
    }
}
