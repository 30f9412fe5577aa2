/*
 * The library's log facade: every level goes to android.util.Log under the tag "OneSignal".
 */
package com.onesignal.debug.internal.logging

import android.util.Log

object Logging {
    private const val TAG = "OneSignal"

    fun debug(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
    }

    fun info(message: String, throwable: Throwable? = null) {
        Log.i(TAG, message, throwable)
    }

    fun warn(message: String, throwable: Throwable? = null) {
        Log.w(TAG, message, throwable)
    }

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
