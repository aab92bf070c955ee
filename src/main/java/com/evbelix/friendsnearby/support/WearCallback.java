package com.evbelix.friendsnearby.support;

/**
 * Receives one Payload per subscribed path that exactly matches an incoming message.
 */
public interface WearCallback {
  void onEvent(Payload data); // Called when a message arrives on a subscribed path
}
