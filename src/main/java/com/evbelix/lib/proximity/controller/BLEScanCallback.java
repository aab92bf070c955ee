/*
 * Raw scanner events; ProximityManager treats a repeated result for a known device as a refresh.
 */
package com.evbelix.lib.proximity.controller;

import com.evbelix.lib.proximity.entity.LeScan;

public interface BLEScanCallback {

    void onStartedSucesfully();
    void onScanResult(LeScan result);
    void onError(String errorMsg);
}
