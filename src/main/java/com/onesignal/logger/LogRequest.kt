/*
 * One log upload: where it goes, its content type, extra headers and body.
 */
package com.onesignal.logger

class LogRequest(
    val url: String,
    val contentType: String,
    val headers: Map<String, String>,
    val body: ByteArray,
)
