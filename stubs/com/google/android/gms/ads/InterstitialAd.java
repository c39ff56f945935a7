/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that never loads: no ad service is reached, so no callback ever comes. */
public class InterstitialAd {
    public InterstitialAd(Context context) {}
    public void setAdUnitId(String id) {}
    public void setAdListener(AdListener listener) {}
    public void loadAd(AdRequest request) {}
    public boolean isLoaded() { return false; }
    public void show() {}
}
