// Stand-in for Firebase Realtime Database (not served here): a value the server works out on write.
package com.google.firebase.database;

public class ServerValue {
    final long increment;

    private ServerValue(long increment) { this.increment = increment; }

    /** Written with setValue, adds delta to the number stored there, in one step on the server. */
    public static Object increment(long delta) { return new ServerValue(delta); }
}
