/*
 * Room entity for one saved pin in the pins table; an id of 0 lets Room assign the next id.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pins")
data class Pin(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    val category: String,
    val customName: String = "",
    val notes: String = "",
    val imageUri: String? = null
)
