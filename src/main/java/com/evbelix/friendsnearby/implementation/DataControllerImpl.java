/*
 * Keeps the current user as a JSON string in private shared preferences and hands Bluetooth LE
 * advertising and scanning to a ProximityManager. startAdvertising checks that Bluetooth is on,
 * then LE scanning support, then LE advertising support, and reports only the first failed check
 * to the caller's AdvertisingCallback. When every check passes, each ProximityManager event is
 * forwarded to that callback unchanged.
 */
package com.evbelix.friendsnearby.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbelix.business.controller.AdvertisingCallback;
import com.evbelix.business.controller.IDataController;
import com.evbelix.business.entity.User;
import com.evbelix.lib.proximity.ProximityManager;
import com.evbelix.lib.proximity.controller.BLEManagerCallback;
import com.google.gson.Gson;

public class DataControllerImpl implements IDataController {


    private SharedPreferences mSharedPref;
    private final String USER_KEY = "USER_KEY";
    private ProximityManager mProximityManager;

    public DataControllerImpl(Context context) {
        mSharedPref = context.getSharedPreferences("APP_PREF", Context.MODE_PRIVATE);
        mProximityManager = new ProximityManager(context);
    }

    @Override
    public User getUser() {
        // A missing key yields null, so getUser returns null until setUser has stored a user.
        String user = mSharedPref.getString(USER_KEY, null);
        if (user != null) {
            return new Gson().fromJson(user, User.class);
        }
        return null;
    }

    @Override
    public void setUser(User user) {
        String json = new Gson().toJson(user);
        // apply() queues the write and does not wait for it, but the in-memory preferences change
        // at once, so a getUser right after this sees the new value.
        mSharedPref.edit().putString(USER_KEY, json).apply();
    }

    @Override
    public void startAdvertising(String payload, final AdvertisingCallback callback) {
        // The checks are exclusive, so a device that lacks several capabilities gets only one
        // callback, in this order.
        if (!mProximityManager.isBluetoothEnabled()) {
            callback.onBLENotEnabled();
        } else if (!mProximityManager.supportsLeScanning()) {
            callback.onCannotScan();
        } else if (!mProximityManager.supportsLeAdvertising()) {
            callback.onCannotAdvertise();
        } else {
            mProximityManager.start(payload, new BLEManagerCallback() {
                @Override
                public void onDeviceSeen(String userId, String payload) {
                    callback.onDeviceSeen(userId, payload);
                }

                @Override
                public void onDeviceGone(String userId) {
                    callback.onDeviceGone(userId);
                }

                @Override
                public void onStartedSucessfully() {
                    callback.onStartedSucessfully();
                }

                @Override
                public void onError(String errorMsg) {
                    callback.onError(errorMsg);
                }
            });
        }
    }


    @Override
    public void stopAdvertising() {
        // Stops both advertising and scanning, because the manager runs the two together.
        mProximityManager.stop();
    }

}
