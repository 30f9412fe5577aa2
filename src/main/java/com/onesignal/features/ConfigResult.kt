/*
 * The outcome of a feature configuration fetch: the config on success, else the error with the
 * status code and raw body when there were any.
 */
package com.onesignal.features

class ConfigResult private constructor(
    val config: FeatureConfig?,
    val error: ConfigError?,
    val statusCode: Int?,
    val rawBody: String?,
) {
    val isSuccess: Boolean
        get() = error == null

    companion object {
        fun success(config: FeatureConfig): ConfigResult = ConfigResult(config, null, null, null)

        fun failure(
            error: ConfigError,
            statusCode: Int? = null,
            rawBody: String? = null,
        ): ConfigResult = ConfigResult(null, error, statusCode, rawBody)
    }
}
