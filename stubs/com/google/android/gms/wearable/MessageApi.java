// Stand-in for the Google Play services Wearable API (not served by any registry here): the members
// this app calls. The paired watch is this same app in this same process.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A message to the local node reaches every added listener and, through startService, this
 * package's WearableListenerService.
 */
public class MessageApi {
    public static final String ACTION_BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";
    public static final String EXTRA_PATH = "com.google.android.gms.wearable.PATH";

    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(GoogleApiClient client, MessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        listeners.remove(listener);
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        // Data is ignored and listeners run synchronously before this returns, unlike the real
        // API, which delivers path and data asynchronously.
        boolean sent = client.isConnected() && NodeApi.LOCAL_NODE.getId().equals(nodeId);
        if (sent) {
            MessageEvent event = new MessageEvent(path);
            for (MessageListener listener : listeners) {
                listener.onMessageReceived(event);
            }
            Context context = client.getContext();
            context.startService(new Intent(ACTION_BIND_LISTENER)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_PATH, path));
        }
        return new PendingResult<>(new SendMessageResult(Status.of(sent)));
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
