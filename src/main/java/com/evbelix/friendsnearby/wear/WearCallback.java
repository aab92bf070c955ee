/*
 * Notified by WearSupport when a message from the wearable reports it seen or gone.
 */
package com.evbelix.friendsnearby.wear;

public interface WearCallback {
    public void onWearSeen();
    public void onWearGone();
}
