/*
 * Application subclass that, at startup, records itself as the process-wide instance, initializes
 * Firebase and WorkManager, and opens the Room database named offers. getInstance and
 * getDatabaseInstance return null until onCreate has run, so nothing may call them before the
 * application is created. Because Room builds a single database here, every DataDao shares it.
 */
package com.jalsarex.Jobs.db;

import android.app.Application;

import androidx.room.Room;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;

public class DatabaseApp extends Application {

    private static DatabaseApp instance;
    private DatabaseHelper databaseHelper;

    public static DatabaseApp getInstance() {
        return instance;
    }

    public DatabaseHelper getDatabaseInstance() {
        return databaseHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
        // Провайдер WorkManager может не запуститься, поэтому инициализируем сами
        WorkManager.initialize(this, new Configuration.Builder().build());
        // Запросы идут из UI потока (подписчики и колбэки сервера)
        databaseHelper = Room.databaseBuilder(this, DatabaseHelper.class, "offers")
                .allowMainThreadQueries()
                .build();
    }
}
