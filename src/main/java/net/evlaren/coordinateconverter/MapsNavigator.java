package net.evlaren.coordinateconverter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.Locale;

/**
 * Stateless singleton reached through instance.
 */
public final class MapsNavigator {
    public static final MapsNavigator instance = new MapsNavigator();

    private MapsNavigator() {
    }

    private final boolean hasPermissions(Context context, String... permissions) {
        // Runtime permissions begin at API 23. Earlier versions grant them at install time.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // A null context counts as granted rather than being checked.
        if (context == null) {
            return true;
        }
        boolean granted = true;
        for (String permission : permissions) {
            // 0 is PackageManager.PERMISSION_GRANTED. A single denial makes the result false.
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                granted = false;
            }
        }
        return granted;
    }

    private final String[] locationPermissions() {
        return new String[]{"android.permission.ACCESS_FINE_LOCATION"};
    }

    public final boolean hasLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        String[] locationPermissions = locationPermissions();
        if (!hasPermissions(context, Arrays.copyOf(locationPermissions, locationPermissions.length))) {
            return false;
        }
        return true;
    }

    public final void requestLocationPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, locationPermissions(), requestCode);
    }

    public final void openNavigation(Context context, double latitude, double longitude, String extras) {
        Locale locale = Locale.ENGLISH;
        Object[] objArr = new Object[2];
        objArr[0] = Double.valueOf(latitude);
        objArr[1] = Double.valueOf(longitude);
        // Locale.ENGLISH keeps a period as the decimal mark, because a comma would break the
        // lat,lng pair. %f prints six decimals, e.g. 40.446194,-3.700000.
        String format = String.format(locale, "google.navigation:q=%f,%f", Arrays.copyOf(objArr, objArr.length));
        StringBuilder sb = new StringBuilder();
        sb.append(format);
        // Extras are appended as given, so they must start with '&'. A null value appends the text
        // "null".
        sb.append(extras);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(sb.toString()));
        // Pinned to the Maps package, so the check below finds only that app.
        intent.setPackage("com.google.android.apps.maps");
        // 0x10000 is PackageManager.MATCH_DEFAULT_ONLY
        if (context.getPackageManager().resolveActivity(intent, 0x10000) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.google_play_falta2), 0).show();
        }
    }
}
