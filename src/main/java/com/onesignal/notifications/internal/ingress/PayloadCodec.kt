/*
 * Turns a Bundle of extras into JSON. The encoded string also lists the keys that held longs, so
 * IngressBundles.toBundle gives back ints, longs, booleans and strings as they were.
 */
package com.onesignal.notifications.internal.ingress

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

object PayloadCodec {
    internal const val EXTRAS = "extras"
    internal const val LONG_KEYS = "longs"

    /** The extras as a plain JSON object; empty for a null bundle. */
    fun bundleToJsonObject(bundle: Bundle?): JSONObject {
        val json = JSONObject()
        bundle?.keySet()?.forEach { key -> json.put(key, JSONObject.wrap(bundle.get(key))) }
        return json
    }

    fun toEncodedString(bundle: Bundle?): String {
        val longKeys = JSONArray()
        bundle?.keySet()?.filter { bundle.get(it) is Long }?.forEach { longKeys.put(it) }
        return JSONObject()
            .put(EXTRAS, bundleToJsonObject(bundle))
            .put(LONG_KEYS, longKeys)
            .toString()
    }
}
