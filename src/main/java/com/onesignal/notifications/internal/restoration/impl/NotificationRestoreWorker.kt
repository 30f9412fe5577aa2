/*
 * Shows again each remembered notification that NotificationManager no longer has active.
 */
package com.onesignal.notifications.internal.restoration.impl

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import bundle.FcmBundleProcessor
import com.onesignal.notifications.internal.ingress.IngressBundles

internal class NotificationRestoreWorker(
    context: Context,
    workerParameters: WorkerParameters,
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Below API 23 the active notifications cannot be listed, so every remembered one is shown.
        val active =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) manager.activeNotifications.map { it.id }.toSet() else emptySet()
        val processor = FcmBundleProcessor()
        for ((androidNotificationId, payload) in NotificationRestoreWorkManager.remembered(applicationContext)) {
            if (androidNotificationId !in active) {
                processor.show(applicationContext, androidNotificationId, IngressBundles.toBundle(payload))
            }
        }
        return Result.success()
    }
}
