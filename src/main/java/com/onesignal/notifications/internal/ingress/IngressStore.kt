/*
 * The durable queue of notification ingress entries: one SQLite table, one instance per process.
 * An entry is inserted once; inserting an id that is already stored leaves the stored entry as it
 * is, so a repeated delivery is queued only once.
 */
package com.onesignal.notifications.internal.ingress

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class IngressStore private constructor(
    context: Context,
) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    /**
     * SQLiteOpenHelper runs this the first time the database is opened. Making id the primary key
     * is what lets CONFLICT_IGNORE drop a repeated insert.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (" +
                "$ID TEXT PRIMARY KEY, $KIND TEXT, $ACTION TEXT, $PAYLOAD TEXT NOT NULL, " +
                "$TIMESTAMP INTEGER NOT NULL, $ATTEMPTS INTEGER NOT NULL DEFAULT 0)",
        )
    }

    /**
     * SQLiteOpenHelper calls this only when DATABASE_VERSION exceeds the stored version. It
     * changes nothing, so a raised version keeps the existing table as it is.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insert(entry: IngressEntry) {
        val values =
            ContentValues().apply {
                put(ID, entry.id)
                // Stored by name, or null for a null kind, and read back through
                // IngressKind.fromName.
                put(KIND, entry.kind?.name)
                put(ACTION, entry.action)
                put(PAYLOAD, entry.payload)
                put(TIMESTAMP, entry.timestamp)
                put(ATTEMPTS, entry.attempts)
            }
        // An id that is already stored makes this insert nothing, so the stored payload and
        // attempts stay as they were.
        writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    /** Every stored entry, oldest first. */
    fun getEntries(): List<IngressEntry> =
        readableDatabase
            .query(TABLE, null, null, null, null, null, "$TIMESTAMP, rowid")
            .use { cursor ->
                val entries = ArrayList<IngressEntry>()
                // Rows come ordered by timestamp, then rowid, so entries with equal timestamps
                // keep their insert order.
                while (cursor.moveToNext()) {
                    entries +=
                        IngressEntry(
                            id = cursor.getString(cursor.getColumnIndexOrThrow(ID)),
                            kind = IngressKind.fromName(cursor.getString(cursor.getColumnIndexOrThrow(KIND))),
                            action = cursor.getString(cursor.getColumnIndexOrThrow(ACTION)),
                            payload = cursor.getString(cursor.getColumnIndexOrThrow(PAYLOAD)),
                            timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)),
                            attempts = cursor.getInt(cursor.getColumnIndexOrThrow(ATTEMPTS)),
                        )
                }
                entries
            }

    /**
     * Removing an id that is not stored changes no row.
     */
    fun remove(id: String) {
        writableDatabase.delete(TABLE, "$ID = ?", arrayOf(id))
    }

    /**
     * Only the attempts column changes, and an unknown id updates no row.
     */
    fun updateAttempts(id: String, attempts: Int) {
        val values = ContentValues().apply { put(ATTEMPTS, attempts) }
        writableDatabase.update(TABLE, values, "$ID = ?", arrayOf(id))
    }

    companion object {
        private const val DATABASE_NAME = "onesignal_notification_ingress.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE = "ingress"
        private const val ID = "id"
        private const val KIND = "kind"
        private const val ACTION = "action"
        private const val PAYLOAD = "payload"
        private const val TIMESTAMP = "timestamp"
        private const val ATTEMPTS = "attempts"

        @Volatile
        private var instance: IngressStore? = null

        /**
         * The volatile read skips the lock once an instance exists, and the second check inside
         * synchronized stops two threads from building two helpers. The application context is
         * kept so that no activity is held for the life of the process.
         */
        fun getInstance(context: Context): IngressStore =
            instance ?: synchronized(this) {
                instance ?: IngressStore(context.applicationContext).also { instance = it }
            }
    }
}
