/*
 * What MainLogic needs from storage and radio: start or stop advertising a payload with a callback
 * for scan events, and read or save the current user.
 */
package com.evbelix.business.controller;

import com.evbelix.business.entity.User;

public interface IDataController {
    void startAdvertising(String content, AdvertisingCallback callback);
    void stopAdvertising();
    User getUser();
    void setUser(User user);
}
