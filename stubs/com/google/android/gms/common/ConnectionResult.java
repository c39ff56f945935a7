/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
    private final PendingIntent resolution;

    /**
     * errorCode is dropped here, while the real class keeps it.
     */
    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.resolution = resolution;
    }
    public boolean hasResolution() { return resolution != null; }
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
