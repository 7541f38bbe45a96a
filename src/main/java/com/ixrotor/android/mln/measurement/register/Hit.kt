/*
 * Room row for one stored hit: the query parameter string, keyed by a random UUID and stamped with
 * its creation time in epoch milliseconds.
 */
package com.ixrotor.android.mln.measurement.register

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.util.UUID

@Entity(tableName = "hit", primaryKeys = ["id"])
data class Hit(
	@ColumnInfo(name = "params") val queryParams: String,
	@ColumnInfo(name = "id") val id: String = UUID.randomUUID().toString(),
	@ColumnInfo(name = "timestamp") val queryTime: Long = System.currentTimeMillis()
)
