package com.fenrirel.sum_up_competitive.ads;

/**
 * Passed to the platform target by AdManager.registerCallback; each event arrives as a key and an
 * int value.
 */
public interface AdCallback {

    void onRewarded(String eventKey, int value);
}
