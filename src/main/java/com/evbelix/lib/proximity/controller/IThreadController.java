/*
 * Runs a Runnable after a delay in ms; ProximityManager chains these calls to build its repeating
 * expiry check.
 */
package com.evbelix.lib.proximity.controller;

public interface IThreadController {

    public void runOnMainThread(Runnable runnable, long wait);
}
