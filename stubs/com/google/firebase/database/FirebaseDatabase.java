// Stand-in for Firebase Realtime Database (not served here): one in-memory tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(FirebaseDatabase::name).create();
    private static final FirebaseDatabase I = new FirebaseDatabase();
    private static final List<Object[]> L = new CopyOnWriteArrayList<>(); // {path, listener, once}
    private static final Set<String> DENIED = new HashSet<>();
    private static JsonElement root;
    private static long last;

    public static FirebaseDatabase getInstance() { return I; }

    public DatabaseReference getReference() { return new DatabaseReference(""); }

    public DatabaseReference getReference(String path) { return new DatabaseReference(path); }

    /** Test hook: empties the tree and drops all listeners (and their pending events). */
    public static synchronized void reset() { root = null; L.clear(); DENIED.clear(); }

    /** Test hook: reads at or under the path are refused, as the server's rules refuse them. */
    public static synchronized void deny(String path) { DENIED.add(path); }

    /** Test hook: how many listeners are registered at the path. */
    public static long listeners(String path) { return L.stream().filter(e -> e[0].equals(path)).count(); }

    /** Bean-style property name: field "Summ" is stored as "summ". */
    static String name(Field f) { String n = f.getName(); return Character.toLowerCase(n.charAt(0)) + n.substring(1); }

    static synchronized String pushId() {
        last = Math.max(System.currentTimeMillis() * 1000, last + 1);
        // Keys here are a dash plus the hex of a microsecond count that never repeats, not
        // Firebase's 20-character push ids, though both sort in creation order.
        return String.format("-%013x", last);
    }

    static synchronized void set(String p, Object v) {
        List<Object[]> hit = new ArrayList<>();
        List<String> old = new ArrayList<>();
        for (Object[] l : L) {
            String q = (String) l[0];
            if (under(p, q) || under(q, p)) {
                hit.add(l);
                old.add(String.valueOf(get(q)));
            }
        }
        // Only a ServerValue passed as the whole value is resolved; inside a map Gson stores it as
        // an ordinary object, whereas Firebase resolves server values anywhere in the written
        // data.
        if (v instanceof ServerValue) {
            JsonElement n = get(p);
            v = (n == null ? 0 : n.getAsLong()) + ((ServerValue) v).increment;
        }
        root = put(root, seg(p), 0, v == null ? null : GSON.toJsonTree(v));
        for (int i = 0; i < hit.size(); i++) {
            JsonElement n = get((String) hit.get(i)[0]);
            if (!old.get(i).equals(String.valueOf(n))) fire(hit.get(i), n);
        }
    }

    static synchronized void listen(String p, ValueEventListener l, boolean once) {
        if (DENIED.stream().anyMatch(d -> under(p, d))) {
            new Handler(Looper.getMainLooper()).post(() -> l.onCancelled(new DatabaseError("Permission denied")));
            return;
        }
        Object[] e = {p, l, once};
        L.add(e);
        fire(e, get(p));
    }

    static void unlisten(String p, ValueEventListener l) { L.removeIf(e -> e[0].equals(p) && e[1] == l); }

    private static void fire(Object[] e, JsonElement n) {
        String p = (String) e[0];
        DataSnapshot s = new DataSnapshot(p.substring(p.lastIndexOf('/') + 1), n == null ? null : n.deepCopy());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (L.contains(e) && (!(Boolean) e[2] || L.remove(e))) ((ValueEventListener) e[1]).onDataChange(s);
        });
    }

    /** Whether path p is q or lies under it ("" is the root). */
    private static boolean under(String p, String q) { return q.isEmpty() || p.equals(q) || p.startsWith(q + "/"); }

    private static String[] seg(String p) { return p.isEmpty() ? new String[0] : p.split("/"); }

    private static JsonElement get(String p) {
        JsonElement n = root;
        for (String s : seg(p)) n = n != null && n.isJsonObject() ? n.getAsJsonObject().get(s) : null;
        return n;
    }

    /** Returns node with v placed under seg[i..]; null or empty values remove, emptied parents vanish. */
    private static JsonElement put(JsonElement node, String[] seg, int i, JsonElement v) {
        if (i == seg.length) return v == null || v.isJsonNull() || v.isJsonObject() && v.getAsJsonObject().size() == 0 ? null : v;
        JsonObject o = node != null && node.isJsonObject() ? node.getAsJsonObject() : new JsonObject();
        JsonElement c = put(o.get(seg[i]), seg, i + 1, v);
        if (c == null) o.remove(seg[i]); else o.add(seg[i], c);
        return o.size() == 0 ? null : o;
    }
}
