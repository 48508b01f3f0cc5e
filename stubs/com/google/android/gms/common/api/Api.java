// Stand-in for Google Play services (not served by any registry here): the members this app calls.
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient is built with. */
public final class Api {
}
