package com.onesignal.notifications.internal.ingress

import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.onesignal.OneSignalSetup
import com.onesignal.debug.internal.logging.Logging
import bundle.FcmBundleProcessor
import intents.FcmIngressHandler
import java.util.concurrent.CancellationException

/**
 * Drains durable notification ingress entries.
 *
 *  Uses the normal notification processing paths after OneSignal
 *  is initialized.
 */
internal class NotificationIngressDrainWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    /**
     * Rebuilds an Intent from the stored action and payload and hands it to the FcmIngressHandler
     * service, so a dismiss entry goes through the same handler as a live intent; exceptions
     * propagate to processIngress.
     */
    private suspend fun dispatchIntentAction(entry: IngressEntry) {
        val intent = Intent(entry.action).putExtras(IngressBundles.toBundle(entry.payload))
        val handler = OneSignalSetup.services.getService(FcmIngressHandler::class.java)
        handler.handle(applicationContext, intent)
    }

    /**
     * Converts the stored payload back into a Bundle for FcmBundleProcessor; any throw here counts
     * as a failed attempt in the caller.
     */
    private fun processFcmBundle(entry: IngressEntry) {
        val bundle = IngressBundles.toBundle(entry.payload)
        val processor = OneSignalSetup.services.getService(FcmBundleProcessor::class.java)
        processor.process(applicationContext, bundle)
    }

    /**
     * Initialization must succeed before any entry is touched, because both processing paths fetch
     * their services from OneSignalSetup.services.
     */
    override suspend fun doWork(): Result {
        val store = IngressStore.getInstance(applicationContext)
        val isInitialized = try {
            OneSignalSetup.initialize(applicationContext)
        } catch (t: CancellationException) {
            // Rethrowing keeps WorkManager cancellation from being logged and counted as an
            // initialization failure.
            throw t
        } catch (e: Exception) {
            Logging.warn("Notification ingress drain failed to initialize OneSignal", e)
            false
        }
        if (!isInitialized) {
            // runAttemptCount starts at 0, so the third run (count 2, and 2 + 1 >= 3) returns
            // failure; stored entries are left untouched either way.
            return if (runAttemptCount + 1 >= MAX_ATTEMPTS) Result.failure() else Result.retry()
        }

        var requiresRetry = false
        // A failing entry does not stop the loop, and one retryable failure is enough to make the
        // whole run retry.
        for (entry in store.getEntries()) {
            if (processIngress(store, entry)) {
                requiresRetry = true
            }
        }
        return if (requiresRetry) Result.retry() else Result.success()
    }

    /**
     * Returns true only when the entry stays stored for another attempt; unknown kinds, expired
     * entries, successes and exhausted entries are removed and return false.
     */
    private suspend fun processIngress(store: IngressStore, entry: IngressEntry): Boolean {
        val kind = entry.kind
        if (kind == null) {
            Logging.info("Dropping notification ingress ${entry.id} with unknown kind")
            store.remove(entry.id)
            return false
        }
        if (isExpired(entry)) {
            Logging.info("Dropping expired notification ingress ${entry.id}")
            store.remove(entry.id)
            return false
        }

        try {
            when (kind) {
                IngressKind.FCM -> processFcmBundle(entry)
                IngressKind.DISMISS -> dispatchIntentAction(entry)
            }
            // Removal comes only after processing returns, so a throw leaves the entry stored.
            store.remove(entry.id)
            return false
        } catch (t: CancellationException) {
            throw t
        } catch (e: Exception) {
            return handleIngressFailure(store, entry, e)
        }
    }

    private fun handleIngressFailure(store: IngressStore, entry: IngressEntry, error: Exception): Boolean {
        // These attempts are stored per entry, apart from runAttemptCount; for example, a stored
        // count of 2 becomes 3 and the entry is dropped.
        val attempts = entry.attempts + 1
        return if (attempts >= MAX_ATTEMPTS) {
            Logging.error("Dropping notification ingress ${entry.id} after $attempts attempts", error)
            store.remove(entry.id)
            false
        } else {
            Logging.warn("Notification ingress ${entry.id} failed attempt $attempts", error)
            store.updateAttempts(entry.id, attempts)
            true
        }
    }

    /**
     * An entry exactly 86,400,000 ms (24 hours) old already counts as expired.
     */
    private fun isExpired(entry: IngressEntry): Boolean =
        System.currentTimeMillis() - entry.timestamp >= MAX_AGE_MS

    companion object {
        /**
         * The same cap limits both initialization retries and per-entry processing attempts.
         */
        private const val MAX_ATTEMPTS = 3
        private const val MAX_AGE_MS = 24 * 60 * 60 * 1000L
    }
}
