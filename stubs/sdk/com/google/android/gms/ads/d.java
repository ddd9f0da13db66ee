package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request and its builder.
 */
public final class d {

    private d() {
    }

    public static final class a_2 {
        public d a() {
            return new d();
        }
    }
}
