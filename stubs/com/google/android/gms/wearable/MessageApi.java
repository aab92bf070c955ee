// Stand-in for Google Play services' Wearable API (stubs/: see README.md): only what the app calls.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each client's listeners in one map; sendMessage copies the matching node's listeners at
 * send time and calls them later on the main looper.
 */
public class MessageApi {
    private final Map<GoogleApiClient, List<MessageListener>> mListeners = new HashMap<>();

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static class SendMessageResult implements Result {
        private final boolean mDelivered;

        SendMessageResult(boolean delivered) {
            mDelivered = delivered;
        }

        @Override
        public Status getStatus() {
            return new Status(mDelivered);
        }
    }

    public void addListener(GoogleApiClient client, MessageListener listener) {
        if (!mListeners.containsKey(client)) {
            mListeners.put(client, new ArrayList<MessageListener>());
        }
        mListeners.get(client).add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        if (mListeners.containsKey(client)) {
            mListeners.get(client).remove(listener);
        }
    }

    /**
     * Delivers the message to the listeners of the connected client whose node id is nodeId; the
     * result is a success only when such a node received it.
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        for (GoogleApiClient target : GoogleApiClient.getConnectedClients()) {
            if (target.getNodeId().equals(nodeId)) {
                final MessageEvent event = new MessageEvent(path, data);
                final List<MessageListener> listeners = mListeners.containsKey(target)
                        ? new ArrayList<>(mListeners.get(target)) : new ArrayList<MessageListener>();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (MessageListener listener : listeners) {
                            listener.onMessageReceived(event);
                        }
                    }
                });
                // Success here means a connected client had that node id; Play services reports
                // success once the message is merely queued.
                return new PendingResult<>(new SendMessageResult(true));
            }
        }
        return new PendingResult<>(new SendMessageResult(false));
    }
}
