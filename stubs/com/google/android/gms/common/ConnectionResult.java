// Stand-in for Google Play services (not served by any registry here): the members this app calls.
package com.google.android.gms.common;

/** Why a connection failed. */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
