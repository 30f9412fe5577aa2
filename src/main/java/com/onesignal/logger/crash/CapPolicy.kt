/*
 * The limits of a record directory and the suffixes that name its files.
 */
package com.onesignal.logger.crash

data class CapPolicy(
    val maxRecordBytes: Int,
    val maxRecords: Int,
    val maxAgeMs: Long,
    val recordSuffix: String,
    val tempSuffix: String,
)
