/*
 * Enqueues, at most once per process until cancelled, the work that shows again every notification
 * that was shown and not dismissed but is no longer active. Shown notifications are remembered in
 * SharedPreferences: the Android notification id to its encoded payload.
 */
package com.onesignal.notifications.internal.restoration.impl

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import common.WorkManagerHelper
import java.util.concurrent.TimeUnit

object NotificationRestoreWorkManager {
    private const val RESTORE_UNIQUE_NAME = "OneSignalNotificationRestore"
    private const val RESTORE_DELAY_SECONDS = 1L
    private const val PREFS = "onesignal_notification_restore"

    @Volatile
    private var workManager: WorkManager? = null

    /** Null when a restore is already enqueued in this process. */
    @Synchronized
    fun enqueueRestore(context: Context, shouldDelay: Boolean): Operation? {
        if (workManager != null) return null
        val request =
            OneTimeWorkRequestBuilder<NotificationRestoreWorker>()
                .apply { if (shouldDelay) setInitialDelay(RESTORE_DELAY_SECONDS, TimeUnit.SECONDS) }
                .build()
        val manager = WorkManagerHelper.getInstance(context)
        workManager = manager
        return manager.enqueueUniqueWork(RESTORE_UNIQUE_NAME, ExistingWorkPolicy.KEEP, request)
    }

    @Synchronized
    fun cancelPendingRestore() {
        workManager?.cancelUniqueWork(RESTORE_UNIQUE_NAME)
        workManager = null
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun remember(context: Context, androidNotificationId: Int, payload: String) {
        prefs(context).edit().putString(androidNotificationId.toString(), payload).apply()
    }

    fun forget(context: Context, androidNotificationId: Int) {
        prefs(context).edit().remove(androidNotificationId.toString()).apply()
    }

    /** The remembered payloads by Android notification id. */
    fun remembered(context: Context): Map<Int, String> =
        prefs(context).all.entries.associate { (id, payload) -> id.toInt() to payload as String }
}
