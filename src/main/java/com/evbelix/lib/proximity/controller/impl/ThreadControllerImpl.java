/*
 * Runs tasks on the main thread after a delay.
 */
package com.evbelix.lib.proximity.controller.impl;

import android.os.Handler;
import android.os.Looper;

import com.evbelix.lib.proximity.controller.IThreadController;

public class ThreadControllerImpl implements IThreadController {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void runOnMainThread(Runnable runnable, long milis) {
        // The delay is in milliseconds.
        mHandler.postDelayed(runnable, milis);
    }
}
