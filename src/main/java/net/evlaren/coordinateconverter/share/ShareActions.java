package net.evlaren.coordinateconverter.share;

import android.app.Activity;
import android.content.Intent;

import net.evlaren.coordinateconverter.R;

public final class ShareActions {
    public static final void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks for a target on every share, so a default app saved for plain text is
        // not used without asking.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static final void shareApp(Activity activity) {
        // Links to the app's own store page, in the web form that opens on any device.
        shareText(activity, activity.getString(R.string.share_app_text,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
    }
}
