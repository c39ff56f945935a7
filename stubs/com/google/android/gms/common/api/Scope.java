/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String uri) {}
}
