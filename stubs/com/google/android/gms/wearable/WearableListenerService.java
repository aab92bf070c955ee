// Stand-in for Google Play services' Wearable API (stubs/: see README.md): only what the app calls.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the in-process data layer while it lives (onCreate to onDestroy).
 */
public abstract class WearableListenerService extends Service {
    static final List<WearableListenerService> sLive = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        sLive.add(this);
    }

    @Override
    public void onDestroy() {
        sLive.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
