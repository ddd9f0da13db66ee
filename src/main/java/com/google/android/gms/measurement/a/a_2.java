/*
 * Wraps an id instance and adds no state or checks: each instance method forwards straight to one
 * delegate method and returns its result unchanged. The two static factories get an id from a
 * Context, with or without extra string and Bundle arguments, and call its a() to produce the
 * wrapper. Several overloads call delegate methods whose names differ from their own. a(Bundle)
 * and b(Bundle) reach the same delegate method, passing false and true, and only b returns its
 * result.
 */
package com.google.android.gms.measurement.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import b.a.b.a.e.e.id;

import java.util.List;
import java.util.Map;

public class a_2 {
    private final id delegate;

    public a_2(id delegate) {
        this.delegate = delegate;
    }

    public static a_2 a(Context context) {
        return id.a(context).a();
    }

    public static a_2 a(Context context, String appInstanceId, String packageName, String firebaseInstanceId, Bundle bundle) {
        return id.a(context, appInstanceId, packageName, firebaseInstanceId, bundle).a();
    }

    public long a() {
        return delegate.d();
    }

    public List<Bundle> a(String bundle, String extras) {
        return delegate.a(bundle, extras);
    }

    public Map<String, Object> a(String extras, String flag, boolean bundle) {
        return delegate.a(extras, flag, bundle);
    }

    public void a(Activity param, String extras, String flag) {
        delegate.a(param, extras, flag);
    }

    public void a(Bundle bundle) {
        delegate.a(bundle, false);
    }

    public void a(String value) {
        delegate.a(value);
    }

    public void a(String value, String extras, Bundle bundle) {
        // The pairing crosses over: a(String, String, Bundle) calls delegate.b, while b(String,
        // String, Bundle) calls delegate.a.
        delegate.b(value, extras, bundle);
    }

    public void a(String value, String extras, Object flag) {
        delegate.a(value, extras, flag);
    }

    public Bundle b(Bundle bundle) {
        return delegate.a(bundle, true);
    }

    public String b() {
        return delegate.g();
    }

    public void b(String value) {
        delegate.b(value);
    }

    public void b(String value, String extras, Bundle bundle) {
        delegate.a(value, extras, bundle);
    }

    public int c(String value) {
        return delegate.c(value);
    }

    public String c() {
        return delegate.c();
    }

    public void c(Bundle bundle) {
        delegate.a(bundle);
    }

    public String d() {
        return delegate.f();
    }

    public String e() {
        return delegate.e();
    }

    public String f() {
        return delegate.b();
    }
}
