/*
 * Shows the given text as a short-duration toast in the given context, for brief one-line notices.
 */
package app.toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastKt {
    public static final void showToast(Context context, CharSequence charSequence) {
        Toast.makeText(context, charSequence, Toast.LENGTH_SHORT).show();
    }
}
