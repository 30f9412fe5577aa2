/*
 * Tests FeatureConfigFetcher against a scripted client that returns one fixed status and body and
 * records every path it is asked for. A valid call must send one request whose path carries the
 * app id, the user id and the SDK version, and must turn the features object into a FeatureConfig.
 * Invalid input must fail before any request is made, and bad responses must fail with the
 * matching ConfigError, the status code and a shortened raw body.
 */
package com.onesignal.features

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FeatureConfigFetcherTest {
    /**
     * UUID-shaped default app id; the first test shows that it passes validation.
     */
    private val appId = "3f2b6a1c-9d4e-4c1a-8b7f-2a6e5d4c3b21"

    /** Answers every fetch with [statusCode] and [body], keeping the paths it was asked for. */
    private class RecordingClient(
        private val statusCode: Int,
        private val body: String?,
    ) : ConfigHttpClient {
        /**
         * Filled in call order; if it stays empty, input validation rejected the call before any
         * request was made.
         */
        val paths = mutableListOf<String>()

        override suspend fun fetch(path: String): ConfigHttpResponse {
            paths += path
            return ConfigHttpResponse(statusCode, body)
        }
    }

    /**
     * Blocks on the suspending fetchConfig so each test can read the result directly; the user id
     * is the same for every call.
     */
    private fun fetch(client: RecordingClient, appId: String = this.appId, sdkVersion: String = "5.1.20") =
        runBlocking { FeatureConfigFetcher(client).fetchConfig(appId, "user 1", sdkVersion) }

    @Test
    fun fetchesAndParsesTheFeatureFlags() {
        val client = RecordingClient(200, """{"features": {"inbox": true, "sms": false}}""")

        val result = fetch(client)

        assertTrue(result.isSuccess)
        assertEquals(FeatureConfig(mapOf("inbox" to true, "sms" to false)), result.config)
        // Exactly one request is made; the space in "user 1" is sent as "+", and the SDK version
        // travels as the sdk_version query parameter.
        assertEquals(listOf("apps/$appId/users/user+1/features?sdk_version=5.1.20"), client.paths)
    }

    @Test
    fun failuresComeInOrderWithStatusAndBoundedBody() {
        val unused = RecordingClient(200, "{}")
        // The app id and the SDK version are both invalid here, yet only INVALID_APP_ID is
        // reported, so the app id is checked first.
        assertEquals(ConfigError.INVALID_APP_ID, fetch(unused, appId = "not-a-uuid", sdkVersion = "x").error)
        assertEquals(ConfigError.INVALID_SDK_VERSION, fetch(unused, sdkVersion = "5.1.x").error)
        assertTrue(unused.paths.isEmpty())

        val longBody = "e".repeat(250)
        val notFound = fetch(RecordingClient(404, longBody))
        assertEquals(ConfigError.NON_SUCCESS_HTTP, notFound.error)
        assertEquals(404, notFound.statusCode)
        // The 250-character body is cut to its first 200 characters plus a single ellipsis
        // character.
        assertEquals("e".repeat(200) + "…", notFound.rawBody)

        // Text made only of whitespace counts as an empty body, even with status 200.
        val blank = fetch(RecordingClient(200, " \n"))
        assertEquals(ConfigError.EMPTY_BODY, blank.error)
        assertEquals(200, blank.statusCode)

        val garbled = fetch(RecordingClient(200, "{\"features\": [1,\n2]}"))
        assertEquals(ConfigError.INVALID_JSON, garbled.error)
        // An array where the features object should be fails parsing, and the newline inside the
        // raw body comes back as one space.
        assertEquals("{\"features\": [1, 2]}", garbled.rawBody)
        assertNull(garbled.config)
    }
}
