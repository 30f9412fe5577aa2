/*
 * Handles a dismiss intent: cancels the notification named by its androidNotificationId extra and
 * forgets it, so the restore work does not show it again.
 */
package intents

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.onesignal.notifications.internal.restoration.impl.NotificationRestoreWorkManager

class FcmIngressHandler {
    fun handle(context: Context, intent: Intent) {
        val androidNotificationId = intent.getIntExtra("androidNotificationId", 0)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(androidNotificationId)
        NotificationRestoreWorkManager.forget(context, androidNotificationId)
    }
}
