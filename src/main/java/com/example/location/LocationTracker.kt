/*
 * Obtains a single current position, turning LocationManagerCompat's callback request into a
 * cancellable suspend call.
 */
package com.example.location

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class LocationTracker(private val application: Application) {
    private val locationManager = application.getSystemService(LocationManager::class.java)!!

    /** A fix from GPS, else the network; null without permission or a fix. */
    suspend fun getCurrentLocation(): Location? {
        // A fine grant includes the coarse one.
        val permitted = ContextCompat.checkSelfPermission(application, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // The list order sets priority: GPS when enabled, else the network provider; with both
        // off, provider stays null.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstOrNull(locationManager::isProviderEnabled)
        if (!permitted || provider == null) return null
        return suspendCancellableCoroutine { continuation ->
            val cancellation = CancellationSignal().also { signal -> continuation.invokeOnCancellation { signal.cancel() } }
            val executor = ContextCompat.getMainExecutor(application)
            // The result, a Location or null, is delivered on the main thread and resumes the
            // caller.
            LocationManagerCompat.getCurrentLocation(locationManager, provider, cancellation, executor) { continuation.resume(it) }
        }
    }
}
