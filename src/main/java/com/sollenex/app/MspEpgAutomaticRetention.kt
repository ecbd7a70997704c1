/*
 * Deletes dated EPG cache files from the app's internal files directory once they are older than
 * two days, and does this at most once per calendar day. `schedule` posts one delayed run on a
 * background thread. `run` lists the directory, matches names against bucket patterns to get a
 * day, and keeps only files that pass `stillSafe`. It then caps the batch by count and bytes and
 * deletes the oldest files first. Before each deletion it checks the cutoff and `stillSafe` again,
 * and the first failure stops the loop. The day is stored in shared preferences only when
 * everything eligible was deleted.
 */
package com.sollenex.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.system.Os
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

object MspEpgAutomaticRetention {
    fun schedule(context: Context) {
        // `compareAndSet` lets only the first call per process schedule a run, even when called
        // repeatedly or from several threads.
        if (!scheduled.compareAndSet(false, true)) return
        val app = context.applicationContext
        Handler(Looper.getMainLooper()).postDelayed({
            // The main-thread handler only supplies the delay; the file work runs on this daemon
            // thread.
            thread(isDaemon = true, name = "MSP-Epg-Retention") {
                // Catching `Throwable` keeps any failure from escaping the thread, and only the
                // error's class name is logged.
                try { run(app) } catch (error: Throwable) {
                    Log.e("MSP_EPG_AUTO", "event=AUTO_ERROR kind=${error.javaClass.simpleName}")
                }
            }
        }, DELAY_MS)
    }

    private const val DELAY_MS = 45_000L
    /**
     * 48 hours, which is 172,800,000 ms.
     */
    private const val MIN_AGE_MS = 48L * 60L * 60L * 1000L
    private const val MAX_FILES_PER_RUN = 256
    /**
     * 2 GiB, which is 2,147,483,648 bytes.
     */
    private const val MAX_BYTES_PER_RUN = 2L * 1024L * 1024L * 1024L
    private const val PREFS = "msp_epg_auto_retention_v1"
    private const val LAST_SUCCESS_DAY = "last_success_day"
    private val scheduled = AtomicBoolean(false)
    /**
     * Each pattern must match the whole file name, and group 1 captures the yyyy-MM-dd day;
     * `classify` uses the first pattern that matches.
     */
    private val names = listOf(
        "XMLTV" to Regex("^mystreamsplayer_epg_xmltv_(?:m3u12_v18l_)?-?\\d+_(\\d{4}-\\d{2}-\\d{2})\\.json(?:\\.gz)?$"),
        "SMART_V2" to Regex("^mystreamsplayer_epg_smart_v2_-?\\d+_(\\d{4}-\\d{2}-\\d{2})\\.json$"),
        "SMART_OVERLAY" to Regex("^mystreamsplayer_epg_smart_-?\\d+_(\\d{4}-\\d{2}-\\d{2})\\.json$"),
        "LIST_OVERLAY" to Regex("^mystreamsplayer_epg_list_-?\\d+_(\\d{4}-\\d{2}-\\d{2})\\.json$")
    )

    private data class Entry(val file: File, val day: String, val bucket: String, val size: Long, val modified: Long)

    /**
     * Returns the bucket label and day string, or null when no pattern matches the entire name.
     */
    private fun classify(name: String): Pair<String, String>? = names.firstNotNullOfOrNull { (bucket, regex) ->
        val match = regex.matchEntire(name) ?: return@firstNotNullOfOrNull null
        bucket to match.groupValues[1]
    }

    /**
     * Local midnight two days back; a file's day must be strictly before it, so on day D files
     * dated D-2 are kept and D-3 is the newest day removed.
     */
    private fun cutoff(): Date = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_YEAR, -2)
    }.time

    /**
     * Strict parsing plus a round-trip comparison rejects any string that does not format back to
     * exactly the same text, and parse exceptions become null.
     */
    private fun day(value: String, format: SimpleDateFormat): Date? = runCatching {
        val parsed = format.parse(value)
        if (parsed == null || format.format(parsed) != value) null else parsed
    }.getOrNull()

    // A file counts as open when any descriptor of this process links to it; if descriptors can't be listed, assume open.
    private fun isOpen(file: File): Boolean {
        // If listing fails, the file is treated as open so it is not deleted.
        val fds = File("/proc/self/fd").listFiles() ?: return true
        val path = file.canonicalPath
        return fds.any { fd ->
            val target = runCatching { Os.readlink(fd.absolutePath) }.getOrNull()
            // The kernel appends " (deleted)" to the link target of an unlinked file that is still
            // open.
            target == path || target == "$path (deleted)"
        }
    }

    /**
     * Rechecks a snapshot entry against the live file: it must still be a regular file directly in
     * the directory, and must classify to the same bucket and day. Its day must be before the
     * cutoff, and its mtime must be positive, not in the future and at least 48 hours old. Size
     * and mtime must be unchanged, and the file must not be open.
     */
    private fun stillSafe(entry: Entry, now: Long, cutoff: Date, format: SimpleDateFormat, directory: File): Boolean {
        val file = entry.file
        if (!file.isFile || !file.exists()) return false
        if (runCatching { file.canonicalFile.parentFile == directory.canonicalFile }.getOrDefault(false).not()) return false
        val classified = classify(file.name) ?: return false
        if (classified.first != entry.bucket || classified.second != entry.day) return false
        val parsed = day(entry.day, format) ?: return false
        if (!parsed.before(cutoff)) return false
        val modified = file.lastModified()
        if (modified <= 0L || modified > now || now - modified < MIN_AGE_MS) return false
        if (modified != entry.modified || file.length() != entry.size) return false
        return !isOpen(file)
    }

    private fun run(app: Context) {
        val packageName = app.packageName
        // Any package outside this fixed set stops the run.
        if (packageName !in setOf("com.sollenex.app", "com.sollenex.p03publictest", "com.sollenex.p03playtest")) {
            Log.w("MSP_EPG_AUTO", "event=AUTO_BLOCKED reason=PACKAGE")
            return
        }
        val now = System.currentTimeMillis()
        // A clock below this fixed minimum is treated as unreliable.
        if (now < 1_735_689_600_000L) {
            Log.w("MSP_EPG_AUTO", "event=AUTO_BLOCKED reason=CLOCK")
            return
        }
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
        val today = format.format(Date(now))
        val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Skips the run if a fully successful run already happened today.
        if (prefs.getString(LAST_SUCCESS_DAY, null) == today) {
            Log.i("MSP_EPG_AUTO", "event=AUTO_SKIP reason=ALREADY_RAN day=$today")
            return
        }
        val directory = app.filesDir
        val children = directory.listFiles() ?: run {
            Log.w("MSP_EPG_AUTO", "event=AUTO_BLOCKED reason=SCAN_FAILED")
            return
        }
        val boundary = cutoff()
        var guarded = 0
        var invalidDates = 0
        val candidates = children.mapNotNull { file ->
            if (!file.isFile) return@mapNotNull null
            val classified = classify(file.name) ?: return@mapNotNull null
            // A name that matches a pattern but has an invalid day is counted, and that count
            // blocks the whole run later.
            val parsed = day(classified.second, format) ?: run { invalidDates++; return@mapNotNull null }
            if (!parsed.before(boundary)) return@mapNotNull null
            Entry(file, classified.second, classified.first, file.length(), file.lastModified())
                .takeIf { stillSafe(it, now, boundary, format, directory) } ?: run { guarded++; null }
        }.sortedWith(compareBy<Entry> { it.day }.thenBy { it.file.name })
        val selected = mutableListOf<Entry>()
        var plannedBytes = 0L
        candidates.forEach { entry ->
            if (selected.size >= MAX_FILES_PER_RUN || entry.size > MAX_BYTES_PER_RUN - plannedBytes) return@forEach
            selected += entry
            plannedBytes += entry.size
        }
        val remaining = candidates.size - selected.size
        Log.i("MSP_EPG_AUTO", "event=AUTO_PLAN eligible=${selected.size} bytes=$plannedBytes remaining=$remaining invalidDates=$invalidDates guarded=$guarded cutoffExclusive=${format.format(boundary)}")
        // The run also stops when the caps left nothing selected but candidates exist.
        if (invalidDates != 0 || (selected.isEmpty() && remaining > 0)) {
            Log.w("MSP_EPG_AUTO", "event=AUTO_BLOCKED reason=PREFLIGHT")
            return
        }
        // Recomputing the cutoff detects a midnight crossing since planning.
        if (cutoff() != boundary || selected.any { !stillSafe(it, System.currentTimeMillis(), boundary, format, directory) }) {
            Log.w("MSP_EPG_AUTO", "event=AUTO_BLOCKED reason=CANDIDATE_CHANGED")
            return
        }
        var deletedFiles = 0
        var deletedBytes = 0L
        var failed = false
        for (entry in selected) {
            // A deletion counts only if `delete` succeeds and the file is then gone.
            if (cutoff() != boundary || !stillSafe(entry, System.currentTimeMillis(), boundary, format, directory) || !entry.file.delete() || entry.file.exists()) {
                failed = true
                break
            }
            deletedFiles++
            deletedBytes += entry.size
            Log.i("MSP_EPG_AUTO", "event=AUTO_FILE bucket=${entry.bucket} bytes=${entry.size}")
        }
        val complete = !failed && deletedFiles == selected.size
        Log.i("MSP_EPG_AUTO", "event=AUTO_DONE status=${if (complete) "SUCCESS" else "PARTIAL"} deletedFiles=$deletedFiles deletedBytes=$deletedBytes remaining=$remaining errors=${if (failed) 1 else 0}")
        // The day is recorded only when nothing remained, so a later process start the same day
        // tries again.
        if (complete && remaining == 0 && !prefs.edit().putString(LAST_SUCCESS_DAY, today).commit()) {
            Log.w("MSP_EPG_AUTO", "event=AUTO_ERROR kind=PREFS_WRITE_FAILED")
        }
    }
}
