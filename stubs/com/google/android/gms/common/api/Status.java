/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.common.api;

public final class Status {
    private final int code;
    public Status(int code) { this.code = code; }
    public int getStatusCode() { return code; }
}
