/*
 * Turns a string made by PayloadCodec.toEncodedString back into a Bundle.
 */
package com.onesignal.notifications.internal.ingress

import android.os.Bundle
import org.json.JSONObject

object IngressBundles {
    /** Throws JSONException when [payload] is not such a string. */
    fun toBundle(payload: String): Bundle {
        val encoded = JSONObject(payload)
        val extras = encoded.getJSONObject(PayloadCodec.EXTRAS)
        val longKeys = encoded.getJSONArray(PayloadCodec.LONG_KEYS)
        // The keys PayloadCodec listed as longs. JSON parsing gives back a small number as an
        // Integer, so without this set a long such as 5 would come back as an int.
        val longs = (0 until longKeys.length()).map { longKeys.getString(it) }.toSet()
        val bundle = Bundle()
        for (key in extras.keys()) {
            when (val value = extras.get(key)) {
                is Boolean -> bundle.putBoolean(key, value)
                is Number ->
                    when {
                        key in longs -> bundle.putLong(key, value.toLong())
                        // Unlisted integers that fit an int stay ints. Any other number, such as
                        // 1.5 or an unlisted long, becomes a double.
                        value is Int -> bundle.putInt(key, value)
                        else -> bundle.putDouble(key, value.toDouble())
                    }
                // A null extra comes back as a null string, since JSON keeps no type for it.
                JSONObject.NULL -> bundle.putString(key, null)
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }
}
