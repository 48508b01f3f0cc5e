/*
 * Defines the event types the provider posts on the EventDispatcher bus; Otto routes each to
 * subscribers by its class, and each carries the received Wearable or connection object in public
 * final fields.
 */
package com.selroto.common.manager;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;

public interface GoogleApiEvent {
    class OnMessageReceived {
        public final MessageEvent messageEvent;

        public OnMessageReceived(MessageEvent messageEvent) {
            this.messageEvent = messageEvent;
        }
    }

    class OnDataMapChanged {

        public final String path;
        /**
         * path repeats the URI path of dataItem, so subscribers can match on it without parsing
         * the URI.
         */
        public final DataMapItem dataItem;

        public OnDataMapChanged(String path, DataMapItem dataItem) {
            this.path = path;
            this.dataItem = dataItem;
        }
    }

    class OnConnectionFailed {

        public final ConnectionResult connectionResult;

        public OnConnectionFailed(ConnectionResult connectionResult) {
            this.connectionResult = connectionResult;
        }
    }

    class OnConnected {
        public final Bundle bundle;

        public OnConnected(Bundle bundle) {
            this.bundle = bundle;
        }
    }


}
