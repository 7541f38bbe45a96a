/*
 * Room generates the implementation; getOldest and delete together let the dispatcher read a batch
 * and then remove exactly those rows, matched by primary key.
 */
package com.ixrotor.android.mln.measurement.register

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

/** The stored hits, oldest first, until the dispatcher has sent them. */
@Dao
interface HitDao {
    @Insert
    fun insert(hit: Hit)

    @Query("SELECT * FROM hit ORDER BY timestamp LIMIT :count")
    fun getOldest(count: Int): List<Hit>

    @Delete
    fun delete(hits: List<Hit>)
}
