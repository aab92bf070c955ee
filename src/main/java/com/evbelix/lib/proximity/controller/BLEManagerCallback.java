/*
 * Events ProximityManager reports: a device's first sighting or loss, a successful start, and
 * errors.
 */
package com.evbelix.lib.proximity.controller;

public interface BLEManagerCallback {
    void onDeviceSeen(String deviceId, String payload);
    void onDeviceGone(String deviceId);
    void onStartedSucessfully();
    void onError(String errorMsg);
}
