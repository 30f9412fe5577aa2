/*
 * Where a LogSender writes its diagnostics; the caller hands one in.
 */
package com.onesignal.logger

interface Logger {
    fun debug(message: String)

    fun warn(message: String)
}
