// Stand-in for Google Play services (not served by any registry here): the members this app calls.
package com.google.android.gms.common.api;

/** The outcome of a call. */
public interface Result {
    Status getStatus();
}
