// Stand-in for the Google Play services Wearable API (not served by any registry here): the members
// this app calls. The paired watch is this same app in this same process.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stores data items by URI and tells every added listener of each put, on the main looper. */
public class DataApi {
    private final Map<Uri, DataItem> items = new LinkedHashMap<>();
    private final List<DataListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(GoogleApiClient client, DataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!client.isConnected()) {
            return new PendingResult<>(new DataItemResult(Status.FAILURE));
        }
        DataItem item = new DataItem(request.getUri(), DataMap.fromBundle(request.getDataMap().toBundle()));
        synchronized (items) {
            items.put(item.getUri(), item);
        }
        final DataEventBuffer buffer = new DataEventBuffer(Collections.singletonList(new DataEvent(item)));
        // Every put is posted to the listeners here, even when the data has not changed, whereas
        // the real data layer reports a change only when the item's data differs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : listeners) {
                    listener.onDataChanged(buffer);
                }
            }
        });
        return new PendingResult<>(new DataItemResult(Status.SUCCESS));
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        boolean connected = client.isConnected();
        List<DataItem> copy = new ArrayList<>();
        if (connected) {
            synchronized (items) {
                copy.addAll(items.values());
            }
        }
        return new PendingResult<>(new DataItemBuffer(Status.of(connected), copy));
    }

    /**
     * Deleting tells no listener in this stub, whereas the real DataApi reports the deletion to
     * its listeners as a data event.
     */
    public PendingResult<Status> deleteDataItems(GoogleApiClient client, Uri uri) {
        boolean connected = client.isConnected();
        if (connected) {
            synchronized (items) {
                items.remove(uri);
            }
        }
        return new PendingResult<>(Status.of(connected));
    }

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult implements Result {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
