/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** Holds a result computed at the call and hands it to the callback on the main looper. */
public final class PendingResult<R extends Result> {
    private final R result;
    public PendingResult(R result) { this.result = result; }
    /**
     * The result is fixed when this object is built, unlike Play services, where it arrives once
     * the call completes.
     */
    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { callback.onResult(result); }
        });
    }
}
