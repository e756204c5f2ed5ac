/*
 * Room database with DataModel as its only table; Room generates the implementation of getDataDao.
 */
package com.jalsarex.Jobs.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {DataModel.class}, version = 1, exportSchema = false)
public abstract class DatabaseHelper extends RoomDatabase {

    public abstract DataDao getDataDao();
}
