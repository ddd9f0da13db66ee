/*
 * Android IInterface declaring five getters, among them width, height and a Uri.
 */
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.os.IInterface;

public interface l1 extends IInterface {
    b.a.b.a.c.a_2 K1();

    int getHeight();

    int getWidth();

    Uri h();

    double p0();
}
