/*
 * Sends one LogRequest and reports the outcome as a LogResponse.
 */
package com.onesignal.logger

interface LogSender {
    suspend fun send(request: LogRequest): LogResponse
}
