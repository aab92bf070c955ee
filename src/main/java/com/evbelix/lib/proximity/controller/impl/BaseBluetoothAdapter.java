/*
 * Gives the controller access to Bluetooth by looking up the system BluetoothAdapter again on
 * every call, with nothing cached, so each getter reflects the current state. The LE advertiser is
 * offered only when multiple advertisement is supported. Advertising failure codes are turned into
 * readable messages.
 */
package com.evbelix.lib.proximity.controller.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;

public abstract class BaseBluetoothAdapter {

    private final Context mContext;
    public BaseBluetoothAdapter(Context context) { mContext = context; }

    /**
     * Returns null below API 18, so every result must be null-checked before use.
     */
    public BluetoothAdapter getAdapter() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }
        // Get BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter();
    }

    public BluetoothLeAdvertiser getLeAdvertiser() {
        final BluetoothAdapter adapter = getAdapter();
        // Checks support before asking for the advertiser, so unsupported devices get null here.
        return adapter != null && adapter.isMultipleAdvertisementSupported() ? adapter.getBluetoothLeAdvertiser() : null;
    }

    public boolean canLEAdvertise() {
        final BluetoothAdapter adapter = getAdapter();
        // Uses the same test as getLeAdvertiser, so true here means getLeAdvertiser returns an
        // advertiser for the same adapter state.
        return adapter != null ? adapter.isMultipleAdvertisementSupported() : false;
    }

    /**
     * For example, ADVERTISE_FAILED_ALREADY_STARTED yields the already-started message, which
     * BLEControllerImpl forwards to onError.
     */
    public String translateAdvertiseError(int errorCode) {
        String errorDescription = null;

        // Any other value gets the unknown message, so the result is never null.
        switch(errorCode){
            case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                errorDescription = "Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.";
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                errorDescription = "Failed to start advertising because no advertising instance is available.";
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                errorDescription = "Failed to start advertising as the advertising is already started.";
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                errorDescription = "Operation failed due to an internal error.";
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                errorDescription = "This feature is not supported on this platform.";
                break;
            default:
                errorDescription = "There was unknown error.";
                break;
        }

        return errorDescription;
    }

    public String getMacAddress() {
        return getAdapter().getAddress();
    }

    public Context getContext(){
        return mContext;
    }
}
