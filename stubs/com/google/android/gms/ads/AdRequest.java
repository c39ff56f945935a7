/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    public static class Builder {
        /**
         * The id is ignored here, unlike the real builder, which records it.
         */
        public Builder addTestDevice(String id) { return this; }
        public AdRequest build() { return new AdRequest(); }
    }
}
