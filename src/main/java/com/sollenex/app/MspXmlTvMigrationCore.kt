/*
 * Replaces dated legacy JSON files in one directory with gzip copies, deleting each original only
 * after its copy decompresses to the same bytes. migrate filters by name, date, size, age,
 * location, open state, free space and a header check before writing anything. Output goes to a
 * .migrating file, is checked by SHA-256 against the source, renamed to .gz and checked again.
 * Outcomes are tallied into a Summary.
 */
package com.sollenex.app

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

internal object MspXmlTvMigrationCore {
    /**
     * Counts from one migrate call; inspected is every name-matched file, and each of those lands
     * in at most one of converted, skipped or failures.
     */
    data class Summary(
        val inspected: Int,
        val converted: Int,
        val originalBytesRemoved: Long,
        val compressedBytes: Long,
        val skipped: Int,
        val failures: Int,
    )

    private const val MAX_SOURCE_BYTES = 200L * 1024L * 1024L
    /**
     * Byte budget per pass; it counts files that passed the header check, even if their conversion
     * later fails.
     */
    private const val MAX_TOTAL_SOURCE_BYTES = 1024L * 1024L * 1024L
    private const val MIN_FREE_BYTES = 32L * 1024L * 1024L
    /**
     * A file must be unmodified for at least two minutes before it is touched.
     */
    private const val MIN_AGE_MS = 2L * 60L * 1000L
    private const val MAX_FILES_PER_PASS = 16
    private val legacyName = Regex(
        "^mystreamsplayer_epg_xmltv_(?:m3u12_v18l_)?-?\\d+_(\\d{4}-\\d{2}-\\d{2})\\.json$"
    )

    fun migrate(
        filesDir: File,
        now: Long,
        isOpen: (File) -> Boolean,
        availableBytes: () -> Long,
        log: (String) -> Unit = {},
    ): Summary {
        // Non-lenient parsing plus the round-trip check below rejects impossible dates, such as
        // day 30 in a 28-day month.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
        val today = formatter.format(Date(now))
        // Oldest date still eligible: local midnight two days back.
        val oldestEligibleDay = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.DAY_OF_YEAR, -2)
        }.time
        // An unreadable directory yields zero inspected and one failure.
        val candidates = (filesDir.listFiles() ?: return Summary(0, 0, 0L, 0L, 0, 1))
            .filter { legacyName.matches(it.name) }
            .sortedBy { it.name }

        var converted = 0
        var originalRemoved = 0L
        var compressed = 0L
        var skipped = 0
        var failures = 0
        var sourceBytes = 0L

        for (source in candidates) {
            // Once 16 files are converted or the byte budget is used up, every later candidate is
            // counted as skipped.
            if (converted >= MAX_FILES_PER_PASS || sourceBytes >= MAX_TOTAL_SOURCE_BYTES) { skipped++; continue }
            val dateText = legacyName.matchEntire(source.name)?.groupValues?.get(1) ?: continue
            val invalidDate = runCatching {
                val parsed = formatter.parse(dateText)
                parsed == null || formatter.format(parsed) != dateText
            }.getOrDefault(true)
            // Only the two days before today qualify: with today as day D, oldestEligibleDay is
            // midnight of D-2, so D-2 and D-1 pass, while D, future days and D-3 or earlier fail.
            if (invalidDate || dateText == today || !Date(now).after(runCatching { formatter.parse(dateText) }.getOrNull()) || runCatching { formatter.parse(dateText)!!.before(oldestEligibleDay) }.getOrDefault(true)) {
                skipped++; continue
            }
            // This size and timestamp are the snapshot that unchanged() compares against before
            // the source is deleted.
            val originalSize = source.length()
            val originalModified = source.lastModified()
            if (!source.isFile || originalSize <= 0L || originalSize > MAX_SOURCE_BYTES || originalSize + sourceBytes > MAX_TOTAL_SOURCE_BYTES || originalModified <= 0L || originalModified > now || now - originalModified < MIN_AGE_MS) {
                skipped++; continue
            }
            fun unchanged(): Boolean = source.isFile && source.length() == originalSize && source.lastModified() == originalModified && !isOpen(source)
            // The canonical parent must be filesDir itself, so a name that resolves to another
            // directory is skipped.
            if (source.canonicalFile.parentFile != filesDir.canonicalFile) { skipped++; continue }
            if (isOpen(source) || availableBytes() < MIN_FREE_BYTES) { skipped++; continue }
            val headerDate = """\"date\"\s*:\s*\"${Regex.escape(dateText)}\"""".toRegex()
            val updatedAt = """\"updatedAt\"\s*:\s*\d+""".toRegex()
            fun looksLikeCurrentMspFormat(): Boolean {
                return try {
                    val buffer = CharArray(2_048)
                    val read = source.bufferedReader(Charsets.UTF_8).use { it.read(buffer) }
                    val prefix = if (read > 0) String(buffer, 0, read) else ""
                    headerDate.containsMatchIn(prefix) && updatedAt.containsMatchIn(prefix)
                } catch (error: Exception) {
                    false
                }
            }
            if (!looksLikeCurrentMspFormat()) { log("event=MIGRATE_SKIP reason=UNRECOGNISED_HEADER"); skipped++; continue }
            sourceBytes += originalSize
            val targetGzip = File(filesDir, "${source.name}.gz")
            val temporaryGzip = File(filesDir, "${source.name}.gz.migrating")
            // A leftover temporary file is neither removed nor overwritten here.
            if (temporaryGzip.exists()) { log("event=MIGRATE_SKIP reason=TEMP_EXISTS"); skipped++; continue }
            try {
                // An existing .gz whose decompressed hash matches the source is reused; a mismatch
                // leaves both files and counts as skipped.
                if (targetGzip.exists()) {
                    val existing = source.sha256Bytes()
                    val ok = shaFromGzip(targetGzip) == existing.toHex() && unchanged() && source.sha256Bytes().toHex() == existing.toHex()
                    if (!ok) { skipped++; temporaryGzip.delete(); continue }
                } else {
                    // writeGzip returns the hash of the bytes it read while compressing, which
                    // both the decompressed temp file and a fresh source hash must equal.
                    val created = writeGzip(source, temporaryGzip)
                    val ok = shaFromGzip(temporaryGzip) == created.toHex() && unchanged() && source.sha256Bytes().toHex() == created.toHex() && !targetGzip.exists()
                    if (!ok) { failures++; temporaryGzip.delete(); continue }
                    if (!temporaryGzip.renameTo(targetGzip)) { failures++; temporaryGzip.delete(); continue }
                    // The renamed file is hashed again, so deleting the source depends on the
                    // final path.
                    if (shaFromGzip(targetGzip) != created.toHex()) { targetGzip.delete(); failures++; temporaryGzip.delete(); continue }
                }
                if (!unchanged()) { skipped++; temporaryGzip.delete(); continue }
                // If deletion fails the verified .gz stays, and a later pass takes the
                // existing-target branch.
                if (!source.delete() || source.exists()) { failures++; temporaryGzip.delete(); continue }
                converted++
                originalRemoved += originalSize
                compressed += targetGzip.length()
                log("event=MIGRATE_FILE originalBytes=$originalSize gzipBytes=${targetGzip.length()}")
                temporaryGzip.delete()
            } catch (error: Throwable) {
                failures++
                try {
                    log("event=MIGRATE_ERROR reason=IO_OR_VERIFICATION")
                } finally {
                    temporaryGzip.delete()
                }
            }
        }
        return Summary(candidates.size, converted, originalRemoved, compressed, skipped, failures)
    }

    private fun File.sha256Bytes(): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        inputStream().buffered(65_536).use { input -> val buffer = ByteArray(65_536); while (true) { val count = input.read(buffer); if (count < 0) break; digest.update(buffer, 0, count) } }
        return digest.digest()
    }

    private fun writeGzip(source: File, target: File): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        FileOutputStream(target).use { output ->
            GZIPOutputStream(output.buffered(65_536), 65_536).use { gzip ->
                FileInputStream(source).use { input ->
                    val buffer = ByteArray(65_536)
                    while (true) { val count = input.read(buffer); if (count < 0) break; digest.update(buffer, 0, count); gzip.write(buffer, 0, count) }
                }
                // finish writes the gzip trailer and flush pushes buffered bytes to the file, so
                // sync stores a complete stream before the rename.
                gzip.finish()
                gzip.flush()
                output.fd.sync()
            }
        }
        return digest.digest()
    }

    private fun shaFromGzip(target: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // Hashes the decompressed content, so equality with a source hash proves the gzip round
        // trip.
        GZIPInputStream(target.inputStream().buffered(65_536), 65_536).use { input -> val buffer = ByteArray(65_536); while (true) { val count = input.read(buffer); if (count < 0) break; digest.update(buffer, 0, count) } }
        return digest.digest().toHex()
    }

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
}
