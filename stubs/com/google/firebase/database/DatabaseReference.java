// Stand-in for Firebase Realtime Database (not served here): a path into the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String p) { path = p.replaceAll("/+", "/").replaceAll("^/|/$", ""); }

    public DatabaseReference child(String c) { return new DatabaseReference(path + "/" + c); }

    /** A new child with a unique key; keys sort in creation order. */
    public DatabaseReference push() { return child(FirebaseDatabase.pushId()); }

    public Task<Void> setValue(Object value) {
        // The returned task is already complete, whereas Firebase completes it only once the
        // server has accepted the write.
        FirebaseDatabase.set(path, value);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener l) {
        FirebaseDatabase.listen(path, l, false);
        return l;
    }

    /** Called once with the current value, then dropped. */
    public void addListenerForSingleValueEvent(ValueEventListener l) { FirebaseDatabase.listen(path, l, true); }

    public void removeEventListener(ValueEventListener l) { FirebaseDatabase.unlisten(path, l); }
}
