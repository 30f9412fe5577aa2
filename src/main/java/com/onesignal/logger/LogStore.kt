/*
 * Storage for opaque log records, kept until they are read and deleted.
 */
package com.onesignal.logger

interface LogStore {
    /** Records at least [minAgeMs] old, each with its bytes. */
    suspend fun listReadable(minAgeMs: Long): List<StoredRecord>

    /** Deletes the record whose [StoredRecord.id] is [id]. */
    suspend fun delete(id: String)

    /** Stores [bytes] as one new record; false when it was not stored. */
    fun save(bytes: ByteArray): Boolean

    /** Deletes stray entries at least [minAgeMs] old and returns how many went. */
    suspend fun deleteUnrecognizedEntries(minAgeMs: Long): Int
}
