/*
 * Shared single instance that checks and requests fine location permission and starts turn-by-turn
 * navigation in Google Maps. Callers check hasLocationPermission first; if it returns false, they
 * call requestLocationPermission with an activity and request code, and the answer arrives in that
 * activity's permission callback. openNavigation builds a navigation URI from the coordinates and
 * starts it only when an activity resolves for it.
 */
package net.evlaren.coordinateconverter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public final class MapsNavigator {
    public static final MapsNavigator instance = new MapsNavigator();

    private MapsNavigator() {
    }

    private final boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install time, so nothing is checked at runtime;
        // a null context is also treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context == null) {
            return true;
        }
        boolean granted = true;
        for (String permission : permissions) {
            // A single denial makes the result false.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        return granted;
    }

    private final String[] locationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    public final boolean hasLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (!hasPermissions(context, locationPermissions())) {
            return false;
        }
        return true;
    }

    public final void requestLocationPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, locationPermissions(), requestCode);
    }

    public final void openNavigation(Context context, double latitude, double longitude, String extras) {
        // Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals, giving
        // "40.446194,-79.982000"; extras are appended to this as-is.
        String destination = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", latitude, longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destination + extras));
        intent.setPackage("com.google.android.apps.maps");
        // Resolving first keeps startActivity from failing when Maps is absent; in that case a
        // toast from a string resource is shown.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.google_play_falta2), Toast.LENGTH_SHORT).show();
        }
    }
}
