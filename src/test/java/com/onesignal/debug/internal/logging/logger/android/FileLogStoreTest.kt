/*
 * Checks, under Robolectric, a FileLogStore kept in a fresh temp directory against the limits from
 * RecordPolicy.resolveCapPolicy. It covers saving, listing and deleting records, and refusing an
 * oversized save. It also covers evicting the oldest record at the count cap, dropping expired
 * records while listing, and reclaiming stray files while leaving a young temp file alone. The
 * last test calls RecordPolicy directly with RecordFile values.
 */
package com.onesignal.debug.internal.logging.logger.android

import com.onesignal.logger.crash.RecordFile
import com.onesignal.logger.crash.RecordPolicy
import java.io.File
import java.nio.file.Files
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileLogStoreTest {
    private val dir: File = Files.createTempDirectory("records").toFile()
    private val store = FileLogStore(dir.path)
    private val cap = RecordPolicy.resolveCapPolicy()

    /**
     * Names the file `<stampMs>-<uuid>` plus the record suffix, so the policy takes its age from
     * the name rather than from the file time.
     */
    private fun record(stampMs: Long): File = File(dir, "$stampMs-${UUID.randomUUID()}${cap.recordSuffix}").apply { writeText("r") }

    private fun names() = dir.list()!!.toSet()

    @Test
    fun savesListsAndDeletesRecords() = runBlocking {
        assertTrue(store.save("one".toByteArray()))
        assertTrue(store.save("two".toByteArray()))

        val records = store.listReadable(0)
        assertEquals(setOf("one", "two"), records.map { String(it.bytes) }.toSet())
        // Both records were only just saved, so neither is 60 s old yet.
        assertTrue(store.listReadable(60_000).isEmpty())

        store.delete(records.first().id)
        assertEquals(1, store.listReadable(0).size)

        // One byte over maxRecordBytes is refused and leaves no file, so the directory still holds
        // only the one record.
        assertFalse(store.save(ByteArray(cap.maxRecordBytes + 1)))
        assertEquals(1, names().size)
    }

    @Test
    fun capExpiryAndStrayFilesAreReclaimed() = runBlocking {
        val now = System.currentTimeMillis()
        // All newer than the record saved below, which is still never the one evicted.
        val newer = (1..cap.maxRecords).map { record(now + 60_000 + it) }
        // Fifty records plus this save make 51, one over maxRecords. The just-written record
        // counts but is never selected, so the oldest other record, newer.first(), goes.
        assertTrue(store.save("fresh".toByteArray()))
        assertFalse(newer.first().exists())
        assertTrue(newer.drop(1).all { it.exists() })
        assertEquals(cap.maxRecords, names().size)
        newer.drop(1).forEach { it.delete() }

        // One millisecond past maxAgeMs, so listReadable must delete it.
        val expired = record(now - cap.maxAgeMs - 1)
        assertEquals(listOf("fresh"), store.listReadable(0).map { String(it.bytes) })
        assertFalse(expired.exists())

        val stray = File(dir, "stray.bin").apply { writeText("x"); setLastModified(now - 600_000) }
        // stray.bin is 600 s old and is deleted, while this temp file's fresh modification time is
        // under the 60 s minimum, so it stays.
        val inFlight = File(dir, "1-a${cap.tempSuffix}").apply { writeText("x") }
        assertEquals(1, store.deleteUnrecognizedEntries(60_000))
        assertFalse(stray.exists())
        assertTrue(inFlight.exists())
        assertEquals(2, names().size)
    }

    @Test
    fun policyReadsStampsAndLeavesUnknownTimesAlone() {
        fun file(name: String, modified: Long? = 0L) = RecordFile(name, modified, 1)
        assertEquals(1700000000000L, RecordPolicy.recordTimestamp(file("1700000000000-id${cap.recordSuffix}"), cap))
        assertNull(RecordPolicy.recordTimestamp(file("soon-id${cap.recordSuffix}"), cap))
        assertNull(RecordPolicy.recordTimestamp(file("1700000000000-id${cap.tempSuffix}"), cap))

        // With now at twice the maximum age, a record modified at 0 has expired, but one of
        // unknown time is never selected.
        val now = cap.maxAgeMs * 2
        val undated = file("undated${cap.recordSuffix}", modified = null)
        assertEquals(emptyList<RecordFile>(), RecordPolicy.selectExpired(listOf(undated), now, cap))
        assertEquals(listOf(file("x${cap.recordSuffix}")), RecordPolicy.selectExpired(listOf(file("x${cap.recordSuffix}")), now, cap))
        assertEquals(emptyList<RecordFile>(), RecordPolicy.selectUnrecognized(listOf(file("stray", modified = null)), now, 0, cap))
    }
}
