/*
 * Events an IDataController reports after startAdvertising: devices seen with their raw payload or
 * gone, successful start, and each kind of failure.
 */
package com.evbelix.business.controller;

public interface AdvertisingCallback {
    void onDeviceSeen(String deviceId, String content);
    void onDeviceGone(String deviceId);
    void onStartedSucessfully();
    void onBLENotEnabled();
    void onCannotAdvertise();
    void onCannotScan();
    void onError(String errorMsg);
}
