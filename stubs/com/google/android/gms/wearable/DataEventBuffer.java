// Stand-in for the Google Play services Wearable API (not served by any registry here): the members
// this app calls. The paired watch is this same app in this same process.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class DataEventBuffer {
    private final List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = events;
    }

    public Status getStatus() {
        return Status.SUCCESS;
    }

    public int getCount() {
        return events.size();
    }

    public DataEvent get(int index) {
        return events.get(index);
    }
}
