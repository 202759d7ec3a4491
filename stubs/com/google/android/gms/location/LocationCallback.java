/* Stand-in for Google Play services (com.google.android.gms), an on-device host that these machines lack. */
package com.google.android.gms.location;

import android.location.LocationListener;

public abstract class LocationCallback {
    /** The platform listener that requestLocationUpdates registered for this callback. */
    LocationListener listener;

    /**
     * This stub has no onLocationAvailability, unlike Play services.
     */
    public void onLocationResult(LocationResult result) {
    }
}
