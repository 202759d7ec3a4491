/*
 * Opens a publisher listing by trying a market URI, then a second store scheme, then a web
 * address, and stops at the first one that starts.
 */
package net.evlaren.coordinateconverter.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class MoreAppsActions {
    public static final void showMoreApps(Activity activity) {
        if (!openUri(activity, "market://search?q=pub:SamplePublisher") && !openUri(activity, "samsungapps://SellerDetail/SELLER_ID")) {
            openUri(activity, "https://play.google.com/store/apps/developer?id=SamplePublisher");
        }
    }

    private static final boolean openUri(Activity activity, String uri) {
        // Any exception, such as no app handling the scheme, counts as failure, so the caller goes
        // on to the next URI.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
