// Stand-in for Firebase Authentication (not served here): one signed-in user per process, set via updateCurrentUser.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth I = new FirebaseAuth();
    private static final List<AuthStateListener> L = new CopyOnWriteArrayList<>();
    private static volatile FirebaseUser user;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() { return I; }

    public FirebaseUser getCurrentUser() { return user; }

    public String getUid() { FirebaseUser u = user; return u == null ? null : u.getUid(); }

    public void signOut() { change(null); }

    /** Signs the given user in (nobody is signed in until this is called). */
    public Task<Void> updateCurrentUser(FirebaseUser u) { change(u); return Tasks.forResult(null); }

    public void addAuthStateListener(AuthStateListener l) { L.add(l); post(l); }

    /** Test hook: signs out and drops all listeners (and their pending calls). */
    public static void reset() { user = null; L.clear(); }

    private void change(FirebaseUser u) { user = u; for (AuthStateListener l : L) post(l); }

    private void post(AuthStateListener l) {
        new Handler(Looper.getMainLooper()).post(() -> { if (L.contains(l)) l.onAuthStateChanged(this); });
    }
}
