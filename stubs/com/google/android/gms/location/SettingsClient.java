/* Stand-in for Google Play services (com.google.android.gms), an on-device host that these machines lack. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public final class SettingsClient {
    private final LocationManager manager;

    SettingsClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Succeeds when the device has a location provider enabled for the requests. */
    public Task<LocationSettingsRequest> checkLocationSettings(LocationSettingsRequest request) {
        if (request.requests.isEmpty() || manager.getProviders(true).isEmpty()) {
            return Task.forException(new IllegalStateException("location is off"));
        }
        // Play services answers with a LocationSettingsResponse, not the request.
        return Task.forResult(request);
    }
}
