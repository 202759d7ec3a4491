/* Stand-in for Google Play services (com.google.android.gms), an on-device host that these machines lack. */
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    /**
     * This stub holds one location; Play services also offers getLocations.
     */
    private final Location lastLocation;

    LocationResult(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
