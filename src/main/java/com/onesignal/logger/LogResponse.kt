/*
 * The outcome of one LogRequest; statusCode is -1 when no HTTP status was obtained.
 */
package com.onesignal.logger

data class LogResponse(
    val success: Boolean,
    val statusCode: Int,
    val errorMessage: String? = null,
)
