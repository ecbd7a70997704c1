/*
 * Builds one day of EPG programme rows into a staging SQLite database inside a single transaction,
 * then renames the committed file over the live database that the static readers open. The
 * expected order is start(), then add() for each programme, then finish(), with abort() on any
 * failure. A process-wide set of database names keeps a second instance from building the same
 * database while one is running. Readers open the live file read-only and accept it only when its
 * meta rows say complete, with the expected day and mapping version. On any miss or error they
 * return empty results rather than throwing.
 */
package com.sollenex.app

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.os.SystemClock
import android.system.ErrnoException
import android.system.Os
import android.util.Log
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class EpgD1ShadowStore(
    private val context: Context,
    private val databaseName: String,
    private val dayKey: String,
    private val mappingVersion: String,
    private val maxProgrammesPerChannel: Int
) {
    companion object {
        /**
         * Shared by every instance in the process and keyed by database name; a name is present
         * from a successful start() until promotion or abort(). The concurrent set lets
         * isBuildInProgress be queried from other threads while a build runs.
         */
        private val activeBuilds = ConcurrentHashMap.newKeySet<String>()

        /**
         * Sees only builds in this process, and the answer can change right after it returns.
         */
        fun isBuildInProgress(databaseName: String): Boolean {
            return activeBuilds.contains(databaseName)
        }

        /**
         * Reads the whole live store grouped by channel; returns an empty map when the file is
         * missing, the meta does not match, or anything throws, so callers cannot tell those cases
         * apart from the result.
         */
        fun loadComplete(
            context: Context,
            databaseName: String,
            dayKey: String,
            mappingVersion: String,
            maxChannels: Int,
            maxProgrammesPerChannel: Int
        ): Map<String, List<EpgProgram>> {
            val startedAt = SystemClock.elapsedRealtime()
            val file = context.getDatabasePath(databaseName)
            if (!file.exists()) {
                Log.i("MIS_EPG_D1", "event=SQLITE_READ_MISS reason=NO_FILE")
                return emptyMap()
            }
            var database: SQLiteDatabase? = null
            return try {
                database = SQLiteDatabase.openDatabase(
                    file.absolutePath,
                    null,
                    SQLiteDatabase.OPEN_READONLY
                )
                // Meta is read into a map first so the three checks below can run on absent keys,
                // which come back as null.
                val meta = mutableMapOf<String, String?>()
                database.query(
                    "meta",
                    arrayOf("key", "value"),
                    null,
                    null,
                    null,
                    null,
                    null
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        meta[cursor.getString(0)] = cursor.getString(1)
                    }
                }
                val status = meta["status"]
                val gotDay = meta["day"]
                val gotMapping = meta["mappingVersion"]
                // A null value never equals the expected strings, so a missing key counts as a
                // mismatch just as a wrong value does.
                if (
                    status != "complete" ||
                    gotDay != dayKey ||
                    gotMapping != mappingVersion
                ) {
                    Log.i(
                        "MIS_EPG_D1",
                        "event=SQLITE_READ_MISS " +
                            "reason=META_MISMATCH " +
                            "status=${status ?: "missing"} " +
                            "day=${gotDay ?: "missing"} " +
                            "mappingVersion=${gotMapping ?: "missing"}"
                    )
                    return emptyMap()
                }

                // A linked map keeps the query's channel_key ASC order, and id ASC keeps each
                // channel's rows in insertion order.
                val result = linkedMapOf<String, MutableList<EpgProgram>>()
                database.query(
                    "programmes",
                    arrayOf(
                        "channel_key",
                        "title",
                        "description",
                        "start_time",
                        "end_time",
                        "start_datetime",
                        "end_datetime",
                        "archive_start_epoch"
                    ),
                    null,
                    null,
                    null,
                    null,
                    "channel_key ASC, id ASC"
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        val channelKey = cursor.getString(0).orEmpty()
                        if (channelKey.isBlank()) continue
                        val programmes = result[channelKey]
                        if (programmes == null) {
                            // Once maxChannels distinct keys are held, rows for any new key are
                            // skipped, but the cursor still walks the rest of the table; with
                            // maxChannels 2 and keys a, b, c, every c row is dropped, and with 0
                            // the result is empty.
                            if (result.size >= maxChannels) continue
                            result[channelKey] = mutableListOf()
                        }
                        val target = result.getValue(channelKey)
                        // Applies the reader's own cap, which can be lower than the writer's; with
                        // a cap of 3 the fourth and later rows of a channel are skipped.
                        if (target.size >= maxProgrammesPerChannel) continue
                        target.add(
                            EpgProgram(
                                title = cursor.getString(1) ?: "Programme",
                                description = cursor.getString(2).orEmpty(),
                                startTime = cursor.getString(3).orEmpty(),
                                endTime = cursor.getString(4).orEmpty(),
                                startDateTime = cursor.getString(5).orEmpty(),
                                endDateTime = cursor.getString(6).orEmpty(),
                                archiveStartEpochSeconds =
                                    if (cursor.isNull(7)) null else cursor.getLong(7)
                            )
                        )
                    }
                }

                // Each list is copied so callers receive plain lists rather than the builder's
                // mutable ones.
                val immutable = result.mapValues { it.value.toList() }
                Log.i(
                    "MIS_EPG_D1",
                    "event=SQLITE_READ_OK " +
                        "channels=${immutable.size} " +
                        "programmes=${immutable.values.sumOf { it.size }} " +
                        "bytes=${file.length()} " +
                        "elapsedMs=${SystemClock.elapsedRealtime() - startedAt}"
                )
                immutable
            } catch (error: Throwable) {
                Log.w(
                    "MIS_EPG_D1",
                    "event=SQLITE_READ_FAIL errorType=${error.javaClass.simpleName}"
                )
                emptyMap()
            } finally {
                // Close failures are swallowed so they cannot replace the result already being
                // returned.
                runCatching { database?.close() }
            }
        }

        /**
         * The Boolean is true only when the store passed its meta checks and the query ran, so
         * (true, empty) means the channel has no rows while (false, empty) means the store could
         * not be used.
         */
        fun loadChannel(
            context: Context,
            databaseName: String,
            dayKey: String,
            mappingVersion: String,
            channelKey: String,
            maxProgrammes: Int
        ): Pair<Boolean, List<EpgProgram>> {
            val startedAt = SystemClock.elapsedRealtime()
            // The trimmed key is the one queried, so a stored key with surrounding spaces would
            // not match.
            val safeChannelKey = channelKey.trim()
            if (safeChannelKey.isBlank()) {
                Log.i("MIS_EPG_D1", "event=SQLITE_CHANNEL_READ_MISS reason=BLANK_KEY")
                return Pair(false, emptyList())
            }

            val file = context.getDatabasePath(databaseName)
            if (!file.exists()) {
                Log.i("MIS_EPG_D1", "event=SQLITE_CHANNEL_READ_MISS reason=NO_FILE")
                return Pair(false, emptyList())
            }

            var database: SQLiteDatabase? = null
            return try {
                database = SQLiteDatabase.openDatabase(
                    file.absolutePath,
                    null,
                    SQLiteDatabase.OPEN_READONLY
                )
                val meta = mutableMapOf<String, String?>()
                database.query(
                    "meta",
                    arrayOf("key", "value"),
                    null,
                    null,
                    null,
                    null,
                    null
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        meta[cursor.getString(0)] = cursor.getString(1)
                    }
                }
                val status = meta["status"]
                val gotDay = meta["day"]
                val gotMapping = meta["mappingVersion"]
                if (
                    status != "complete" ||
                    gotDay != dayKey ||
                    gotMapping != mappingVersion
                ) {
                    Log.i(
                        "MIS_EPG_D1",
                        "event=SQLITE_CHANNEL_READ_MISS " +
                            "reason=META_MISMATCH " +
                            "status=${status ?: "missing"} " +
                            "day=${gotDay ?: "missing"} " +
                            "mappingVersion=${gotMapping ?: "missing"}"
                    )
                    return Pair(false, emptyList())
                }

                val result = mutableListOf<EpgProgram>()
                // Unlike loadComplete, rows here are ordered by start_datetime text, which is
                // matched by the idx_epg_channel_start index on (channel_key, start_datetime).
                database.query(
                    "programmes",
                    arrayOf(
                        "title",
                        "description",
                        "start_time",
                        "end_time",
                        "start_datetime",
                        "end_datetime",
                        "archive_start_epoch"
                    ),
                    "channel_key = ?",
                    arrayOf(safeChannelKey),
                    null,
                    null,
                    "start_datetime ASC",
                    maxProgrammes.coerceAtLeast(1).toString()
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        result += EpgProgram(
                            title = cursor.getString(0) ?: "Programme",
                            description = cursor.getString(1).orEmpty(),
                            startTime = cursor.getString(2).orEmpty(),
                            endTime = cursor.getString(3).orEmpty(),
                            startDateTime = cursor.getString(4).orEmpty(),
                            endDateTime = cursor.getString(5).orEmpty(),
                            archiveStartEpochSeconds =
                                if (cursor.isNull(6)) null else cursor.getLong(6)
                        )
                    }
                }
                Log.i(
                    "MIS_EPG_D1",
                    "event=SQLITE_CHANNEL_READ_OK " +
                        "programmes=${result.size} " +
                        "bytes=${file.length()} " +
                        "elapsedMs=${SystemClock.elapsedRealtime() - startedAt}"
                )
                // The true flag also covers a channel with no rows, which returns an empty list.
                Pair(true, result)
            } catch (error: Throwable) {
                Log.w(
                    "MIS_EPG_D1",
                    "event=SQLITE_CHANNEL_READ_FAIL errorType=${error.javaClass.simpleName}"
                )
                Pair(false, emptyList())
            } finally {
                runCatching { database?.close() }
            }
        }
    }

    /**
     * Live path that readers open; the staging database sits beside it under the ".building"
     * suffix.
     */
    private val file = context.getDatabasePath(databaseName)
    private val stagingDatabaseName = "$databaseName.building"
    private val stagingFile = context.getDatabasePath(stagingDatabaseName)
    /**
     * Rows accepted per channel in this build; its size becomes the "channels" meta value and it
     * enforces the cap in add().
     */
    private val counts = mutableMapOf<String, Int>()
    private var db: SQLiteDatabase? = null
    private var insert: SQLiteStatement? = null
    private var startedAt = 0L
    /**
     * Set only after this instance has claimed the name, so cleanup never removes a claim held by
     * another instance whose start() succeeded.
     */
    private var ownsActiveBuild = false
    /**
     * Must run while db is set, and it writes inside the build transaction.
     */
    private fun putMeta(key: String, value: String) {
        val database = db ?: error("Shadow SQLite store is not started.")
        database.execSQL(
            "INSERT OR REPLACE INTO meta(key,value) VALUES(?,?)",
            arrayOf(key, value)
        )
    }

    /**
     * Counts only rows actually inserted, not those dropped by the per-channel cap.
     */
    var rowsWritten: Int = 0
        private set

    /**
     * Throws IllegalStateException if this instance is already started or another instance in the
     * process is building the same database name.
     */
    fun start() {
        check(db == null) { "Shadow SQLite store already started." }
        check(activeBuilds.add(databaseName)) {
            "Shadow SQLite build already in progress."
        }
        ownsActiveBuild = true

        // Build into a staging database so failed, stale or partially written
        // rows never become the readers' data source.
        runCatching { context.deleteDatabase(stagingDatabaseName) }
        startedAt = SystemClock.elapsedRealtime()
        // Opens with MODE_PRIVATE under the staging name.
        val database = context.openOrCreateDatabase(stagingDatabaseName, Context.MODE_PRIVATE, null)
        try {
            database.execSQL(
                """
                CREATE TABLE IF NOT EXISTS meta (
                    key TEXT PRIMARY KEY,
                    value TEXT NOT NULL
                )
                """.trimIndent()
            )
            database.execSQL(
                """
                CREATE TABLE IF NOT EXISTS programmes (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    channel_key TEXT NOT NULL,
                    title TEXT NOT NULL,
                    description TEXT NOT NULL,
                    start_time TEXT NOT NULL,
                    end_time TEXT NOT NULL,
                    start_datetime TEXT NOT NULL,
                    end_datetime TEXT NOT NULL,
                    archive_start_epoch INTEGER
                )
                """.trimIndent()
            )
            database.execSQL(
                "CREATE INDEX IF NOT EXISTS idx_epg_channel_start " +
                    "ON programmes(channel_key, start_datetime)"
            )
            // The transaction stays open across every add() call until finish() commits it or
            // abort() rolls it back.
            database.beginTransaction()
            // db is assigned before putMeta, which reads it.
            db = database
            // The tables are created with IF NOT EXISTS, so these deletes clear any rows left if
            // deleting the old staging database failed.
            database.delete("programmes", null, null)
            database.delete("meta", null, null)
            putMeta("day", dayKey)
            putMeta("mappingVersion", mappingVersion)
            // Replaced by "complete" in finish() within the same transaction, so the committed
            // file never carries "building".
            putMeta("status", "building")
            insert = database.compileStatement(
                """
                INSERT INTO programmes (
                    channel_key,
                    title,
                    description,
                    start_time,
                    end_time,
                    start_datetime,
                    end_datetime,
                    archive_start_epoch
                ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
                """.trimIndent()
            )
            Log.i("MIS_EPG_D1", "event=SQLITE_SHADOW_START")
        } catch (error: Throwable) {
            // The staging database is closed and deleted and the claim is released before the
            // original error is rethrown.
            runCatching {
                if (database.inTransaction()) database.endTransaction()
            }
            runCatching { database.close() }
            db = null
            insert = null
            if (ownsActiveBuild) {
                runCatching { context.deleteDatabase(stagingDatabaseName) }
                activeBuilds.remove(databaseName)
                ownsActiveBuild = false
            }
            throw error
        }
    }

    /**
     * Throws if start() has not run or the build has ended; with a cap of 3, a fourth add for the
     * same channel returns without writing.
     */
    fun add(channelKey: String, programme: EpgProgram) {
        val statement = insert ?: error("Shadow SQLite store is not started.")
        val current = counts[channelKey] ?: 0
        if (current >= maxProgrammesPerChannel) return
        // The compiled statement is reused for every row, so bindings from the previous row are
        // cleared first.
        statement.clearBindings()
        statement.bindString(1, channelKey)
        statement.bindString(2, programme.title)
        statement.bindString(3, programme.description)
        statement.bindString(4, programme.startTime)
        statement.bindString(5, programme.endTime)
        statement.bindString(6, programme.startDateTime)
        statement.bindString(7, programme.endDateTime)
        // Binds NULL when the programme has no archive start.
        programme.archiveStartEpochSeconds?.let { statement.bindLong(8, it) }
            ?: statement.bindNull(8)
        statement.executeInsert()
        counts[channelKey] = current + 1
        rowsWritten += 1
    }

    /**
     * Os.rename reports failure as ErrnoException.
     */
    @Throws(ErrnoException::class)
    fun finish() {
        val database = db ?: error("Shadow SQLite store is not started.")
        // If any step before db is cleared throws, db and insert stay set so abort() can roll back
        // and close them.
        try {
            // Meta is written inside the same transaction as the rows, so status "complete"
            // commits atomically with them.
            putMeta("status", "complete")
            putMeta("rows", rowsWritten.toString())
            putMeta("channels", counts.size.toString())
            database.setTransactionSuccessful()
            database.endTransaction()
            runCatching { insert?.close() }
            // The connection is closed before the rename so no open handle remains on the staging
            // file.
            database.close()
            insert = null
            db = null
            // A leftover journal under the live name could be applied by SQLite to the newly
            // renamed file; if it cannot be removed, the error fires before the rename and the
            // staging file stays for abort() to delete.
            val finalJournal = context.getDatabasePath("$databaseName-journal")
            if (finalJournal.exists() && !finalJournal.delete()) {
                error("Unable to remove stale final SQLite journal.")
            }
            // Publish only after commit and close; the rename promotes the staging file.
            Os.rename(stagingFile.absolutePath, file.absolutePath)
            // The staging journal is best-effort cleanup, since the commit has already completed.
            runCatching {
                context.getDatabasePath("$stagingDatabaseName-journal").delete()
            }
            Log.i(
                "MIS_EPG_D1",
                "event=SQLITE_SHADOW_PROMOTE_OK bytes=${file.length()}"
            )
            Log.i(
                "MIS_EPG_D1",
                "event=SQLITE_SHADOW_OK " +
                    "channels=${counts.size} " +
                    "rows=$rowsWritten " +
                    "bytes=${file.length()} " +
                    "elapsedMs=${SystemClock.elapsedRealtime() - startedAt}"
            )
        } finally {
            // The build slot is released once the staging file is promoted; if finish() threw before
            // that, abort() closes and deletes the staging file and then releases it.
            if (ownsActiveBuild && !stagingFile.exists()) {
                activeBuilds.remove(databaseName)
                ownsActiveBuild = false
            }
        }
    }

    /**
     * Works after a failed start, add or finish: ending an open transaction without marking it
     * successful rolls it back, and each step tolerates null fields or its own failure. After a
     * successful finish() it only logs, because the claim has already been released.
     */
    fun abort(error: Throwable) {
        val database = db
        runCatching {
            if (database?.inTransaction() == true) database.endTransaction()
        }
        runCatching { insert?.close() }
        runCatching { database?.close() }
        insert = null
        db = null
        if (ownsActiveBuild) {
            runCatching { context.deleteDatabase(stagingDatabaseName) }
            activeBuilds.remove(databaseName)
            ownsActiveBuild = false
        }
        Log.w(
            "MIS_EPG_D1",
            "event=SQLITE_SHADOW_ABORT errorType=${error.javaClass.simpleName}"
        )
    }
}
