/*
 * Path-style action strings naming device and wearable seen and gone events and a notification,
 * plus the key names for a notification's title, content and timestamp values.
 */
package com.evbelix.common;

public class Const {
    public static final String WEARABLE_SEEN_ACTION = "/WEARABLE__SEEN";
    public static final String WEARABLE_GONE_ACTION = "/WEARABLE__GONE";

    public static final String DEVICE_SEEN_ACTION = "/DEVICE_SEEN";
    public static final String DEVICE_GONE_ACTION = "/DEVICE_GONE";

    public static final String NOTIFICATION_ACTION = "/NOTIFICATION";

    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_CONTENT = "content";
    public static final String NOTIFICATION_TIMESTAMP = "timestamp";
}
