package com.google.android.gms.ads.v;

/**
 * AndroidLauncher's implementation acts only on F(), S() and a(b_2); the other callbacks are
 * empty.
 */
public interface d {

    void F();

    void M();

    void O();

    void S();

    void a(b_2 rewardItem);

    void b(int i);

    void d();

    void f();

}
