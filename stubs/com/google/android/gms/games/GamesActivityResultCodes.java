/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
