/*
 * The app's user as the push library knows it on this device.
 */
package com.onesignal.user

import android.content.Context

class User internal constructor(
    context: Context,
) {
    val pushSubscription: PushSubscription = PushSubscription(context)
}
