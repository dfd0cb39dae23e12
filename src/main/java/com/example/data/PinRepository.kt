/*
 * Passes pin reads, saves and deletes straight to PinDao; deletePin deletes by the pin's id alone.
 */
package com.example.data

class PinRepository(private val pinDao: PinDao) {
    val allPins = pinDao.getAllPins()

    suspend fun insertPin(pin: Pin) = pinDao.insertPin(pin)

    suspend fun deletePin(pin: Pin) = pinDao.deletePinById(pin.id)

    suspend fun deletePinById(id: Int) = pinDao.deletePinById(id)
}
