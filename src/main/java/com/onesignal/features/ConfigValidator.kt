/*
 * Checks the inputs of a feature configuration fetch and builds its request path.
 */
package com.onesignal.features

import java.net.URLEncoder

object ConfigValidator {
    private val APP_ID = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    private val SDK_VERSION = Regex("\\d+(\\.\\d+)*")

    fun isValidAppId(appId: String): Boolean = APP_ID.matches(appId)

    fun isValidSdkVersion(sdkVersion: String): Boolean = SDK_VERSION.matches(sdkVersion)

    /** For example `apps/<appId>/users/<userId>/features?sdk_version=5.1.20`. */
    fun buildPath(appId: String, userId: String, sdkVersion: String): String =
        "apps/$appId/users/${URLEncoder.encode(userId, "UTF-8")}/features?sdk_version=$sdkVersion"
}
