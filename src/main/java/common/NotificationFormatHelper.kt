/*
 * Reads fields of an FCM push as the push service formats it.
 */
package common

import org.json.JSONException
import org.json.JSONObject

object NotificationFormatHelper {
    /** Field "i" of the JSON object held as a string under "custom"; null when missing or unparsable. */
    fun getNotificationIdFromFCMBundle(fcmBundle: JSONObject): String? =
        try {
            JSONObject(fcmBundle.optString("custom")).optString("i").ifEmpty { null }
        } catch (e: JSONException) {
            null
        }
}
