package com.evbelix.lib.proximity.entity;

/**
 * One scan result: the advertised payload, the address of the device that sent it and when it was
 * received, in milliseconds.
 */
public class LeScan {
    private final String mPayload;
    private final String mDeviceId;
    private final long mTimestamp;

    public LeScan(String payload, String deviceId, long timestamp) {
        mPayload = payload;
        mDeviceId = deviceId;
        mTimestamp = timestamp;
    }

    public String getPayload() {
        return mPayload;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
