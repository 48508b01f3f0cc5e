// Stand-in for the Google Play services Wearable API (not served by any registry here): the members
// this app calls. The paired watch is this same app in this same process.
package com.google.android.gms.wearable;

/** A change of one data item. */
public class DataEvent {
    private final DataItem dataItem;

    DataEvent(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public DataItem getDataItem() {
        return dataItem;
    }

    public DataEvent freeze() {
        return this;
    }
}
