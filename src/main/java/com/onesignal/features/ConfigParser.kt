/*
 * Reads a FeatureConfig from a JSON body of the form {"features": {"<name>": true, ...}}.
 */
package com.onesignal.features

import org.json.JSONException
import org.json.JSONObject

object ConfigParser {
    /** Null when [json] is not such an object or a flag is not a boolean. */
    fun parse(json: String): FeatureConfig? =
        try {
            val flags = JSONObject(json).getJSONObject("features")
            FeatureConfig(flags.keys().asSequence().associateWith { flags.getBoolean(it) })
        } catch (e: JSONException) {
            null
        }
}
