/*
 * Room queries over the pins table: a Flow that re-emits the full ordered list after each change,
 * an upsert, and a delete by id.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PinDao {
    // Newest first; among pins of the same millisecond, the last saved first.
    @Query("SELECT * FROM pins ORDER BY timestamp DESC, id DESC")
    fun getAllPins(): Flow<List<Pin>>

    // An update or an imported id overwrites the stored pin.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPin(pin: Pin)

    /**
     * An unknown id deletes nothing.
     */
    @Query("DELETE FROM pins WHERE id = :id")
    suspend fun deletePinById(id: Int)
}
