/*
 * Robolectric tests for how a device location reaches the rows. On start, MainActivity requests
 * ACCESS_FINE_LOCATION with code 1234 when the permission is not granted. It then checks Play
 * services, whose availability comes from the version code that PackageManager reports for the
 * Play services package. Each test sets the permission, installs that package and sets locations,
 * then starts through start, which idles the looper so the posted connection attempt and its
 * callbacks have run. Clicking menuCenter then writes the current location into all three rows.
 */
package net.evlaren.coordinateconverter

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import com.google.android.gms.common.GoogleApiAvailability
import net.evlaren.coordinateconverter.R.id as ViewIds
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The device's location reaches the rows through Play services, on Robolectric's LocationManager and PackageManager. */
@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * A version code of MIN_VERSION_CODE or above counts as current, and anything lower reports
     * that an update is required.
     */
    private fun installPlayServices(versionCode: Int) = shadowOf(app.packageManager).installPackage(
            PackageInfo().apply { packageName = GoogleApiAvailability.PACKAGE_NAME; this.versionCode = versionCode })

    private fun location(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        // The time matters because getLastLocation keeps the last known location with the latest
        // time across the enabled providers.
        time = System.currentTimeMillis()
    }

    private fun start(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    /**
     * After clicking menuCenter, the latitude spinner must be at 0 and all three longitude
     * spinners at 1, matching the western longitudes these tests use.
     */
    private fun centerShows(activity: MainActivity, vararg fields: Pair<Int, String>) {
        shadowOf(activity).clickMenuItem(ViewIds.menuCenter)
        idle()
        for ((id, text) in fields) {
            assertEquals(text, activity.findViewById<EditText>(id).text.toString())
        }
        assertEquals(0, activity.findViewById<Spinner>(ViewIds.latf1p2).selectedItemPosition)
        assertEquals(1, activity.findViewById<Spinner>(ViewIds.lonf1p2).selectedItemPosition)
        assertEquals(1, activity.findViewById<Spinner>(ViewIds.lonf2p3).selectedItemPosition)
        assertEquals(1, activity.findViewById<Spinner>(ViewIds.lonf3p4).selectedItemPosition)
    }

    @Test
    fun centerFillsTheRowsWithTheLastLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        installPlayServices(GoogleApiAvailability.MIN_VERSION_CODE)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(40.446194, -3.7))

        // -3.7 shows as 3.7 with the second hemisphere. 0.7 × 60 gives 42.0 minutes, shown with
        // its decimal because it comes from a computed number and not from typing.
        centerShows(start().get(), ViewIds.latf1p1 to "40.446194", ViewIds.lonf1p1 to "3.7",
                ViewIds.latf2p1 to "40", ViewIds.latf2p2 to "26.77164", ViewIds.lonf2p1 to "3", ViewIds.lonf2p2 to "42.0",
                ViewIds.latf3p1 to "40", ViewIds.latf3p2 to "26", ViewIds.latf3p3 to "46.2984")
    }

    @Test
    fun centerShowsTheNewestLocationUpdate() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        installPlayServices(GoogleApiAvailability.MIN_VERSION_CODE)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(10.0, -20.0))
        val controller = start()

        // This update is newer than the last known 10, -20, so it wins. 51.5 gives 30.0 minutes,
        // and -0.25 shows as 0.25.
        shadowOf(locationManager).simulateLocation(location(51.5, -0.25))
        idle()
        centerShows(controller.get(), ViewIds.latf1p1 to "51.5", ViewIds.lonf1p1 to "0.25", ViewIds.latf2p2 to "30.0")

        // Pausing removes the location listeners and resuming registers them again, so updates
        // only arrive while the activity is resumed.
        controller.pause()
        assertTrue(shadowOf(locationManager).locationUpdateListeners.isEmpty())
        controller.resume()
        idle()
        assertFalse(shadowOf(locationManager).locationUpdateListeners.isEmpty())
    }

    @Test
    fun aDeniedPermissionShowsAMessage() {
        installPlayServices(GoogleApiAvailability.MIN_VERSION_CODE)
        val activity = start().get()

        // No permission was granted, so setup asked for it.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1234, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions)
        activity.onRequestPermissionsResult(1234, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.missing_permissions), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun missingOrOutdatedPlayServicesShowAMessage() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With no Play services package installed, the first connection attempt shows
        // google_play_falta.
        val controller = start()
        assertEquals(app.getString(R.string.google_play_falta), ShadowToast.getTextOfLatestToast())

        installPlayServices(GoogleApiAvailability.MIN_VERSION_CODE - 1)
        // Pausing and resuming makes the activity connect again, and this time it finds a version
        // one below the minimum.
        controller.pause().resume()
        assertEquals(app.getString(R.string.google_play_obsoleto), ShadowToast.getTextOfLatestToast())
    }
}
