/*
 * The Bluetooth LE operations ProximityManager depends on: capability checks, plus advertising and
 * scanning under one service UUID that carry a string payload.
 */
package com.evbelix.lib.proximity.controller;

import java.util.UUID;

public interface IBLEController {
    void startScanning(UUID serviceUuid, BLEScanCallback bleScanCallback);

    void stopScanning();

    boolean startAdvertising(UUID serviceUuid, String serviceData);

    void stopAdvertising();

    boolean canBLEAdvertise();

    boolean canBLEScan();

    boolean isBluetoothOn();
}
