/*
 * Base class for the Robolectric tests. It runs them with RobolectricTestRunner and, after each
 * test, clears static state that would otherwise carry into the next one. Its helpers sign in a
 * fixed user u1, read a database path once, poll a condition while driving the main looper, and
 * find or click views by their text.
 */
package com.jalsarex.Jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.work.impl.WorkManagerImpl;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: clears what outlives a test in Robolectric's one class loader. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void clearSingletons() throws Exception {
        // WorkManagerImpl keeps its instance in these private static fields. Setting both to null
        // lets the next test's Application.onCreate call WorkManager.initialize again, which
        // throws if an instance is already set.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Glide.tearDown();
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseRemoteConfig.reset();
        RxJavaPlugins.reset();
    }

    protected static void signIn() {
        // Signs in the fixed user u1 named Ann; the tests read and write under Users/u1 to match.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("u1", "Ann", "ann@example.com", null));
    }

    /** The server's current value at the path. */
    protected static DataSnapshot read(String path) {
        // A one-element array, so the anonymous listener can hand its snapshot back.
        DataSnapshot[] value = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                value[0] = snapshot;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // Idling delivers any pending callback. If none arrived, or the read was cancelled, this
        // returns null.
        shadowOf(getMainLooper()).idle();
        return value[0];
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds, each of 20 ms looper time plus a 20 ms real sleep: 5 s of looper time
        // and at least 5 s of wall time before assertTrue fails. The real sleep lets work on other
        // threads, such as network calls, progress.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 250);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The view under this one whose text is the given one, or null. */
    protected static TextView find(View view, String text) {
        // Depth-first: the view itself, then its children in order, returning the first exact text
        // match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the nearest clickable view around the text, as a tap on it does. */
    protected static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }
}
