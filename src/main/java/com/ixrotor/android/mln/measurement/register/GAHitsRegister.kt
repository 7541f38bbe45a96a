/*
 * Room database holding the hit table, exposed as one process-wide instance that is built lazily
 * from the application context.
 */
package com.ixrotor.android.mln.measurement.register

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Hit::class], version = 2, exportSchema = false)
abstract class GAHitsRegister : RoomDatabase() {
	abstract fun hitDao(): HitDao
	
	companion object {
		@Volatile
		private var instance: GAHitsRegister? = null
		
		fun getInstance(context: Context): GAHitsRegister {
			// The volatile field is read once without the lock, then read again inside it, so two
			// threads racing on first use build only one database.
			return instance ?: synchronized(this) {
				instance ?: buildDatabase(context).also { instance = it }
			}
		}
		
		private fun buildDatabase(context: Context): GAHitsRegister {
			return Room.databaseBuilder(
				context.applicationContext,
				GAHitsRegister::class.java,
				"GAHitsRegister.db"
			)
				.build()
		}
	}
	
}
