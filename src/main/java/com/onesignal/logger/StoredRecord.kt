/*
 * One record read back from a LogStore: its id, handed back to delete, and its bytes.
 */
package com.onesignal.logger

class StoredRecord(
    val id: String,
    val bytes: ByteArray,
)
