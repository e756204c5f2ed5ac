// Stand-in for Firebase Realtime Database (not served here): an immutable copy of one node.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final JsonElement v;

    DataSnapshot(String key, JsonElement v) { this.key = key; this.v = v; }

    public String getKey() { return key; }

    public boolean exists() { return v != null; }

    /** Children ordered by key: integer keys first (numerically), then the rest as strings. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> r = new ArrayList<>();
        if (v != null && v.isJsonObject())
            for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) r.add(new DataSnapshot(e.getKey(), e.getValue()));
        r.sort((a, b) -> {
            boolean x = a.key.matches("-?\\d{1,9}"), y = b.key.matches("-?\\d{1,9}");
            return x && y ? Integer.compare(Integer.parseInt(a.key), Integer.parseInt(b.key)) : x ? -1 : y ? 1 : a.key.compareTo(b.key);
        });
        return r;
    }

    /** Null when there is no data; an object's properties are read by their field names. */
    public <T> T getValue(Class<T> c) {
        // Gson fills fields directly, unlike Firebase's mapper, which goes through public setters
        // or public fields.
        return v == null ? null : FirebaseDatabase.GSON.fromJson(v, c);
    }
}
