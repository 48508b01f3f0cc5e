// Stand-in for the Google Play services Wearable API (not served by any registry here): the members
// this app calls. The paired watch is this same app in this same process.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {
    private final DataItem dataItem;

    private DataMapItem(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem);
    }

    public Uri getUri() {
        return dataItem.getUri();
    }

    public DataMap getDataMap() {
        return dataItem.getDataMap();
    }
}
