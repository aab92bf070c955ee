/*
 * Lazily creates a single MainLogic backed by a DataControllerImpl and returns that same instance
 * on every later call. Only the context passed on the first call reaches the controller; later
 * context arguments are ignored.
 */
package com.evbelix.friendsnearby;

import android.content.Context;

import com.evbelix.business.MainLogic;
import com.evbelix.friendsnearby.implementation.DataControllerImpl;

public class LogicProvider {
    private static MainLogic mInstance;

    public static MainLogic getLogic(Context context) {
        if (mInstance == null) {
            mInstance = new MainLogic(new DataControllerImpl(context));
        }
        return mInstance;
    }
}
