/* Stand-in for Google Play services (com.google.android.gms), an on-device host that these machines lack. */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Reads the Play services package from the device's PackageManager. */
public final class GoogleApiAvailability {
    public static final String PACKAGE_NAME = "com.google.android.gms";
    /** The oldest Play services version code that counts as current. */
    public static final int MIN_VERSION_CODE = 200000000;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            // This stub checks only presence and version; Play services also reports disabled
            // installs.
            return info.versionCode >= MIN_VERSION_CODE
                    ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
