/*
 * One file of a record directory as listed: its name, modification time (null when unknown) and
 * size in bytes.
 */
package com.onesignal.logger.crash

data class RecordFile(
    val name: String,
    val lastModified: Long?,
    val size: Long,
)
