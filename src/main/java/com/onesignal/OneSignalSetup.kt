/*
 * The push library's facade. initWithContext keeps the app id and sets the library up; a fresh
 * process (a worker) sets up again from the kept app id through initialize. Until one of them has
 * run, user and services throw IllegalStateException.
 */
package com.onesignal

import android.content.Context
import bundle.FcmBundleProcessor
import com.onesignal.user.User
import intents.FcmIngressHandler

object OneSignalSetup {
    private const val PREFS = "onesignal_setup"
    private const val APP_ID = "app_id"

    @Volatile
    private var appContext: Context? = null

    /** The services the library's workers ask for, created at set-up. */
    class Services internal constructor() {
        private val services: Map<Class<*>, Any> =
            mapOf(
                FcmBundleProcessor::class.java to FcmBundleProcessor(),
                FcmIngressHandler::class.java to FcmIngressHandler(),
            )

        fun <T> getService(type: Class<T>): T =
            type.cast(services[type] ?: throw IllegalArgumentException("No service ${type.name}"))
    }

    @Volatile
    private var setUpServices: Services? = null

    val services: Services
        get() = setUpServices ?: throw IllegalStateException("OneSignal is not initialized")

    @JvmStatic
    val user: User
        get() = User(appContext ?: throw IllegalStateException("OneSignal is not initialized"))

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun initWithContext(context: Context, appId: String) {
        prefs(context).edit().putString(APP_ID, appId).apply()
        setUp(context)
    }

    /** Sets up from the kept app id; false when no app id was ever given. */
    @JvmStatic
    fun initialize(context: Context): Boolean {
        if (appContext != null) return true
        if (prefs(context).getString(APP_ID, null) == null) return false
        setUp(context)
        return true
    }

    @Synchronized
    private fun setUp(context: Context) {
        if (setUpServices == null) setUpServices = Services()
        appContext = context.applicationContext
    }
}
