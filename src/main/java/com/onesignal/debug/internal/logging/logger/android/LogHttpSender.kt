/*
 * Sends one log payload as an HTTP POST and always returns a LogResponse instead of throwing,
 * including when the request fails with an exception. The blocking connection work runs on the IO
 * dispatcher. After the request body is written, the status code decides success, and the error
 * stream is read only for non-2xx responses. The isDiagnosticsEnabled lambda only controls whether
 * a debug or warning line is logged, and never changes the result.
 */
package com.onesignal.debug.internal.logging.logger.android

import com.onesignal.logger.LogRequest
import com.onesignal.logger.LogResponse
import com.onesignal.logger.LogSender
import com.onesignal.logger.Logger
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * HTTP implementation of [LogSender] using [HttpURLConnection].
 *
 * POSTs each [LogRequest] body to the request's URL with its content type and headers.
 *
 * When [isDiagnosticsEnabled] returns true, every send logs the HTTP status, content type,
 * body size, and error payload (if any) to [logger]. When disabled, nothing is logged.
 */
class LogHttpSender(
    private val logger: Logger,
    private val isDiagnosticsEnabled: () -> Boolean = { false },
) : LogSender {
    override suspend fun send(request: LogRequest): LogResponse {
        // The work is moved to Dispatchers.IO because opening the connection, writing the body and
        // reading the status all block the thread.
        return withContext(Dispatchers.IO) {
            // This is declared outside the try so that finally can disconnect even when a later
            // step throws.
            var conn: HttpURLConnection? = null
            try {
                val url = URL(request.url)
                conn =
                    (url.openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"
                        connectTimeout = 10000
                        readTimeout = 10000
                        doOutput = true
                        setRequestProperty("Content-Type", request.contentType)
                        // Custom headers are applied after Content-Type, so a Content-Type entry
                        // in request.headers replaces request.contentType.
                        request.headers.forEach { (k, v) -> setRequestProperty(k, v) }
                    }

                // Reading responseCode after the stream closes sends the request and waits for a
                // reply, bounded by the 10000 ms timeouts.
                conn.outputStream.use { os -> os.write(request.body) }
                val code = conn.responseCode
                // Only 2xx counts as success; for example, 204 succeeds, while 302 and 404 fail.
                val success = code in 200..299
                var errBody: String? = null
                if (!success) {
                    // errorStream may be null, which leaves errBody null, and the warning then
                    // prints "null".
                    errBody = conn.errorStream?.use { stream -> stream.readBytes().toString(Charsets.UTF_8) }
                }
                if (success) {
                    // The lambda is evaluated at each log point, so a change takes effect on the
                    // next send.
                    if (isDiagnosticsEnabled()) {
                        logger.debug(
                            "OneSignalLogHttpSender: POST ${request.url} -> $code OK " +
                                "(${request.body.size}B)",
                        )
                    }
                } else {
                    if (isDiagnosticsEnabled()) {
                        // At most 500 characters of the error body go into the log line.
                        logger.warn(
                            "OneSignalLogHttpSender: POST ${request.url} -> $code " +
                                "(ct=${request.contentType}, ${request.body.size}B) " +
                                "body=${errBody?.take(500) ?: "null"}",
                        )
                    }
                }
                LogResponse(success = success, statusCode = code)
            } catch (t: Throwable) {
                if (isDiagnosticsEnabled()) {
                    logger.warn(
                        "OneSignalLogHttpSender: POST ${request.url} failed: " +
                            "${t::class.simpleName}: ${t.message}",
                    )
                }
                // A statusCode of -1 marks that no HTTP status was obtained, for example after a
                // malformed URL or a timeout.
                LogResponse(success = false, statusCode = -1, errorMessage = t.message)
            } finally {
                conn?.disconnect()
            }
        }
    }
}
