// Stand-in for Google Play services' Wearable API (stubs/: see README.md): only what the app calls.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every other connected in-process client as a node, with a status that is always success.
 */
public class NodeApi {

    public static class GetConnectedNodesResult implements Result {
        private final List<Node> mNodes;

        GetConnectedNodesResult(List<Node> nodes) {
            mNodes = nodes;
        }

        @Override
        public Status getStatus() {
            return new Status(true);
        }

        public List<Node> getNodes() {
            return mNodes;
        }
    }

    /** Every other connected client is a node. */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<>();
        for (GoogleApiClient other : GoogleApiClient.getConnectedClients()) {
            if (other != client) {
                nodes.add(new Node(other.getNodeId()));
            }
        }
        return new PendingResult<>(new GetConnectedNodesResult(nodes));
    }
}
