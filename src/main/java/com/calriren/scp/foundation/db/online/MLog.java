/*
 * Sends debug and error messages to the Android log under the given tag; String.valueOf turns a
 * null message into the text "null".
 */
package com.calriren.scp.foundation.db.online;

import android.util.Log;

/**
 * The app's log, written through android.util.Log.
 */
public class MLog {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
