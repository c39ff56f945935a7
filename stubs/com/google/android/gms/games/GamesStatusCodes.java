/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
