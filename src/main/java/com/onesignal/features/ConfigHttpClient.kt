/*
 * The HTTP client FeatureConfigFetcher fetches through; its caller hands one in.
 */
package com.onesignal.features

interface ConfigHttpClient {
    /** Issues a GET for [path], relative to the client's base URL. */
    suspend fun fetch(path: String): ConfigHttpResponse
}

class ConfigHttpResponse(
    val statusCode: Int,
    val body: String?,
) {
    val isSuccess: Boolean
        get() = statusCode in 200..299
}
