// Stand-in for Google Play services (stubs/: see README.md): only what the app calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-process data layer: every connected client is a node with its own id.
 */
public class GoogleApiClient {
    private static final List<GoogleApiClient> sConnected = new ArrayList<>();
    private static int sNextNodeId;

    private final String mNodeId = "node" + (++sNextNodeId);
    private final List<ConnectionCallbacks> mCallbacks;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        mCallbacks = callbacks;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /** Joining the in-process data layer cannot fail, so this listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks);
        }
    }

    public void connect() {
        if (isConnected()) {
            return;
        }
        sConnected.add(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callbacks : mCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        sConnected.remove(this);
    }

    public boolean isConnected() {
        return sConnected.contains(this);
    }

    public String getNodeId() {
        return mNodeId;
    }

    /** The connected clients, in the order they connected. */
    public static List<GoogleApiClient> getConnectedClients() {
        return new ArrayList<>(sConnected);
    }
}
