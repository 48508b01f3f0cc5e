/*
 * Owns one Wearable GoogleApiClient and bridges it to the event bus in both directions. Outgoing
 * work goes to a private background HandlerThread: messages to each connected node, data item
 * puts, and reloading or deleting data items. Each queued task first tries a short blocking
 * connect and then issues an asynchronous Wearable request. Incoming data changes and messages
 * arrive through ApiListener, which registers once the client connects and initListener has been
 * called. They are reposted to the main looper as GoogleApiEvent objects on the EventDispatcher
 * bus, and connection success and failure are announced there as well.
 */
package com.selroto.common.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

/**
 * Acts as its own connection callback and failure listener, so connect results feed straight into
 * the bus events below.
 */
public class GoogleApiClientProvider implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built once in the constructor with only the Wearable API; every request below goes through
     * it.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Created lazily by getInstance; the public constructor still allows separate instances, each
     * with its own client and thread.
     */
    private static GoogleApiClientProvider instance = null;
    private static final int WHAT_SEND_MESSAGE = 1;
    private static final int WHAT_SEND_DATA = 2;
    /**
     * Bound to the looper of the background thread started in the constructor, so posted tasks run
     * one at a time, in posting order, off the caller's thread.
     */
    private final Handler handler;

    private Object lock = new Object();

    /**
     * Stays null until initListener is called; while null, connecting and disconnecting register
     * or remove no data, message or node listener.
     */
    private ApiListener listener = null;

    /**
     * Receives data, message and node callbacks for the client; only data changes and messages are
     * forwarded, and peer events are ignored.
     */
    private class ApiListener implements DataApi.DataListener, MessageApi.MessageListener, NodeApi.NodeListener {

        /**
         * Registers this one object for all three listener kinds on the shared client; called from
         * initListener or onConnected.
         */
        private void connect() {
            Wearable.DataApi.addListener(googleApiClient, this);
            Wearable.MessageApi.addListener(googleApiClient, this);
            Wearable.NodeApi.addListener(googleApiClient, this);
        }

        /**
         * Undoes connect for all three kinds; disconnect() calls it before the client itself
         * disconnects.
         */
        private void disconnect() {
            Wearable.DataApi.removeListener(googleApiClient, this);
            Wearable.MessageApi.removeListener(googleApiClient, this);
            Wearable.NodeApi.removeListener(googleApiClient, this);
        }

        @Override
        public void onPeerConnected(Node node) {
        }

        @Override
        public void onPeerDisconnected(Node node) {
        }

        @Override
        public void onDataChanged(final DataEventBuffer dataEvents) {

            // A failed buffer status drops the whole batch without posting anything.
            if (dataEvents.getStatus().isSuccess()) {
                for (int i = 0; i < dataEvents.getCount(); i++) {

                    // freeze copies the event so it stays readable after the buffer is released,
                    // since the runnable reads it later on the main thread.
                    final DataEvent dataitem = dataEvents.get(i).freeze();

                    // The bus enforces the main thread, so each item is posted there as its own
                    // runnable, in buffer order.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onDataItemChanged(dataitem.getDataItem());
                        }
                    });
                }
            }

        }

        @Override
        public void onMessageReceived(final MessageEvent messageEvent) {

            Log.i("PJS", "[GACP] onMessage : " + messageEvent.getPath());

            // Hops to the main looper because the bus rejects posts from other threads; the
            // MessageEvent is passed on as received.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventDispatcher.getInstance().post(new GoogleApiEvent.OnMessageReceived(messageEvent));
                }
            });
        }
    }

    /**
     * The first caller's thread runs the constructor, which reads the context from ContextProvider
     * at that moment.
     */
    public static GoogleApiClientProvider getInstance() {
        if (instance == null) {
            instance = new GoogleApiClientProvider();
        }

        return instance;
    }

    public GoogleApiClientProvider() {
        // The client is built but not connected here; connection comes from connect(),
        // blockingConnect() or the short connects inside the queued tasks.
        googleApiClient = new GoogleApiClient.Builder(ContextProvider.getContext())
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // The thread is started and not stopped anywhere in this class, so all queued work shares
        // its looper.
        HandlerThread thread = new HandlerThread("WearAppsGoogleAPI");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * If the client is already connected the listener registers now; otherwise onConnected
     * registers it when the connection comes up.
     */
    public synchronized void initListener(){
        listener = new ApiListener();
        if (googleApiClient.isConnected()) {
            listener.connect();
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public void sendMessage(String message) {
        sendMessage(message, null);
    }

    public void sendMessage(String message, String option) {
        sendMessage(message, option, null);
    }

    /**
     * Appends option after an ampersand, so message "play" with option "3" becomes path "play&3",
     * sent with an empty payload to each node connected at that moment. callback fires once per
     * node send result, so with two nodes it runs twice and with no nodes it never runs.
     */
    public void sendMessage(final String message, final String option, final SendResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Waits at most 100 ms for a connection before making the requests; running on the
                // background thread, this wait never blocks the caller.
                if (!googleApiClient.isConnected()) {
                    googleApiClient.blockingConnect(100, TimeUnit.MILLISECONDS);
                }
                String resultMessage = message;
                if (option != null) {
                    resultMessage = message + "&" + option;
                }

                // Effectively final copy, needed because the anonymous callbacks capture it.
                final String s = resultMessage;

                Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(final NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        //Used for sending a message to every connected node.
                        for (Node node : getConnectedNodesResult.getNodes()) {
                            Log.i("PJS","[GACP] sendMessageResult 1 : "+s);
                            Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), s, new byte[0]).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                    if (callback != null) {
                                        callback.onResult(sendMessageResult.getStatus().isSuccess());
                                    }
                                    Log.i("PJS","[GACP] sendMessageResult 2 : "+s+" / "+sendMessageResult.getStatus().isSuccess());
                                }
                            });
                        }
                    }
                });
            }
        });


    }

    public void sendData(final PutDataMapRequest putDataMapRequest) {
        sendData(putDataMapRequest,null);
    }

    /**
     * Queues a put of the request's data item on the background thread. When the put completes,
     * callback receives the success flag, and then the client is disconnected whatever the
     * outcome, so the next queued task reconnects through its own isConnected check.
     */
    public void sendData(final PutDataMapRequest putDataMapRequest, final SendResultCallback callback) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!googleApiClient.isConnected()) {
                    googleApiClient.blockingConnect(100, TimeUnit.MILLISECONDS);
                }

                PutDataRequest request = putDataMapRequest.asPutDataRequest();
                PendingResult<DataApi.DataItemResult> result = Wearable.DataApi.putDataItem(googleApiClient, request);

                result.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        if (callback != null) {
                            callback.onResult(dataItemResult.getStatus().isSuccess());
                        }
                        if (!dataItemResult.getStatus().isSuccess()) {

                        }

                        if (ContextProvider.getContext() != null) {
                        }

                        googleApiClient.disconnect();
                    }
                });

            }
        });
    }

    public boolean isConnected() {
        return getGoogleApiClient().isConnected();
    }

    /**
     * Blocks the calling thread with no timeout until the connection attempt finishes, so it must
     * not be called on the main thread.
     */
    public void blockingConnect() {
       getGoogleApiClient().blockingConnect();
    }

    /**
     * Registers the listener if initListener already created it, then announces the connection on
     * the bus.
     */
    @Override
    public void onConnected(final Bundle bundle) {
        Log.i("PJS","[GACP] onConnected !!!! ");
        if (listener != null) {
            listener.connect();
        }

        // new Handler() binds to the looper of the thread running this callback; the OnConnected
        // event is posted after a 500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventDispatcher.getInstance().post(new GoogleApiEvent.OnConnected(bundle));
            }
        }, 500);

    }

    @Override
    public void onConnectionSuspended(int cause) {


    }

    /**
     * Forwards the failure without switching threads, so subscribers can inspect the
     * ConnectionResult's error code.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("PJS","[GACP] onConnectionFailed !!!! "+connectionResult.getErrorCode());

        EventDispatcher.getInstance().post(new GoogleApiEvent.OnConnectionFailed(connectionResult));

    }

    /**
     * Fetches every stored data item and reposts each as an OnDataMapChanged event, as if it had
     * just changed; a failed status posts nothing.
     */
    public void reloadData() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!googleApiClient.isConnected()) {
                    googleApiClient.blockingConnect(100, TimeUnit.MILLISECONDS);
                }
                // Uses the singleton's client, which matches this instance's client only when this
                // provider is the singleton.
                PendingResult<DataItemBuffer> results = Wearable.DataApi.getDataItems(GoogleApiClientProvider.getInstance().getGoogleApiClient());
                results.setResultCallback(new ResultCallback<DataItemBuffer>() {
                    @Override
                    public void onResult(final DataItemBuffer dataItems) {
                        if (dataItems.getStatus().isSuccess()) {
                            for (int i = 0; i < dataItems.getCount(); i++) {
                                final DataItem dataitem = dataItems.get(i).freeze();
                                // Unlike onDataChanged this calls the bus from the result callback
                                // thread without hopping to the main looper.
                                onDataItemChanged(dataitem);
                            }
                        }
                        // Closes the buffer on success and failure alike; the frozen items already
                        // posted stay usable.
                        dataItems.close();
                    }
                });
            }
        });
    }

    /**
     * Deletes every data item returned by getDataItems, one delete request per item URI, with no
     * callback for the delete results.
     */
    public void clearData() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!googleApiClient.isConnected()) {
                    googleApiClient.blockingConnect(100, TimeUnit.MILLISECONDS);
                }

                PendingResult<DataItemBuffer> results = Wearable.DataApi.getDataItems(googleApiClient);
                results.setResultCallback(new ResultCallback<DataItemBuffer>() {
                    @Override
                    public void onResult(final DataItemBuffer dataItems) {
                        if (dataItems.getStatus().isSuccess()) {
                            for (int i = 0; i < dataItems.getCount(); i++) {
                                final DataItem dataitem = dataItems.get(i).freeze();
                                Wearable.DataApi.deleteDataItems(googleApiClient, dataitem.getUri());
                            }
                        }
                        // Closes the buffer only if it is still open, on success and failure
                        // alike.
                        if (!dataItems.isClosed()) {
                            dataItems.close();
                        }
                    }
                });
            }
        });

    }

    /**
     * The event path is the URI's path part, so an item stored at /settings yields path
     * "/settings", letting subscribers filter by path.
     */
    private void onDataItemChanged(final DataItem dataItem) {

        DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
        EventDispatcher.getInstance().post(new GoogleApiEvent.OnDataMapChanged(dataMapItem.getUri().getPath(), dataMapItem));
    }

    /**
     * Listeners are removed first, while the client can still take the calls, and then the client
     * disconnects.
     */
    public void disconnect(){
        if (listener != null) {
            listener.disconnect();
        }
        googleApiClient.disconnect();
    }

    /**
     * Starts an asynchronous connect; the outcome arrives in onConnected or onConnectionFailed.
     */
    public void connect(){
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Reports only whether the send or put status succeeded.
     */
    public interface SendResultCallback {

        void onResult(boolean success);
    }
}
