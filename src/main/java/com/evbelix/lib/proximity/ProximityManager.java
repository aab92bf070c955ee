/*
 * Runs Bluetooth LE advertising and scanning under one fixed service UUID and tracks which nearby
 * devices are present. start advertises the payload, scans, and reports a device through
 * BLEManagerCallback the first time it is seen. Each later result only refreshes that device's
 * entry in mResultMap. A validator task, rescheduled every DEVICE_TIMEOUT ms while mRunning is
 * true, removes entries whose last sighting is too old and reports them as gone. stop halts the
 * radio work and ends the validator loop at its next run.
 */
package com.evbelix.lib.proximity;

import android.content.Context;
import android.util.Log;

import com.evbelix.lib.proximity.controller.BLEManagerCallback;
import com.evbelix.lib.proximity.controller.BLEScanCallback;
import com.evbelix.lib.proximity.controller.IBLEController;
import com.evbelix.lib.proximity.controller.IThreadController;
import com.evbelix.lib.proximity.controller.impl.BLEControllerImpl;
import com.evbelix.lib.proximity.controller.impl.ThreadControllerImpl;
import com.evbelix.lib.proximity.entity.LeScan;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ProximityManager {

    /**
     * The same UUID is used for advertising and as the scan filter, so only peers using this
     * manager are found.
     */
    private static final UUID SERVICE_UUID =
            UUID.fromString("000013-0000-1000-8000-00805F9B34FB");

    /**
     * Static, so setDeviceTimeout on any instance changes the expiry window and the validator
     * interval for all instances.
     */
    private static long DEVICE_TIMEOUT = 2000;

    /**
     * Keyed by device id and holding the latest scan result; the scan callback writes to it and
     * the validator reads from it and removes entries.
     */
    private final Map<String, LeScan> mResultMap = new HashMap<>();

    private IBLEController mBLEController;
    private IThreadController mThreadController;
    private boolean mRunning;
    private BLEManagerCallback mManagerCallback;


    public ProximityManager(Context context) {
        if (context==null){
            throw new InvalidParameterException("Context cannot be null");
        }
        mBLEController = new BLEControllerImpl(context);
        mThreadController = new ThreadControllerImpl();
    }

    /**
     * Returns false and starts nothing if the device cannot both advertise and scan; a true result
     * does not mean the radio has started, which is reported later through onStartedSucessfully or
     * onError.
     */
    public boolean start(final String payload, final BLEManagerCallback bleManagerCallback) {
        if (supportsLeAdvertising() && supportsLeScanning()) {
            mRunning=true;
            // The first validator run is delayed by DEVICE_TIMEOUT, so mManagerCallback is set
            // before that run can use it.
            startValidatorThread();
            mManagerCallback = bleManagerCallback;
            mBLEController.startAdvertising(SERVICE_UUID, payload);
            mBLEController.startScanning(SERVICE_UUID, new BLEScanCallback() {
                @Override
                public void onScanResult(final LeScan result) {

                    // A device is reported only on its first sighting or after it expired; for
                    // example, results at 0, 500 and 900 ms produce one onDeviceSeen.
                    if (!mResultMap.containsKey(result.getDeviceId())) {
                        mManagerCallback.onDeviceSeen(result.getDeviceId(), result.getPayload());
                    }
                    mResultMap.put(result.getDeviceId(), result);

                }

                @Override
                public void onStartedSucesfully() {
                    bleManagerCallback.onStartedSucessfully();
                }

                @Override
                public void onError(String errorMsg) {
                    bleManagerCallback.onError(errorMsg);
                }

            });
            return true;
        } else {
            return false;
        }
    }

    // Every DEVICE_TIMEOUT ms, drops devices not seen within the timeout and reschedules itself while running
    private void startValidatorThread() {
        mThreadController.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (mRunning) {
                    Iterator<Map.Entry<String, LeScan>> it = mResultMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, LeScan> pair = it.next();
                        LeScan leScan = pair.getValue();
                        // With a 2000 ms timeout and a current time of 10000, an entry last seen
                        // at 7900 is removed because 7900 <= 8000, while one seen at 8100 stays.
                        if (leScan.getTimestamp() <= System.currentTimeMillis() - DEVICE_TIMEOUT) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException while walking the map.
                            it.remove();
                            mManagerCallback.onDeviceGone(leScan.getDeviceId());
                            Log.d("testtest", "Device gone " + leScan.getDeviceId());
                        }
                    }
                    // Reschedules only while running; once mRunning is false, the chain ends after
                    // this check.
                    startValidatorThread();
                }
            }
        }, DEVICE_TIMEOUT);
    }

    public void stop() {
        mBLEController.stopAdvertising();
        mBLEController.stopScanning();
        // mResultMap is not cleared, so entries from the previous run are still present if start
        // is called again.
        mRunning=false;
    }

    public boolean supportsLeAdvertising() {
        return mBLEController.canBLEAdvertise();
    }

    public boolean supportsLeScanning() {
        return mBLEController.canBLEScan();
    }

    public void setDeviceTimeout(long milli) {
        DEVICE_TIMEOUT = milli;
    }

    public boolean isBluetoothEnabled(){
        return mBLEController.isBluetoothOn();
    }
}
