// Stand-in for Firebase Realtime Database (not served here): why a listener was cancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) { this.message = message; }

    @Override
    public String toString() { return "DatabaseError: " + message; }
}
