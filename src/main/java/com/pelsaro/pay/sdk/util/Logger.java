/*
 * Writes debug messages under one fixed tag; a null message prints as "null".
 */
package com.pelsaro.pay.sdk.util;

import android.util.Log;

public class Logger {

    public static final String TAG = "MPaySdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
