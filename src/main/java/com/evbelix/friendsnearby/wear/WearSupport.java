/*
 * Bridges the phone and a connected wearable through the Google Play services Wearable API.
 * onResume connects the client once Play services is available. On connection it registers the
 * message listener, picks the first connected node and pushes a notification data item to it.
 * onDeviceSeen and onDeviceGone then send a user id to that node while the client is connected,
 * and incoming wearable messages are turned into WearCallback calls. onDestroy must be called to
 * unregister the listener and disconnect.
 */
package com.evbelix.friendsnearby.wear;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evbelix.common.Const;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

public class WearSupport {


    private Context mContext;
    private GoogleApiClient apiClient;
    private MessageApi.MessageListener messageListener;
    /**
     * Stays null until a connected node is found after connecting, so sends made before that have
     * no target node id.
     */
    private String remoteNodeId;
    private WearCallback mWearCallback;

    public WearSupport(Context context, WearCallback wearCallback) {
        mContext = context;
        mWearCallback = wearCallback;

        // Kept in a field so that onDestroy removes the same listener instance that onConnected
        // added.
        messageListener = new MessageApi.MessageListener() {
            public void onMessageReceived(MessageEvent messageEvent) {
                processReceivedMessage(messageEvent);
            }
        };


        apiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // The listener can only be added on a connected client, so registration
                        // waits for onConnected rather than happening in the constructor.
                        Wearable.MessageApi.addListener(apiClient, messageListener);

                        Wearable.NodeApi.getConnectedNodes(apiClient)
                                .setResultCallback(
                                        new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                                            @Override
                                            public void onResult(
                                                    NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                                                // Only the first node in the list is used; a failed
                                                // lookup or an empty list leaves remoteNodeId unset
                                                // and skips the notification.
                                                if (getConnectedNodesResult.getStatus().isSuccess() &&
                                                        getConnectedNodesResult.getNodes().size() > 0) {
                                                    Node node = getConnectedNodesResult.getNodes().get(0);
                                                    remoteNodeId = node.getId();
                                                    startWearActivity();
                                                }
                                            }
                                        });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                    }
                })
                .addApi(Wearable.API).build();

    }

    /**
     * mContext must be an Activity here, because the error dialog path casts it; another Context
     * type would throw ClassCastException when Play services is unavailable.
     */
    public void onResume() {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (result != ConnectionResult.SUCCESS) {
            // Google Play services is not available for some reason
            GooglePlayServicesUtil.showErrorDialogFragment(result, (Activity) mContext, 0,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        } else {
            // Connection is asynchronous; setup continues in onConnected.
            apiClient.connect();
        }
    }

    public void onDestroy() {
        // The listener is removed before disconnecting, since removal goes through the client.
        Wearable.MessageApi.removeListener(apiClient, messageListener);
        apiClient.disconnect();
    }


    public void onDeviceSeen(String userId) {
        // When the client is not connected, the event is dropped without a retry or any callback.
        if (apiClient.isConnected()) {
            // The id is encoded with the platform default charset, so the wearable side must
            // decode it the same way.
            Wearable.MessageApi.sendMessage(apiClient, remoteNodeId, Const.DEVICE_SEEN_ACTION, userId.getBytes())
                    .setResultCallback(
                            new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                    processSentMessageResult(sendMessageResult);
                                }
                            }
                    );
        }
    }

    public void onDeviceGone(String userId) {
        if (apiClient.isConnected()) {
            Wearable.MessageApi.sendMessage(apiClient, remoteNodeId, Const.DEVICE_GONE_ACTION, userId.getBytes())
                    .setResultCallback(
                            new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                    processSentMessageResult(sendMessageResult);
                                }
                            }
                    );
        }
    }

    private void startWearActivity() {
        if (apiClient.isConnected()) {
            PutDataMapRequest dataMap = PutDataMapRequest.create(Const.NOTIFICATION_ACTION);
            // The current time is stored so that each put carries a value that differs from the
            // previous one.
            dataMap.getDataMap().putDouble(Const.NOTIFICATION_TIMESTAMP, System.currentTimeMillis());
            dataMap.getDataMap().putString(Const.NOTIFICATION_TITLE, "This is the title");
            dataMap.getDataMap().putString(Const.NOTIFICATION_CONTENT, "This is a notification with some text.");
            PutDataRequest request = dataMap.asPutDataRequest();
            Wearable.DataApi.putDataItem(apiClient, request);
        }
    }

    private void processSentMessageResult(MessageApi.SendMessageResult sendMessageResult) {
    }

    private void processReceivedMessage(MessageEvent messageEvent) {
        // Paths other than the two wearable actions are ignored.
        switch (messageEvent.getPath()) {
            case Const.WEARABLE_GONE_ACTION:
                mWearCallback.onWearGone();
                break;
            case Const.WEARABLE_SEEN_ACTION:
                mWearCallback.onWearSeen();
                break;
        }
    }
}
