/* Stand-in for Google Play services (com.google.android.gms), an on-device host that these machines lack. */
package com.google.android.gms.common.api;

/** Names a Play services API that a client is built for. */
public final class Api {
}
