/*
 * Wraps the Android Bluetooth LE scanner and advertiser so a string payload can be broadcast as
 * service data under a UUID, and peers' payloads can be received. startScanning and
 * startAdvertising both store the UUID in mServiceUUId, and scanCallback reads it to extract
 * service data, so the most recent call decides the decoding UUID. Scan results and advertising
 * outcomes all go to the one BLEScanCallback that startScanning stores, so startScanning must run
 * before advertising outcomes arrive.
 */
package com.evbelix.lib.proximity.controller.impl;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.evbelix.lib.proximity.controller.BLEScanCallback;
import com.evbelix.lib.proximity.controller.IBLEController;
import com.evbelix.lib.proximity.entity.LeScan;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BLEControllerImpl extends BaseBluetoothAdapter implements IBLEController {

    private ParcelUuid mServiceUUId;
    private BLEScanCallback mScanCallback;
    /**
     * Each match becomes a LeScan holding the decoded payload, the sender's device address and the
     * local receive time in milliseconds.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // A null result, or one without a scan record, throws from inside the scanner callback
            // instead of being skipped.
            if(result == null || result.getScanRecord() == null)
            {
                throw new InvalidParameterException("invalid BLE result");
            }

            // Decodes with the platform default charset, the same charset generatePayload uses
            // when encoding.
            String payload = new String(result.getScanRecord().getServiceData(mServiceUUId));
            mScanCallback.onScanResult(new LeScan(payload, result.getDevice().getAddress(), System.currentTimeMillis()));

        }
    };

    private AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            mScanCallback.onStartedSucesfully();
        }

        @Override
        public void onStartFailure(int errorCode) {
            // Failure codes reach the caller as text.
            mScanCallback.onError(translateAdvertiseError(errorCode));
        }
    };

    public BLEControllerImpl(Context context) {
        super(context);
    }

    @Override
    public boolean canBLEScan() {
        // Both checks are needed because getAdapter returns null on old platforms and the scanner
        // can be null.
        return super.getAdapter() != null && super.getAdapter().getBluetoothLeScanner() != null;
    }

    @Override
    public boolean canBLEAdvertise() {
        return super.canLEAdvertise();
    }

    @Override
    public void startScanning(UUID uuid, BLEScanCallback callback) {

        mServiceUUId = ParcelUuid.fromString(uuid.toString());
        mScanCallback = callback;

        List <ScanFilter> filters = new ArrayList<ScanFilter>();
        ScanFilter.Builder scanFilter = new ScanFilter.Builder();
        // The mask byte is zero, so the data byte is never compared and any service data under
        // this UUID passes.
        scanFilter.setServiceData(ParcelUuid.fromString(uuid.toString()), new byte[1], new byte[] { 0 });
        filters.add(scanFilter.build());

        ScanSettings.Builder scanSettings = new ScanSettings.Builder();
        scanSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The match-mode setter exists only from API 23, so older devices use the default
            // match mode.
            scanSettings.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }
        getAdapter().getBluetoothLeScanner().startScan(filters, scanSettings.build(), scanCallback);
    }

    @Override
    public boolean startAdvertising(UUID uuid, String payload) {
        boolean isSupported = false;

        mServiceUUId = ParcelUuid.fromString(uuid.toString());

        // The advertiser is null without multiple-advertisement support; nothing starts and false
        // is returned.
        if (getLeAdvertiser() != null) {

            AdvertiseSettings.Builder advertiseSettings = new AdvertiseSettings.Builder();
            advertiseSettings.setConnectable(false);
            advertiseSettings.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
            advertiseSettings.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);

            AdvertiseData.Builder advertiseData = new AdvertiseData.Builder();
            advertiseData.setIncludeTxPowerLevel(false);
            advertiseData.setIncludeDeviceName(false);
            advertiseData.addServiceData(mServiceUUId, generatePayload(payload));


            getLeAdvertiser().startAdvertising(advertiseSettings.build(), advertiseData.build(), advertiseCallback);

            // True means only that the start was requested; success or failure arrives later
            // through advertiseCallback.
            isSupported = true;

        }

        return isSupported;
    }

    @Override
    public void stopScanning() {

        if (getAdapter() != null && getAdapter().getBluetoothLeScanner() != null && advertiseCallback != null) {

            // The same callback instance given to startScan identifies which scan to stop.
            getAdapter().getBluetoothLeScanner().stopScan(scanCallback);

        }
    }

    @Override
    public void stopAdvertising() {
        if (getAdapter() != null && getAdapter().getBluetoothLeAdvertiser() != null && advertiseCallback != null) {

            getAdapter().getBluetoothLeAdvertiser().stopAdvertising(advertiseCallback);

        }
    }

    @Override
    public boolean isBluetoothOn() {
        //Check adapter is not null and is enabled
        return getAdapter() != null && getAdapter().isEnabled();

    }

    /**
     * Android's default charset is UTF-8, so "abc" becomes 3 bytes of service data.
     */
    private byte[] generatePayload(String sPayload) {
        return sPayload.getBytes();
    }


}
