/*
 * Records incoming notification events, FCM receipts and programmatic dismisses, as durable
 * entries in IngressStore, then schedules a uniquely named drain worker through WorkManager and
 * waits a bounded time for the enqueue to be confirmed. Both handlers insert before scheduling, so
 * the entry persists even when confirmation times out. enqueueRestore uses the same bounded wait
 * but cancels the pending restore and throws on failure, while drain scheduling only logs.
 * awaitOperation turns an Operation's ListenableFuture into a suspending call, and two small
 * helper classes carry results and cancellation between the future and the coroutine.
 */
package com.onesignal.notifications.internal.ingress

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.work.DirectExecutor
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import com.google.common.util.concurrent.ListenableFuture
import com.onesignal.debug.internal.logging.Logging
import com.onesignal.notifications.internal.restoration.impl.NotificationRestoreWorkManager
import common.NotificationFormatHelper
import common.WorkManagerHelper
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Static-facade entry point for notification ingress.
 *
 * Writes a durable [IngressEntry], then enqueues the drain work with a
 * bounded wait for the enqueue to be confirmed.
 */
object NotificationIngress {
    /** When set, called instead of enqueueing the drain work (test seam). */
    @Volatile
    internal var drainWork: ((Context) -> Unit)? = null

    /**
     * Bounded wait, in milliseconds, for a work enqueue to be confirmed.
     */
    @Volatile
    internal var drainTimeoutMs: Long = 5_000L

    /** Hook: programmatic dismiss → store the entry, then enqueue drain. */
    suspend fun handleDismiss(context: Context, intent: Intent) {
        val extras = intent.extras ?: Bundle()
        // A missing id falls back to 0, so such dismisses share the "dismiss:0:" prefix and differ
        // only by summary and payload hash.
        val androidNotificationId = extras.getInt("androidNotificationId", 0)
        val summary = extras.getString("summary").orEmpty()
        val payload = PayloadCodec.toEncodedString(extras)
        val entry =
            IngressEntry(
                // Dismiss entries are keyed by notification id, summary and payload hash.
                id = "dismiss:$androidNotificationId:$summary:${payload.hashCode()}",
                kind = IngressKind.DISMISS,
                action = intent.action,
                payload = payload,
                timestamp = System.currentTimeMillis(),
            )
        // The insert must finish before scheduling so the drain worker can find the entry once it
        // runs.
        IngressStore.getInstance(context).insert(entry)
        scheduleDrainWithTimeout(context)
    }

    /**
     * Hook: FCM receive → store the entry, then enqueue drain.
     * Returns false when the bundle carries no notification id.
     */
    suspend fun handleReceived(context: Context, intent: Intent, fcmBundle: Bundle?): Boolean {
        // Without a notification id nothing is stored or scheduled and the caller gets false.
        val notificationId = NotificationFormatHelper.getNotificationIdFromFCMBundle(PayloadCodec.bundleToJsonObject(fcmBundle)) ?: return false
        val entry =
            IngressEntry(
                id = "fcm:$notificationId",
                kind = IngressKind.FCM,
                action = intent.action,
                payload = PayloadCodec.toEncodedString(fcmBundle),
                timestamp = System.currentTimeMillis(),
            )
        IngressStore.getInstance(context).insert(entry)
        scheduleDrainWithTimeout(context)
        return true
    }

    /**
     * Enqueues the restore work and waits (bounded) for it to be confirmed;
     * cancels the pending restore and throws when it is not.
     */
    suspend fun enqueueRestore(context: Context) {
        // A null result means there is no operation to wait on, so the method returns without
        // waiting.
        val restoreWork =
            NotificationRestoreWorkManager.enqueueRestore(context, true)
                ?: return
        val completed =
            try {
                withTimeoutOrNull(drainTimeoutMs) {
                    awaitOperation(restoreWork)
                }
            } catch (t: Throwable) {
                // Any failure while awaiting, such as the operation's own exception, first cancels
                // the pending restore and is then rethrown unchanged.
                NotificationRestoreWorkManager.cancelPendingRestore()
                throw t
            }
        // withTimeoutOrNull yields null only on timeout, because awaitOperation's future result is
        // returned as a non-null value.
        if (completed == null) {
            NotificationRestoreWorkManager.cancelPendingRestore()
            throw IllegalStateException(
                "Notification restore enqueue not confirmed within ${drainTimeoutMs}ms",
            )
        }
    }

    fun enqueueDrainWork(context: Context): Operation? {
        // The test hook runs in place of WorkManager and returns null, so callers skip the
        // confirmation wait.
        drainWork?.let {
            it(context)
            return null
        }
        val drainRequest = OneTimeWorkRequestBuilder<NotificationIngressDrainWorker>().build()
        // APPEND_OR_REPLACE under one unique name queues a new drain behind any pending one
        // instead of running drains in parallel.
        return WorkManagerHelper.getInstance(context.applicationContext)
            .enqueueUniqueWork(DRAIN_UNIQUE_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, drainRequest)
    }

    /** Best-effort drain enqueue; bounded wait, logs a warning if not confirmed in time. */
    private suspend fun scheduleDrainWithTimeout(context: Context) {
        // A null operation means the test hook already ran.
        val operation = enqueueDrainWork(context) ?: return
        val completed =
            withTimeoutOrNull(drainTimeoutMs) {
                awaitOperation(operation)
            }
        // A timeout is not fatal here because the entry is already stored for a later drain.
        if (completed == null) {
            Logging.warn("Notification ingress drain enqueue not confirmed within ${drainTimeoutMs}ms")
        }
    }

    private suspend fun awaitOperation(operation: Operation): Any? {
        val future = operation.result
        // The fast path skips suspension and unwraps ExecutionException so callers see the
        // operation's real failure.
        if (future.isDone) {
            return try {
                future.get()
            } catch (e: ExecutionException) {
                throw e.cause ?: e
            }
        }
        return suspendCancellableCoroutine<Any?> { continuation ->
            future.addListener(DrainFutureListener(continuation, future), DirectExecutor.INSTANCE)
            // When the coroutine is cancelled, for example by the surrounding timeout, the future
            // is cancelled too.
            continuation.invokeOnCancellation(DrainFutureCanceller(future)::cancelFuture)
        }
    }

    private class DrainFutureListener(
        private val continuation: CancellableContinuation<Any?>,
        private val future: ListenableFuture<*>,
    ) : Runnable {
        override fun run() {
            try {
                // The listener only runs once the future is done, so get() returns at once.
                continuation.resume(future.get())
            } catch (t: Throwable) {
                val cause = t.cause ?: t
                // A cancelled future cancels the continuation instead of failing it with an
                // exception.
                if (t is CancellationException) {
                    continuation.cancel(cause)
                } else {
                    continuation.resumeWithException(cause)
                }
            }
        }
    }

    private class DrainFutureCanceller(
        private val future: ListenableFuture<*>,
    ) {
        fun cancelFuture(@Suppress("UNUSED_PARAMETER") cause: Throwable?) {
            // false lets work that has already started finish without being interrupted.
            future.cancel(false)
        }
    }

    /**
     * Every drain enqueue uses this one name, which is what makes the append policy apply.
     */
    internal const val DRAIN_UNIQUE_NAME = "OneSignalNotificationIngressDrain"
}
