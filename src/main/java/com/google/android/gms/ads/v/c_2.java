package com.google.android.gms.ads.v;

import android.content.Context;

/**
 * B() is checked before show(); when it is false, the launcher starts a load instead of showing.
 */
public interface c_2 {
    boolean B();

    void a(Context context);

    void a(d listener);

    void a(String adUnitId, com.google.android.gms.ads.d adRequest);

    void show();
}
