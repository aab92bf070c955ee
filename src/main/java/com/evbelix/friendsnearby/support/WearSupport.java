/*
 * Wraps a Google API client for the Wearable message layer so an activity can exchange messages
 * with a connected node. Callers register paths with subscribe, and each incoming message whose
 * path exactly equals a registered path is wrapped in a Payload and passed to the callback. The
 * host activity must forward onResume, which connects when Play Services is available, and
 * onPause, which removes the listener and disconnects. After connecting, the first reported node
 * becomes the remote target and a wearable-seen message is sent to it.
 */
package com.evbelix.friendsnearby.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.evbelix.common.Const;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

public class WearSupport {

  private WearCallback mWearCallback;
  private List<String> mSubscribersList;
  private GoogleApiClient mAPIClient;
  private MessageApi.MessageListener mMessageListener;
  private String mRemoteNodeID;

  private final Context mContext;

  public WearSupport(Context context, WearCallback callback) {
    this.mWearCallback = callback;
    this.mContext = context;
    this.mSubscribersList = new ArrayList<String>();

    mMessageListener = new MessageApi.MessageListener() {
      @Override
      public void onMessageReceived(MessageEvent messageEvent) {
        // The list is not deduplicated, so a path subscribed twice makes the callback fire twice
        // for one message.
        for (String s : mSubscribersList) {
          if (messageEvent.getPath().equals(s)) {
            mWearCallback.onEvent(new Payload(s, messageEvent.getData()));
          }
        }
      }
    };

    mAPIClient =
        new GoogleApiClient.Builder(context).addConnectionCallbacks(
            new GoogleApiClient.ConnectionCallbacks() {
              @Override
              public void onConnected(Bundle bundle) {
                // The listener is added on each connection, and onPause removes it before
                // disconnecting, so every resume and pause cycle adds it and removes it once.
                Wearable.MessageApi.addListener(mAPIClient, mMessageListener);

                Wearable.NodeApi.getConnectedNodes(mAPIClient)
                    .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                      @Override
                      public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        // If the query fails or finds no node, mRemoteNodeID keeps its previous
                        // value, which is null before the first success, and no seen message is
                        // sent; with several nodes only the first in the list is used.
                        if (getConnectedNodesResult.getStatus().isSuccess() &&
                            getConnectedNodesResult.getNodes().size() > 0) {
                          mRemoteNodeID = getConnectedNodesResult.getNodes().get(0).getId();
                          onWearableSeen();
                        }
                      }
                    });
              }

              @Override
              public void onConnectionSuspended(int i) {

              }
            }).addApi(Wearable.API).build();
  }

  public void subscribe(String path) {
    // Only containment is checked, so "/a" and "a/b" both pass, while a null path throws
    // NullPointerException here.
    if (!path.contains("/")) {
      throw new IllegalStateException(
          "Invalid subscriber"); // Subscribers are message paths and must contain "/"
    }
    mSubscribersList.add(path);
  }

  public void onResume(final Activity activity) {
    // Availability is checked on every resume; on failure an error dialog is shown and the client
    // is not connected, and cancelling that dialog shows a toast.
    int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
    if (errorCode != ConnectionResult.SUCCESS) {
      GooglePlayServicesUtil.showErrorDialogFragment(errorCode, activity, 0,
          new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              Toast.makeText(activity, "Please install GooglePlay Services", Toast.LENGTH_LONG)
                  .show();
            }
          });
    } else {
      mAPIClient.connect();
    }
  }

  public void onPause() {
    Wearable.MessageApi.removeListener(mAPIClient, mMessageListener);
    mAPIClient.disconnect();
  }

  // Sent when wearable is available
  public void onWearableSeen() {
    // When the client is not connected, the message is dropped rather than queued.
    if (mAPIClient.isConnected()) {
      // The body is one zero byte, the same as in the gone message, so only the path tells the two
      // messages apart.
      byte[] msg = new byte[1];
      Wearable.MessageApi.sendMessage(mAPIClient, mRemoteNodeID, Const.WEARABLE_SEEN_ACTION, msg)
          .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
            @Override
            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
              processResult(sendMessageResult);
            }
          });
    }
  }

  // Sent when wearable is gone
  public void onWearableGone() {
    if (mAPIClient.isConnected()) {
      byte[] msg = new byte[1];

      Wearable.MessageApi.sendMessage(mAPIClient, mRemoteNodeID, Const.WEARABLE_GONE_ACTION, msg)
          .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
            @Override
            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
              processResult(sendMessageResult);
            }
          });
    }
  }

  private void processResult(MessageApi.SendMessageResult sendMessageResult) {

  }
}
