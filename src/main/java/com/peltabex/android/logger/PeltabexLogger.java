/*
 * Forwards each debug message to Android's Log.d under the caller's tag.
 */
package com.peltabex.android.logger;

import android.util.Log;

/**
 * The SDK's logger: writes to the Android log.
 */
public class PeltabexLogger {
    public void d(String tag, String message) {
        Log.d(tag, message);
    }
}
