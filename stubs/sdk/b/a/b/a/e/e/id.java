package b.a.b.a.e.e;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.a.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's measurement service behind the measurement wrapper (no analytics
 * service here): events are printed, user properties and the screen are kept in memory.
 */
public class id {

    private static id instance;

    private final Map<String, Object> userProperties = new HashMap<>();
    private final List<Bundle> conditionalProperties = new ArrayList<>();
    private final long sessionId = System.currentTimeMillis();
    private String userId;
    private String screen;

    public static synchronized id a(Context context) {
        if (instance == null)
            instance = new id();
        return instance;
    }

    /**
     * The ids and bundle are ignored, and both overloads return the same single instance.
     */
    public static id a(Context context, String appInstanceId, String packageName, String firebaseInstanceId, Bundle bundle) {
        return a(context);
    }

    public a_2 a() {
        return new a_2(this);
    }

    public long d() {
        return sessionId;
    }

    public List<Bundle> a(String origin, String prefix) {
        return new ArrayList<>(conditionalProperties);
    }

    public Map<String, Object> a(String origin, String prefix, boolean internal) {
        return new HashMap<>(userProperties);
    }

    public void a(Activity activity, String screenName, String screenClass) {
        screen = screenName;
    }

    public Bundle a(Bundle bundle, boolean returnResult) {
        conditionalProperties.add(bundle);
        return returnResult ? bundle : null;
    }

    public void a(Bundle bundle) {
        conditionalProperties.add(bundle);
    }

    public void a(String adUnit) {
        System.out.println("[analytics] ad unit exposure begins " + adUnit);
    }

    public void b(String adUnit) {
        System.out.println("[analytics] ad unit exposure ends " + adUnit);
    }

    /**
     * The event is only printed to standard output; unlike the analytics SDK, nothing is sent to a
     * service.
     */
    public void a(String origin, String name, Bundle parameters) {
        System.out.println("[analytics] " + origin + " " + name + " " + parameters);
    }

    public void b(String name, String origin, Bundle parameters) {
        conditionalProperties.removeIf(p -> name.equals(p.getString("name")));
    }

    public void a(String origin, String name, Object value) {
        userProperties.put(name, value);
    }

    public int c(String origin) {
        return 25;
    }

    public String b() {
        return screen;
    }

    public String c() {
        return screen;
    }

    public String e() {
        return userId;
    }

    public String f() {
        return userId;
    }

    public String g() {
        return String.valueOf(sessionId);
    }
}
