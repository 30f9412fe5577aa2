/*
 * Hands out WorkManager, initialising it with a default Configuration when the app has not.
 */
package common

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager

object WorkManagerHelper {
    @Synchronized
    fun getInstance(context: Context): WorkManager {
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
        }
        return WorkManager.getInstance(context.applicationContext)
    }
}
