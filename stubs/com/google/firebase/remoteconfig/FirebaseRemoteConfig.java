// Stand-in for Firebase Remote Config (not served here): XML defaults plus "server" values that only tests set.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    /** Test hook: the "server's" values, empty by default. */
    public static final Map<String, String> SERVER = new ConcurrentHashMap<>();
    /** Test hook: when true, fetches that reach the "server" fail. */
    public static volatile boolean failFetch;
    private static final FirebaseRemoteConfig I = new FirebaseRemoteConfig();
    private static final Map<String, String> defaults = new ConcurrentHashMap<>();
    private static volatile Map<String, String> active = new HashMap<>(), fetched;
    private static long fetchedAt;

    public static FirebaseRemoteConfig getInstance() { return I; }

    /** Test hook: clears server values, failure flag, defaults, fetched and activated values. */
    public static synchronized void reset() {
        SERVER.clear(); failFetch = false; defaults.clear(); active = new HashMap<>(); fetched = null; fetchedAt = 0;
    }

    /**
     * The settings are dropped here, whereas Remote Config applies their fetch timeout and minimum
     * fetch interval.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings s) { return Tasks.forResult(null); }

    public Task<Void> setDefaults(int xmlResId) {
        try {
            XmlResourceParser p = FirebaseApp.context().getResources().getXml(xmlResId);
            String tag = null, k = null;
            for (int t; (t = p.next()) != XmlPullParser.END_DOCUMENT; ) {
                if (t == XmlPullParser.START_TAG) tag = p.getName();
                else if (t == XmlPullParser.END_TAG) tag = null;
                else if (t == XmlPullParser.TEXT && "key".equals(tag)) k = p.getText().trim();
                else if (t == XmlPullParser.TEXT && "value".equals(tag) && k != null) defaults.put(k, p.getText().trim());
            }
            p.close();
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Values fetched less than minimumFetchIntervalSeconds ago are reused without asking the "server". */
    public synchronized Task<Void> fetch(long minimumFetchIntervalSeconds) {
        long now = System.currentTimeMillis();
        if (fetchedAt != 0 && now - fetchedAt < minimumFetchIntervalSeconds * 1000) return Tasks.forResult(null);
        if (failFetch) return Tasks.forException(new Exception("Remote config fetch failed"));
        fetched = new HashMap<>(SERVER);
        fetchedAt = now;
        return Tasks.forResult(null);
    }

    /** True when freshly fetched values became current. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) return Tasks.forResult(false);
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public long getLong(String key) {
        String v = active.containsKey(key) ? active.get(key) : defaults.get(key);
        try {
            return v == null ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
