/*
 * This device's push subscription. optedIn, token and id are kept in SharedPreferences, so they
 * last across restarts. Opting in asks the push provider for a token while there is none; when it
 * arrives it is kept and the subscription gets its id, made once and kept.
 */
package com.onesignal.user

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import java.util.UUID

class PushSubscription internal constructor(
    context: Context,
) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    val optedIn: Boolean
        get() = prefs.getBoolean(OPTED_IN, false)

    val token: String?
        get() = prefs.getString(TOKEN, null)

    val id: String?
        get() = prefs.getString(ID, null)

    fun optIn() {
        prefs.edit().putBoolean(OPTED_IN, true).apply()
        if (token == null) {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                prefs.edit().putString(TOKEN, token).putString(ID, id ?: UUID.randomUUID().toString()).apply()
            }
        }
    }

    fun optOut() {
        prefs.edit().putBoolean(OPTED_IN, false).apply()
    }

    private companion object {
        const val PREFS = "onesignal_push_subscription"
        const val OPTED_IN = "opted_in"
        const val TOKEN = "token"
        const val ID = "id"
    }
}
