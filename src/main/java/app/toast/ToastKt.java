package app.toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastKt {
    public static final void showToast(Context context, CharSequence charSequence) {
        // Duration 0 is Toast.LENGTH_SHORT, the brief display.
        android.widget.Toast.makeText(context, charSequence, 0).show();
    }
}
