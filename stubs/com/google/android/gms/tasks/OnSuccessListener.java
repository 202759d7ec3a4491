/* Stand-in for Google Play services (com.google.android.gms), an on-device host that these machines lack. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
