// Stand-in for the Google Play services Wearable API (not served by any registry here): the members
// this app calls. The paired watch is this same app in this same process.
package com.google.android.gms.wearable;

import android.net.Uri;

/** A stored item; DataApi keeps its own copy of the map, which nothing changes afterwards. */
public class DataItem {
    private final Uri uri;
    private final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    DataMap getDataMap() {
        return dataMap;
    }

    public DataItem freeze() {
        return this;
    }
}
