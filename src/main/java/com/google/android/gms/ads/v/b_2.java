package com.google.android.gms.ads.v;

/**
 * AndroidLauncher passes getType() and T() unchanged to AdCallback.onRewarded.
 */
public interface b_2 {
    int T();

    String getType();
}
