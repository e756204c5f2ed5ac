/*
 * Room query interface for the single DataModel table: rows are added one at a time, removed all
 * at once, and read back by an exact country match.
 */
package com.jalsarex.Jobs.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DataDao {

    @Insert
    void insert(DataModel dataModel);

    @Query("DELETE FROM DataModel")
    void clearTable();

    @Query("SELECT * FROM DataModel WHERE country = :country")
    List<DataModel> getOffersByCountry(String country);
}
