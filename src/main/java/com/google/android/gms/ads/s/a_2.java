/*
 * Holds seven public int constants, s1 to s7, with consecutive values; nothing in the class
 * computes or reads them.
 */
package com.google.android.gms.ads.s;

public final class a_2 {

    public final static int s1 = 2131230750;

    public final static int s2 = 2131230751;

    public static final int s3 = 2131230752;

    public static final int s4 = 2131230753;

    public static final int s5 = 2131230754;

    public static final int s6 = 2131230755;

    public static final int s7 = 2131230756;

}
