/*
 * Runs the notification ingress path under Robolectric. A received push bundle is written to
 * IngressStore, a uniquely named WorkManager job drains the store and posts the notification,
 * dismiss cancels it, and a restore job posts again what was cancelled outside the app. Before
 * every test, process-wide statics are cleared by reflection and the drainWork hook is reset, so
 * no store, WorkManager or OneSignal state carries over from earlier tests. Tests either let the
 * drain run through real WorkManager and wait for it by unique name, or call the worker's doWork
 * directly with a chosen run attempt count.
 */
package com.onesignal.notifications.internal.ingress

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.DefaultWorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.onesignal.OneSignalSetup
import com.onesignal.notifications.internal.restoration.impl.NotificationRestoreWorkManager
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationIngressTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Random per test; its hashCode is the Android notification id that dismiss and restore are
     * checked against.
     */
    private val notificationId = UUID.randomUUID().toString()

    /** The process-wide singletons outlive Robolectric's per-test application. */
    private fun reset(type: Class<*>, vararg fields: String) =
        fields.forEach { name -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }

    @Before
    fun freshProcess() {
        // Without this, WorkManager lookups could return an instance bound to an earlier test's
        // application.
        reset(WorkManagerImpl::class.java, "sDelegatedInstance", "sDefaultInstance")
        reset(IngressStore::class.java, "instance")
        reset(NotificationRestoreWorkManager::class.java, "workManager")
        NotificationIngress.drainWork = null
    }

    private fun push(id: String?) =
        Bundle().apply {
            // Without the "custom" JSON the bundle has no notification id, which receive reports
            // as false.
            if (id != null) putString("custom", """{"i": "$id"}""")
            putString("title", "Oferta")
            putString("alert", "Hoy 2x1")
        }

    private fun store() = IngressStore.getInstance(context)

    private fun receive(bundle: Bundle) = runBlocking { NotificationIngress.handleReceived(context, Intent("com.google.android.c2dm.intent.RECEIVE"), bundle) }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms, so about five seconds at
     * most. If nothing was enqueued under the name, all() on the empty list is true and the method
     * returns at once.
     */
    private fun awaitWork(uniqueName: String) {
        val workManager = WorkManager.getInstance(context)
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (workManager.getWorkInfosForUniqueWork(uniqueName).get().all { it.state.isFinished }) return
            Thread.sleep(25)
        }
        throw AssertionError("$uniqueName did not finish")
    }

    private fun shown(): List<Notification> = shadowOf(notifications).allNotifications

    /**
     * Builds the worker by hand: the direct executor runs tasks on the calling thread, and the
     * last two callbacks throw UnsupportedOperationException, so the worker must finish without
     * them.
     */
    private fun worker(runAttemptCount: Int): NotificationIngressDrainWorker {
        val direct = Executor { it.run() }
        val parameters =
            WorkerParameters(
                UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), runAttemptCount, 0,
                direct, Dispatchers.Unconfined, WorkManagerTaskExecutor(direct), DefaultWorkerFactory,
                { _, _, _ -> throw UnsupportedOperationException() }, { _, _, _ -> throw UnsupportedOperationException() },
            )
        return NotificationIngressDrainWorker(context, parameters)
    }

    /**
     * Runs one drain synchronously, outside WorkManager, so retry, failure and success can be read
     * from the returned Result.
     */
    private fun drainOnce(runAttemptCount: Int = 0) = runBlocking { worker(runAttemptCount).doWork() }

    @Test
    fun receivedPushIsStoredOnceDrainedAndShown() {
        // A no-op hook keeps the received entries in the store so they can be inspected before any
        // drain.
        NotificationIngress.drainWork = {}
        assertTrue(receive(push(notificationId)))
        // A repeated id is still accepted but stored once, under the key "fcm:" plus the id.
        assertTrue(receive(push(notificationId)))
        assertFalse(receive(push(null)))
        val entry = store().getEntries().single()
        assertEquals("fcm:$notificationId" to IngressKind.FCM, entry.id to entry.kind)

        NotificationIngress.drainWork = null
        NotificationIngress.enqueueDrainWork(context)
        awaitWork(NotificationIngress.DRAIN_UNIQUE_NAME)

        val notification = shown().single()
        assertEquals("Oferta", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Hoy 2x1", notification.extras.getString(Notification.EXTRA_TEXT))
        // A successful drain removes the entry it showed.
        assertTrue(store().getEntries().isEmpty())

        assertTrue(receive(push(notificationId)))
        awaitWork(NotificationIngress.DRAIN_UNIQUE_NAME)
        // Receiving the same id after the drain enqueues work again, yet the count of shown
        // notifications stays at one.
        assertEquals(1, shown().size)
    }

    @Test
    fun dismissCancelsTheShownNotification() {
        // With the hook reset, receive enqueues the drain by itself.
        receive(push(notificationId))
        awaitWork(NotificationIngress.DRAIN_UNIQUE_NAME)
        assertEquals(1, notifications.activeNotifications.size)

        val dismiss = Intent("dismiss").putExtra("androidNotificationId", notificationId.hashCode())
        runBlocking { NotificationIngress.handleDismiss(context, dismiss) }
        awaitWork(NotificationIngress.DRAIN_UNIQUE_NAME)

        assertEquals(0, notifications.activeNotifications.size)
        // A dismissed notification is no longer remembered, so a restore won't show it again.
        assertTrue(NotificationRestoreWorkManager.remembered(context).isEmpty())
    }

    @Test
    fun drainRetriesFailsAndDropsByTheRules() {
        // Clears OneSignal's statics and saved setup so the SDK is uninitialised. The drain then
        // retries on attempt 0, gives up with failure on attempt 2, and leaves the entry's own
        // attempt count at 0.
        reset(OneSignalSetup::class.java, "appContext", "setUpServices")
        context.getSharedPreferences("onesignal_setup", 0).edit().clear().commit()
        store().insert(IngressEntry("fcm:bad", IngressKind.FCM, null, "not json", System.currentTimeMillis()))
        assertEquals(ListenableWorker.Result.retry(), drainOnce(runAttemptCount = 0))
        assertEquals(ListenableWorker.Result.failure(), drainOnce(runAttemptCount = 2))
        assertEquals(0, store().getEntries().single().attempts)

        OneSignalSetup.initWithContext(context, "00000000-0000-4000-8000-000000000000")
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so the entry is one day old.
        val old = System.currentTimeMillis() - 24 * 60 * 60 * 1000L
        // A correctly encoded payload, so this entry can be dropped only for its age; shown() is
        // still empty at the end.
        store().insert(IngressEntry("fcm:old", IngressKind.FCM, null, PayloadCodec.toEncodedString(push(notificationId)), old))
        store().insert(IngressEntry("unknown", null, null, "{}", System.currentTimeMillis()))
        assertEquals(ListenableWorker.Result.retry(), drainOnce())
        store().insert(IngressEntry("fcm:bad", IngressKind.FCM, null, "not json", System.currentTimeMillis()))
        // The old entry and the entry with no kind are gone after one drain. Inserting "fcm:bad"
        // again kept the stored entry, whose failed decode raised attempts to 1.
        assertEquals(listOf("fcm:bad" to 1), store().getEntries().map { it.id to it.attempts })
        assertEquals(ListenableWorker.Result.retry(), drainOnce())
        // After the third failed decode the entry is removed, and with nothing left the drain
        // succeeds.
        assertEquals(ListenableWorker.Result.success(), drainOnce())
        assertTrue(store().getEntries().isEmpty())
        assertTrue(shown().isEmpty())
    }

    @Test
    fun restoreShowsAgainWhatWasCancelledBehindTheAppsBack() {
        receive(push(notificationId))
        awaitWork(NotificationIngress.DRAIN_UNIQUE_NAME)
        // Removes the notification behind the app's back, as the system or user might.
        notifications.cancelAll()

        runBlocking { NotificationIngress.enqueueRestore(context) }
        Thread.sleep(1_100)
        // Gives both wall-clock time and simulated looper time before waiting, so restore work
        // enqueued with any short delay has come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        awaitWork("OneSignalNotificationRestore")

        assertEquals(notificationId.hashCode(), notifications.activeNotifications.single().id)
        // Once the restore work has run, a further enqueueRestore call with true returns null.
        assertNull(NotificationRestoreWorkManager.enqueueRestore(context, true))
    }
}
