/*
 * Keeps the map-pin screen's state and turns its actions into coroutine work on viewModelScope,
 * backed by a PinRepository over the Room database and a LocationTracker. Saved pins flow out of
 * the repository into uiState, while a background loop keeps currentLocation fresh. Capturing a
 * pin takes two calls: captureCoordinates stores a fix in tempCapturedLocation, then
 * saveCapturedPin turns it into a Pin and clears it. Short user messages are pushed through
 * toastEvent after saves, deletes, updates and fallback captures, and JSON backups are imported
 * pin by pin.
 */
package com.example.ui

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.Pin
import com.example.data.PinDatabase
import com.example.data.PinRepository
import com.example.location.LocationTracker
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONArray

class PinViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Assigned once in init, because it needs the DAO built from the application context.
     */
    private val repository: PinRepository
    private val locationTracker = LocationTracker(application)

    // State variables
    val uiState: StateFlow<List<Pin>>

    /**
     * True only while captureCoordinates waits on a location request, so the UI can show progress.
     */
    private val _isLoadingLocation = MutableStateFlow(false)
    val isLoadingLocation: StateFlow<Boolean> = _isLoadingLocation.asStateFlow()

    private val _currentLocation = MutableStateFlow<Location?>(null)
    val currentLocation: StateFlow<Location?> = _currentLocation.asStateFlow()

    /**
     * Holds the latest captured latitude/longitude pair until saveCapturedPin consumes it; null
     * means nothing is waiting to be saved.
     */
    private val _tempCapturedLocation = MutableStateFlow<Pair<Double, Double>?>(null)
    val tempCapturedLocation: StateFlow<Pair<Double, Double>?> = _tempCapturedLocation.asStateFlow()

    /**
     * With no replay or buffer, a message emitted while nobody collects is dropped, and emit
     * suspends until current collectors take it.
     */
    private val _toastEvent = MutableSharedFlow<String>()
    val toastEvent = _toastEvent.asSharedFlow()

    init {
        val dao = PinDatabase.getDatabase(application).pinDao()
        repository = PinRepository(dao)
        // Collectors see an empty list until the first database emission; the upstream query stays
        // active for 5 seconds after the last collector leaves, so brief UI restarts reuse it.
        uiState = repository.allPins.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

        // Starts in init, so polling runs for the whole life of the ViewModel.
        startPassiveTracker()
    }

    private fun startPassiveTracker() {
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled when the ViewModel is cleared; delay is the
            // point where that cancellation takes effect.
            while (true) {
                try {
                    val loc = locationTracker.getCurrentLocation()
                    // A null fix keeps the previous location rather than clearing it.
                    if (loc != null) {
                        _currentLocation.value = loc
                    }
                } catch (e: Exception) {
                    // Ignore silent passive tracking failures
                }
                delay(10000) // refresh active position every 10 seconds
            }
        }
    }

    fun captureCoordinates(
        onLocationAcquired: (lat: Double, lon: Double) -> Unit,
        onError: () -> Unit
    ) {
        viewModelScope.launch {
            // The flag is set before and cleared after the suspending request, covering exactly
            // the wait.
            _isLoadingLocation.value = true
            val loc = locationTracker.getCurrentLocation()
            _isLoadingLocation.value = false

            if (loc != null) {
                _tempCapturedLocation.value = Pair(loc.latitude, loc.longitude)
                onLocationAcquired(loc.latitude, loc.longitude)
            } else {
                // Fallback fixed coordinates when no location fix is available
                val fallbackLat = 24.4686
                val fallbackLon = 54.3773
                // The fallback pair is stored just like a real fix, so saveCapturedPin cannot tell
                // the two apart.
                _tempCapturedLocation.value = Pair(fallbackLat, fallbackLon)
                onLocationAcquired(fallbackLat, fallbackLon)
                // Emitting in its own coroutine means a slow toast collector does not hold up this
                // capture coroutine.
                viewModelScope.launch {
                    _toastEvent.emit("Using offline GPS cached coords (Indoor Simulation Mode)")
                }
            }
        }
    }

    fun saveCapturedPin(category: String, customName: String = "", notes: String = "", imageUri: String? = null) {
        // Coordinates are read before launching, and a call with nothing captured returns without
        // saving or showing a toast.
        val coords = _tempCapturedLocation.value ?: return
        viewModelScope.launch {
            val pin = Pin(
                latitude = coords.first,
                longitude = coords.second,
                timestamp = System.currentTimeMillis(),
                category = category,
                customName = customName.trim(),
                notes = notes.trim(),
                imageUri = imageUri
            )
            repository.insertPin(pin)
            // Cleared only after the insert finishes, so a later save needs a fresh capture.
            _tempCapturedLocation.value = null
            _toastEvent.emit("Location Saved!")
        }
    }

    fun saveManualPin(latitude: Double, longitude: Double, category: String, customName: String = "", notes: String = "", imageUri: String? = null) {
        viewModelScope.launch {
            val pin = Pin(
                latitude = latitude,
                longitude = longitude,
                timestamp = System.currentTimeMillis(),
                category = category,
                customName = customName.trim(),
                notes = notes.trim(),
                imageUri = imageUri
            )
            repository.insertPin(pin)
            _toastEvent.emit("Location Saved!")
        }
    }

    fun deletePin(pin: Pin) {
        viewModelScope.launch {
            repository.deletePin(pin)
            _toastEvent.emit("Location Removed!")
        }
    }

    fun updatePin(pin: Pin) {
        viewModelScope.launch {
            // Goes through insertPin, the same call used for new pins, with the pin's existing id.
            repository.insertPin(pin)
            _toastEvent.emit("Location Updated!")
        }
    }

    fun deletePinById(id: Int) {
        viewModelScope.launch {
            // Unlike deletePin, this shows no toast.
            repository.deletePinById(id)
        }
    }

    fun importBackupJson(jsonString: String, onSuccess: (Int) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val jsonArray = JSONArray(jsonString)
                var importedCount = 0
                // Each element needs latitude, longitude, timestamp and category; a missing one
                // throws and stops the loop.
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    val lat = obj.getDouble("latitude")
                    val lon = obj.getDouble("longitude")
                    val time = obj.getLong("timestamp")
                    val cat = obj.getString("category")
                    val name = obj.optString("customName", "")
                    val notes = obj.optString("notes", "")
                    // A missing or JSON null imageUri gives null, not an empty string.
                    val imageUri = if (!obj.isNull("imageUri")) obj.optString("imageUri", null) else null
                    // A missing id gives 0.
                    val id = obj.optInt("id", 0)

                    val pin = Pin(
                        id = id,
                        latitude = lat,
                        longitude = lon,
                        timestamp = time,
                        category = cat,
                        customName = name,
                        notes = notes,
                        imageUri = imageUri
                    )
                    // Pins are inserted one at a time, so pins before a failing element stay saved
                    // even though onError is reported.
                    repository.insertPin(pin)
                    importedCount++
                }
                onSuccess(importedCount)
            } catch (e: Exception) {
                // Only one of onSuccess and onError runs; for example, a failure on the third
                // element inserts two pins but reports no count.
                onError(e.localizedMessage ?: "Invalid backup file structure")
            }
        }
    }
}
