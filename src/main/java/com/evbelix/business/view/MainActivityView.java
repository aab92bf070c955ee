/*
 * Display operations MainLogic drives: the registration dialog with its length limits, adding,
 * removing and detailing devices, snackbar text, the flat info line and the scanning animation.
 */
package com.evbelix.business.view;

public interface MainActivityView {
    void displayRegView( int MAX_INITIAL_CHARS, int MAX_MESSAGE_CHARS, String initials, String message);

    void displayDevice(String deviceId, String initials,String message);

    void hiddDevice(String deviceId);

    void displayInfoMessage(String msg);

    void onScanningStarted();

    void displayDeviceInfo(String deviceId, String deviceInitials, String deviceText);

    void displayFlatInfoMessage(String msg);
}
