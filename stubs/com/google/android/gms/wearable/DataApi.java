// Stand-in for Google Play services' Wearable API (stubs/: see README.md): only what the app calls.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;

public class DataApi {

    /** Every live WearableListenerService gets the item as one changed DataEvent. */
    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority(client.getNodeId())
                .path(request.getPath()).build();
        final DataEvent event = new DataEvent(DataEvent.TYPE_CHANGED, new DataItem(uri));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService service : new ArrayList<>(WearableListenerService.sLive)) {
                    service.onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
                }
            }
        });
    }
}
