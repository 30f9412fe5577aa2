/*
 * Stores opaque byte records as one file each in a single directory and hands them back for
 * reading, with RecordPolicy deciding which files are expired, over cap or unrecognized. save
 * writes on the calling thread through a temp file and a rename, then trims the directory against
 * the cap at once. listReadable and deleteUnrecognizedEntries run on Dispatchers.IO and always
 * reclaim expired files first, then evict over-cap ones from what is left, so their later steps
 * see a pruned directory. All three paths share the one capPolicy resolved at construction, so the
 * suffixes save writes are the ones the read side checks for.
 */
package com.onesignal.debug.internal.logging.logger.android

import com.onesignal.debug.internal.logging.Logging
import com.onesignal.logger.LogStore
import com.onesignal.logger.StoredRecord
import com.onesignal.logger.crash.CapPolicy
import com.onesignal.logger.crash.RecordFile
import com.onesignal.logger.crash.RecordPolicy

import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [LogStore] implementation: persists each record as a file in the
 * directory at [rootPath], named `<epochMs>-<uuid>` plus the cap policy's
 * record suffix.
 *
 * This store never inspects a record's bytes. A record is accepted or
 * rejected as a whole, written as-is, and read back as the same bytes
 * inside a [StoredRecord].
 *
 * **Record cap.** Every save enforces the [CapPolicy] cap immediately after
 * writing so the directory stays bounded even when nothing reads it.
 */
class FileLogStore(
    /** Root directory for records. */
    private val rootPath: String,
) : LogStore {
    // Resolved once per instance.
    private val capPolicy: CapPolicy = RecordPolicy.resolveCapPolicy()

    /**
     * Enforces [capPolicy]'s record cap by deleting the records the policy
     * selects as over cap. No-op when the directory is within cap.
     *
     * [justWritten] holds the name of the record just saved; it is handed to
     * the policy together with the listed records.
     */
    private fun enforceCap(
        dir: File,
        justWritten: Set<String>,
    ) {
        // Catching Throwable here means listing, policy or delete failures cannot reach save,
        // which has already written the record and still returns true.
        try {
            val records = listRecords(dir)

            // The same justWritten set goes to both policy calls, so the check and the selection
            // treat the fresh record the same way.
            if (RecordPolicy.isWithinCap(records, justWritten, capPolicy)) {
                return // no-op when within cap
            }

            // The clock is read here, after the listing, so the selection sees a time no earlier
            // than the listed modification times.
            val evicted = RecordPolicy.selectOverCap(records, System.currentTimeMillis(), justWritten, capPolicy)

            if (evicted.isNotEmpty()) {
                // Only deletes that succeed are counted, so the log can read 2/3 when one file
                // could not be removed.
                var deletedCount = 0
                evicted.forEach { r ->
                    if (File(dir, r.name).delete()) deletedCount++
                }
                android.util.Log.i(
                    "OneSignal",
                    "FileLogStore: evicted $deletedCount/${evicted.size} over-cap record(s) in ${dir.path}: " +
                        evicted.take(10).joinToString(", ") { it.name },
                )
            }
        } catch (t: Throwable) {
            // A failure here is only logged; it never fails the save.
            android.util.Log.w("OneSignal", "FileLogStore: cap enforcement failed: ${t.message}")
        }
    }

    /**
     * A fresh File is built on every call and nothing is cached, so a directory that save creates
     * is seen by later calls.
     */
    private fun rootDir(): File = File(rootPath)

    /**
     * Lists the plain files in [dir]. A non-positive `lastModified` is
     * recorded as null (no usable modification time).
     */
    private fun listRecords(dir: File): List<RecordFile> =
        dir.listFiles()
            ?.filter { it.isFile }
            ?.map { file ->
                RecordFile(file.name, file.lastModified().takeIf { it > 0L }, file.length())
            }
            ?: emptyList()

    /**
     * Any read error, such as a file removed after it was listed, becomes null, which
     * listReadable's mapNotNull drops, so one bad file does not empty the whole result.
     */
    private fun readEntry(file: File): StoredRecord? = try {
        StoredRecord(file.name, file.readBytes())
    } catch (t: Throwable) {
        Logging.warn(
            "FileLogStore: failed to read ${file.name}: ${t.message}",
        )
        null
    }

    /**
     * Physically deletes the records the policy considers expired,
     * returning their filenames.
     */
    private fun reclaimExpired(
        records: List<RecordFile>,
        nowMs: Long,
    ): Set<String> {
        // Deletes resolve against rootDir() rather than a passed directory, so records must come
        // from listing the root.
        val expired = RecordPolicy.selectExpired(records, nowMs, capPolicy)
        if (expired.isEmpty()) return emptySet()

        var deleted = 0
        expired.forEach { r ->
            val ok = File(rootDir(), r.name).delete()
            if (ok) {
                deleted++
            } else {
                Logging.warn(
                    "FileLogStore: failed to reclaim expired record ${r.name}",
                )
            }
        }
        Logging.info(
            "FileLogStore: reclaimed $deleted/${expired.size} expired record(s) in ${rootDir().path}: " +
                expired.take(10).joinToString(", ") { it.name },
        )
        // The returned set holds every selected name, including ones whose delete failed, so
        // listReadable still keeps those files out of the read.
        return expired.mapTo(HashSet()) { it.name }
    }

    /**
     * Physically evicts the records the policy selects as over cap,
     * returning the evicted filenames. The read path enforces caps
     * **before** reading so a backlog over cap is not read only to be
     * discarded.
     */
    private fun evictOverCap(
        records: List<RecordFile>,
        nowMs: Long,
    ): Set<String> {
        // Passing emptySet() for justWritten means that, on this path, no record is treated as
        // just written when the over-cap set is chosen.
        val over = RecordPolicy.selectOverCap(records, nowMs, emptySet(), capPolicy)
        if (over.isEmpty()) return emptySet()

        var deleted = 0
        over.forEach { r ->
            val ok = File(rootDir(), r.name).delete()
            if (ok) {
                deleted++
            } else {
                Logging.warn(
                    "FileLogStore: failed to evict over-cap record ${r.name}",
                )
            }
        }
        Logging.info(
            "FileLogStore: evicted $deleted/${over.size} over-cap record(s) in ${rootDir().path}: " +
                over.take(10).joinToString(", ") { it.name },
        )
        // As with reclaimExpired, names whose delete failed are still returned and so are still
        // excluded from the read.
        return over.mapTo(HashSet()) { it.name }
    }

    override suspend fun listReadable(minAgeMs: Long): List<StoredRecord> = withContext(Dispatchers.IO) {
        try {
            // One timestamp serves reclaiming, eviction and the age filter, so all three judge
            // ages against the same instant.
            val now = System.currentTimeMillis()
            val records = listRecords(rootDir())

            // Physically reclaim expired records first.
            val reclaimed = reclaimExpired(records, now)

            // Enforce caps BEFORE reading: evict over-cap records among those
            // not just reclaimed, then exclude both sets from the read.
            val baseReadable = records.filterNot { it.name in reclaimed }
            // Only files that were not reclaimed are passed in, so expired files that were just
            // removed do not count against the cap.
            val evicted = evictOverCap(baseReadable, now)
            val removed = reclaimed + evicted

            // Read-time filter: only records carrying the record suffix whose
            // timestamp is at least minAgeMs old are read.
            val freshCanonical =
                records
                    .filter { RecordPolicy.hasRecordSuffix(it.name, capPolicy) && it.name !in removed }
                    .map { it to RecordPolicy.recordTimestamp(it, capPolicy) }
            // Records with no parsable timestamp are counted for the log only; the filter below
            // needs a non-null ts, so they are never read.
            val undatable = freshCanonical.count { it.second == null }
            // With minAgeMs 5000 and now 100000, a record stamped 96000 is 4000 ms old and
            // skipped, while one stamped 95000 is read.
            val freshByAge =
                freshCanonical.filter { (_, ts) ->
                    ts != null && (now - ts) >= minAgeMs
                }

            val results = freshByAge.mapNotNull { (rec, _) ->
                readEntry(File(rootDir(), rec.name))
            }

            Logging.debug(
                "FileLogStore: listReadable minAgeMs=$minAgeMs total=${records.size} " +
                    "suffix=${freshCanonical.size} readable=${results.size} " +
                    "expired=${reclaimed.size} overCap=${evicted.size} " +
                    "undatable=$undatable " +
                    "legacy=${records.count { !RecordPolicy.hasRecordSuffix(it.name, capPolicy) }}",
            )

            results
        } catch (t: Throwable) {
            // catch(Throwable) is broader than CancellationException, so rethrow the
            // cancellation signal explicitly first.
            if (t is CancellationException) throw t
            // Any other failure gives an empty list, so the caller cannot tell an error from an
            // empty directory.
            Logging.warn("FileLogStore: listReadable failed: ${t.message}")
            emptyList()
        }
    }

    /**
     * The id is resolved as a file name under the root, the same name readEntry puts into each
     * StoredRecord.
     */
    override suspend fun delete(id: String) {
        withContext(Dispatchers.IO) {
            try {
                // File.delete reports a missing file as false rather than throwing, so a repeated
                // delete only logs deleted=false.
                val ok = File(rootDir(), id).delete()
                Logging.debug("FileLogStore: delete id=$id deleted=$ok")
            } catch (t: Throwable) {
                // `CancellationException` extends `Throwable`, so rethrow it
                // instead of logging it as a failure.
                if (t is CancellationException) throw t
                Logging.warn(
                    "FileLogStore: delete failed id=$id: ${t.message}",
                )
            }
        }
    }

    /**
     * Unlike the other operations, save is not suspending and does its disk work on the caller's
     * thread.
     */
    override fun save(bytes: ByteArray): Boolean = try {
        // Never write a record larger than the policy allows.
        if (bytes.size > capPolicy.maxRecordBytes) {
            android.util.Log.w(
                "OneSignal",
                "FileLogStore: refusing record of ${bytes.size} bytes, over the " +
                    "${capPolicy.maxRecordBytes}-byte limit",
            )
            // This return leaves save directly with false, and no file is written.
            return false
        }

        val dir = rootDir()
        // The result of mkdirs is not checked; if the directory still does not exist, the writes
        // below throw and the catch returns false.
        if (!dir.exists()) dir.mkdirs()

        val stamp = System.currentTimeMillis()
        // The millisecond stamp leads the name, and the random UUID keeps two saves in the same
        // millisecond from colliding.
        val baseName = "$stamp-${UUID.randomUUID()}"
        val out = File(dir, baseName + capPolicy.recordSuffix)

        // Write to a temporary name and rename it into place so the record
        // appears as a whole. If the rename fails, fall back to a direct write.
        val tmp = File(dir, baseName + capPolicy.tempSuffix)
        tmp.writeBytes(bytes)
        // If the rename fails, the bytes are written straight to the final name, and then the temp
        // copy is removed.
        if (!tmp.renameTo(out)) {
            out.writeBytes(bytes)
            tmp.delete()
        }
        android.util.Log.i("OneSignal", "FileLogStore: saved name=${out.name} bytes=${bytes.size} dir=${dir.path}")
        // Enforce the cap right after writing so records can't accumulate unbounded.
        enforceCap(dir, setOf(out.name))
        true
    } catch (t: Throwable) {
        android.util.Log.w("OneSignal", "FileLogStore: save failed: ${t.message}")
        // Every failure, from an I/O error to the cap check, comes back as false with only its
        // message logged.
        false
    }

    /**
     * The returned count covers unrecognized files only; expired and over-cap files removed first
     * are logged but not counted.
     */
    override suspend fun deleteUnrecognizedEntries(minAgeMs: Long): Int = withContext(Dispatchers.IO) {
        try {
            val now = System.currentTimeMillis()
            val dir = rootDir()
            val records = listRecords(dir)
            val reclaimed = reclaimExpired(records, now)
            val readable = records.filterNot { it.name in reclaimed }
            evictOverCap(readable, now)

            // selectUnrecognized gets the full original listing, including names that were just
            // reclaimed or evicted.
            val unrecognized = RecordPolicy.selectUnrecognized(records, now, minAgeMs, capPolicy)
            if (unrecognized.isEmpty()) {
                Logging.debug(
                    "FileLogStore: no unrecognized files to purge in ${dir.path}",
                )
                return@withContext 0
            }

            val purged =
                unrecognized.mapNotNull { r ->
                    val ok = File(dir, r.name).delete()
                    if (!ok) {
                        Logging.warn(
                            "FileLogStore: failed to purge unrecognized file ${r.name}",
                        )
                    }
                    // Only files that were actually deleted are kept, so the count and the logged
                    // names leave out failed purges.
                    if (ok) r else null
                }

            // Filenames only, never file contents.
            Logging.info(
                "FileLogStore: purged ${purged.size} unrecognized file(s) in ${dir.path}: " +
                    purged.map { it.name }.toString(),
            )
            purged.size
        } catch (t: Throwable) {
            // Cancellation must propagate so that withContext can end the coroutine; all other
            // errors give 0.
            if (t is CancellationException) throw t // see delete: never swallow cancellation
            Logging.warn("FileLogStore: deleteUnrecognizedEntries failed: ${t.message}")
            0
        }
    }
}
