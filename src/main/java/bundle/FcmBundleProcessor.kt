/*
 * Shows an FCM push as an Android notification and remembers its payload, so the restore work can
 * show it again while it has not been dismissed.
 */
package bundle

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.onesignal.notifications.internal.ingress.PayloadCodec
import com.onesignal.notifications.internal.restoration.impl.NotificationRestoreWorkManager
import common.NotificationFormatHelper

class FcmBundleProcessor {
    fun process(context: Context, bundle: Bundle) {
        val notificationId =
            NotificationFormatHelper.getNotificationIdFromFCMBundle(PayloadCodec.bundleToJsonObject(bundle))
                ?: throw IllegalArgumentException("FCM bundle has no notification id")
        val androidNotificationId = notificationId.hashCode()
        show(context, androidNotificationId, bundle)
        NotificationRestoreWorkManager.remember(context, androidNotificationId, PayloadCodec.toEncodedString(bundle))
    }

    /** Posts the notification under [androidNotificationId]: "title" as its title, "alert" as its text. */
    fun show(context: Context, androidNotificationId: Int, bundle: Bundle) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT),
            )
        }
        val notification =
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.applicationInfo.icon)
                .setContentTitle(bundle.getString("title"))
                .setContentText(bundle.getString("alert"))
                .setAutoCancel(true)
                .build()
        manager.notify(androidNotificationId, notification)
    }

    private companion object {
        const val CHANNEL_ID = "onesignal_default"
    }
}
