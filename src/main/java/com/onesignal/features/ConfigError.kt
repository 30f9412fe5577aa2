/*
 * Why a feature configuration fetch failed.
 */
package com.onesignal.features

enum class ConfigError {
    INVALID_APP_ID,
    INVALID_SDK_VERSION,
    NON_SUCCESS_HTTP,
    EMPTY_BODY,
    INVALID_JSON,
}
