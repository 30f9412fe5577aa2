/*
 * Decides, from a directory listing alone, which record files are expired, over the count cap or
 * unrecognized. A record is named `<epochMs>-<uuid>` plus the record suffix; its age comes from
 * that leading stamp, else from its modification time. A save writes `<epochMs>-<uuid>` plus the
 * temp suffix first, so a young temp file is a save still in flight.
 */
package com.onesignal.logger.crash

object RecordPolicy {
    private const val MAX_RECORD_BYTES = 256 * 1024
    private const val MAX_RECORDS = 50
    private const val MAX_AGE_MS = 7 * 24 * 60 * 60 * 1000L

    fun resolveCapPolicy(): CapPolicy =
        CapPolicy(
            maxRecordBytes = MAX_RECORD_BYTES,
            maxRecords = MAX_RECORDS,
            maxAgeMs = MAX_AGE_MS,
            recordSuffix = ".rec",
            tempSuffix = ".tmp",
        )

    fun hasRecordSuffix(name: String, cap: CapPolicy): Boolean = name.endsWith(cap.recordSuffix)

    /** The leading `<epochMs>` of a record's name; null for other names or an unparsable stamp. */
    fun recordTimestamp(record: RecordFile, cap: CapPolicy): Long? {
        if (!hasRecordSuffix(record.name, cap)) return null
        val dash = record.name.indexOf('-')
        if (dash <= 0) return null
        return record.name.substring(0, dash).toLongOrNull()
    }

    private fun recordTime(record: RecordFile, cap: CapPolicy): Long? = recordTimestamp(record, cap) ?: record.lastModified

    /** Records older than the cap's maximum age. */
    fun selectExpired(records: List<RecordFile>, nowMs: Long, cap: CapPolicy): List<RecordFile> =
        records.filter { record ->
            val time = recordTime(record, cap)
            hasRecordSuffix(record.name, cap) && time != null && nowMs - time > cap.maxAgeMs
        }

    private fun recordCount(records: List<RecordFile>, justWritten: Set<String>, cap: CapPolicy): Int =
        (records.filter { hasRecordSuffix(it.name, cap) }.map { it.name } + justWritten).toSet().size

    /** True while the records, counting the just-written ones, are no more than the cap allows. */
    fun isWithinCap(records: List<RecordFile>, justWritten: Set<String>, cap: CapPolicy): Boolean =
        recordCount(records, justWritten, cap) <= cap.maxRecords

    /**
     * The oldest records beyond the cap's maximum count. Just-written names count toward the cap
     * but are never selected; records of unknown age go first.
     */
    fun selectOverCap(
        records: List<RecordFile>,
        nowMs: Long,
        justWritten: Set<String>,
        cap: CapPolicy,
    ): List<RecordFile> {
        val excess = recordCount(records, justWritten, cap) - cap.maxRecords
        if (excess <= 0) return emptyList()
        return records
            .filter { hasRecordSuffix(it.name, cap) && it.name !in justWritten }
            .sortedByDescending { record -> recordTime(record, cap)?.let { nowMs - it } ?: Long.MAX_VALUE }
            .take(excess)
    }

    /**
     * Files that are not records, at least [minAgeMs] old by their modification time, so a temp
     * file of a save still in flight is left alone.
     */
    fun selectUnrecognized(
        records: List<RecordFile>,
        nowMs: Long,
        minAgeMs: Long,
        cap: CapPolicy,
    ): List<RecordFile> =
        records.filter { record ->
            val modified = record.lastModified
            !hasRecordSuffix(record.name, cap) && modified != null && nowMs - modified >= minAgeMs
        }
}
