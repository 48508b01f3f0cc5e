// Stand-in for the Google Play services Wearable API (not served by any registry here): the members
// this app calls. The paired watch is this same app in this same process.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

/** One node, this app itself, is connected while the client is. */
public class NodeApi {
    public static final Node LOCAL_NODE = new Node("local");

    /**
     * Answers at once with one fixed node while connected; the real call lists paired devices
     * asynchronously.
     */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        boolean connected = client.isConnected();
        List<Node> nodes = connected ? Collections.singletonList(LOCAL_NODE) : Collections.<Node>emptyList();
        return new PendingResult<>(new GetConnectedNodesResult(Status.of(connected), nodes));
    }

    /** The one node never joins or leaves, so its listeners are never called. */
    public void addListener(GoogleApiClient client, NodeListener listener) {
    }

    public void removeListener(GoogleApiClient client, NodeListener listener) {
    }

    public interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    public static class GetConnectedNodesResult implements Result {
        private final Status status;
        private final List<Node> nodes;

        GetConnectedNodesResult(Status status, List<Node> nodes) {
            this.status = status;
            this.nodes = nodes;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }
}
