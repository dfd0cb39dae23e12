/*
 * Room database for the pins table, shared as one process-wide instance built lazily from the
 * application context.
 */
package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Pin::class], version = 1, exportSchema = false)
abstract class PinDatabase : RoomDatabase() {
    abstract fun pinDao(): PinDao

    companion object {
        @Volatile
        private var INSTANCE: PinDatabase? = null

        /**
         * The second null check inside the lock keeps two racing first callers from building two
         * databases.
         */
        fun getDatabase(context: Context): PinDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, PinDatabase::class.java, "pin_database")
                .build().also { INSTANCE = it }
        }
    }
}
