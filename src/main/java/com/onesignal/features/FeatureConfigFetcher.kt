/*
 * Fetches the feature configuration and reduces every outcome to a ConfigResult. The steps run in
 * a fixed order: app ID check, SDK version check, path build, HTTP fetch, status check, blank-body
 * check, then parse. The first step that fails returns its own ConfigError, so later checks never
 * run. Failures after the fetch carry the status code and a bounded, single-line copy of the body
 * for logging.
 */
package com.onesignal.features

/**
 * Fetches [FeatureConfig] through [http].
 *
 * Validates the app ID and SDK version before making any network call. Invalid input,
 * HTTP errors, empty responses, and unparseable bodies all return a failed [ConfigResult].
 *
 * @param http The HTTP client used to issue the request
 */
class FeatureConfigFetcher(
    private val http: ConfigHttpClient,
) {
    companion object {
        /**
         * Returns [s] with newlines/carriage returns replaced by spaces, truncated to
         * 200 characters with a trailing `…` when longer. Returns `<empty>` for null or
         * empty input, so log output stays single-line and bounded.
         */
        internal fun truncateForLog(s: String?): String {
            if (s.isNullOrEmpty()) return "<empty>"
            val clean = s.replace('\n', ' ').replace('\r', ' ')
            // For example, a 250-character body becomes its first 200 characters plus "…", which
            // is 201 characters in total.
            return if (clean.length <= 200) clean else clean.take(200) + "…"
        }
    }

    /**
     * Fetches the feature configuration for the given app.
     *
     * Returns a failed [ConfigResult] when:
     * - [appId] fails validation
     * - [sdkVersion] fails validation
     * - HTTP response status is not a success
     * - HTTP response body is null or blank
     * - HTTP response body cannot be parsed
     *
     * @param appId    OneSignal app ID
     * @param userId   OneSignal user ID
     * @param sdkVersion SDK version string
     */
    suspend fun fetchConfig(
        appId: String,
        userId: String,
        sdkVersion: String,
    ): ConfigResult {
        // The app ID is checked first, so when both inputs are invalid the result is
        // INVALID_APP_ID; userId is not validated here.
        if (!ConfigValidator.isValidAppId(appId)) {
            return ConfigResult.failure(ConfigError.INVALID_APP_ID)
        }
        if (!ConfigValidator.isValidSdkVersion(sdkVersion)) {
            return ConfigResult.failure(ConfigError.INVALID_SDK_VERSION)
        }
        val path = ConfigValidator.buildPath(appId, userId, sdkVersion)

        // The network is reached only when both validations pass.
        val response = http.fetch(path)
        val body = response.body
        // Status is checked before the body, so a failing status with an empty body reports
        // NON_SUCCESS_HTTP with rawBody "<empty>".
        if (!response.isSuccess) {
            return ConfigResult.failure(
                ConfigError.NON_SUCCESS_HTTP,
                statusCode = response.statusCode,
                rawBody = truncateForLog(body),
            )
        }

        // Whitespace-only bodies such as " \n" count as empty here.
        if (body.isNullOrBlank()) {
            return ConfigResult.failure(
                ConfigError.EMPTY_BODY,
                statusCode = response.statusCode,
                rawBody = truncateForLog(body),
            )
        }

        // A null result from the parser is reported as INVALID_JSON, and the status code and
        // truncated body are kept.
        val config = ConfigParser.parse(body)
        return if (config != null) {
            ConfigResult.success(config)
        } else {
            ConfigResult.failure(
                ConfigError.INVALID_JSON,
                statusCode = response.statusCode,
                rawBody = truncateForLog(body),
            )
        }
    }
}
