/*
 * Returns the freshest cached position from the enabled providers, without asking for a new fix.
 */
package au.com.renlabex.miwash.data.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The device's last known position for clocking in and out; null without the location
 * permission or without a fix.
 */
@Singleton
class LocationCaptureService @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun getCurrentLocation(): Location? {
        // Either fine or coarse permission is enough; with neither granted, null is returned
        // before the location manager is touched.
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return null
        val manager = context.getSystemService(LocationManager::class.java) ?: return null
        return try {
            // Keeps the reading with the newest timestamp across enabled providers; if no provider
            // has a cached fix, maxByOrNull gives null.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }
}
