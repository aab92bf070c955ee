/*
 * Presenter between a MainActivityView and an IDataController. onViewAttached must come first: it
 * stores the view, then either shows the intro text (no saved user) or starts advertising.
 * Creating a user saves it and restarts advertising with a payload built from it. The
 * AdvertisingCallback given to the controller splits each received payload back into initials and
 * message, and forwards device and status events to the stored view. mMainView is only set in
 * onViewAttached, so taps and callbacks depend on that call having happened.
 */
package com.evbelix.business;

import com.evbelix.business.controller.AdvertisingCallback;
import com.evbelix.business.controller.IDataController;
import com.evbelix.business.entity.User;
import com.evbelix.business.view.MainActivityView;

public class MainLogic {

    /**
     * Length of the initials. Receivers split a payload after this many characters (onDeviceSeen).
     */
    private static final int MAX_INITIAL_CHARS = 2;
    /**
     * Longest message the registration dialog lets the user type. It is only passed to the view;
     * MainLogic itself never trims the message.
     */
    private static final int MAX_MESSAGE_CHARS = 15;

    /**
     * Written to the flat info line once scanning has started, clearing the intro or error text
     * shown there.
     */
    private static final String EMPTY_LINE = "";

    /**
     * Set only by onViewAttached; every handler and callback in this class writes to it.
     */
    private MainActivityView mMainView;
    private IDataController mDataController;

    public MainLogic(IDataController dataController) {
        mDataController = dataController;
    }

    public void onViewAttached(MainActivityView view) {
        mMainView = view;
        // With no saved user there is no payload to advertise, so only the intro text is shown,
        // and advertising waits for onUserCreated.
        if (mDataController.getUser() == null) {
            mMainView.displayFlatInfoMessage("This app allows you to see other nearby devices without internet connection. Tap at the center to start");
        } else {
            startAdvertising();
        }
    }

    public void onViewDetached() {
        // Only stops the controller; mMainView keeps pointing at the detached view.
        mDataController.stopAdvertising();
    }

    public void onUserCreated(String userInitial, String userText) {
        // Null initials or text throw IllegalStateException. Empty strings pass and are saved as
        // given.
        if (userInitial != null && userText != null) {
            User user = new User();
            user.setInitials(userInitial);
            user.setMessage(userText);
            mDataController.setUser(user);
            // The running advertisement still carries the previous payload, so it is stopped
            // before startAdvertising builds one from the user just saved.
            mDataController.stopAdvertising();
            startAdvertising();
        } else {
            throw new IllegalStateException("Illegal values");
        }
    }

    /**
     * Needs a saved user. The payload is the initials, padded with spaces to two characters,
     * followed by the message, e.g. "AB" + "hi there" gives "ABhi there" and "A" + "hi" gives
     * "A hi".
     */
    private void startAdvertising() {
        final User user = mDataController.getUser();
        // %-2s pads short initials but never cuts long ones. Initials longer than two would push
        // their extra letters into the receiver's message part, e.g. "ABC" + "hi" is read back as
        // "AB" and "Chi".
        mDataController.startAdvertising(String.format("%-" + MAX_INITIAL_CHARS + "s", user.getInitials()) + user.getMessage(), new AdvertisingCallback() {
            @Override
            public void onDeviceSeen(String deviceId, String content) {
                // Splits at index 2, so "ABhi there" shows as "AB" and "hi there", and "A hi" as "A"
                // and "hi". Senders pad the initials, so content is never shorter than two characters.
                String initials = content.substring(0,MAX_INITIAL_CHARS).trim();
                String message = content.substring(MAX_INITIAL_CHARS,content.length());
                mMainView.displayDevice(deviceId, initials,message);
            }

            @Override
            public void onDeviceGone(String deviceId) {
                mMainView.hiddDevice(deviceId);
            }

            @Override
            public void onStartedSucessfully() {
                mMainView.displayInfoMessage("Scanning for nearby devices");
                mMainView.displayFlatInfoMessage(EMPTY_LINE);
                mMainView.onScanningStarted();
            }

            @Override
            public void onBLENotEnabled() {
                mMainView.displayInfoMessage("Enable Bluetooth and try again");
                mMainView.displayFlatInfoMessage(Messages.BLUETOOTH_OFF);
            }

            @Override
            public void onCannotAdvertise() {
                mMainView.displayInfoMessage("No support for BLE");
                mMainView.displayFlatInfoMessage(Messages.NO_BLE);
            }

            @Override
            public void onCannotScan() {
                mMainView.displayInfoMessage("No support for BLE");
                mMainView.displayFlatInfoMessage(Messages.NO_BLE);
            }

            @Override
            public void onError(String errorMsg) {
                // Errors only raise a snackbar; the flat info line keeps whatever it showed
                // before.
                mMainView.displayInfoMessage(errorMsg);
            }
        });
    }

    /**
     * Opens the registration dialog with both limits. It is prefilled from the saved user when one
     * exists; otherwise it gets nulls, which the view shows as its placeholder.
     */
    public void onActionTap() {
        User user = mDataController.getUser();
        if (user != null) {
            mMainView.displayRegView(MAX_INITIAL_CHARS, MAX_MESSAGE_CHARS, user.getInitials(), user.getMessage());
        } else {
            mMainView.displayRegView(MAX_INITIAL_CHARS, MAX_MESSAGE_CHARS, null, null);
        }
    }

    /**
     * Passes the tapped device's values straight to the view; no lookup or validation is done.
     */
    public void onDeviceSelected(String deviceId, String deviceInitials, String deviceText) {
        mMainView.displayDeviceInfo(deviceId, deviceInitials,deviceText);
    }
}
