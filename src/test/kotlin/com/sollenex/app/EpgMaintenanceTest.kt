/*
 * Checks the guide-file housekeeping the app starts when MainActivity launches. Stale guide JSON
 * in filesDir is deleted, a recent XMLTV file is replaced by a gzip copy, and today's file is left
 * alone. Test files are written with chosen names, dates and modification times, and the
 * once-per-process flags of the two maintenance objects are cleared by reflection. The main looper
 * is then advanced past their start delay before the disk is polled.
 */
package com.sollenex.app

import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class EpgMaintenanceTest {
    private val dayMs = 24L * 60L * 60L * 1000L
    /**
     * No time zone is set, so day(n) names the local calendar day n days back.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    private fun day(daysAgo: Int) = format.format(Date(System.currentTimeMillis() - daysAgo * dayMs))

    // Each job schedules once per process; the sandbox outlives one test, so the flags are reset.
    private fun allowScheduling(owner: Any) {
        // Reads a private field named scheduled by reflection, so renaming that field in either
        // maintenance object breaks this test.
        val field = owner.javaClass.getDeclaredField("scheduled")
        field.isAccessible = true
        (field.get(owner) as AtomicBoolean).set(false)
    }

    private fun epgFile(dir: File, name: String, day: String, ageMs: Long) = File(dir, name).apply {
        writeText("{\"date\":\"$day\",\"updatedAt\":1765000000000,\"channels\":[]}")
        // The modification time, not the date in the name, sets the file's age: 3 days for the
        // expired file and 10 minutes for the others.
        setLastModified(System.currentTimeMillis() - ageMs)
    }

    @Test
    fun startDeletesExpiredGuideFilesAndCompressesRecentXmlTv() {
        val dir = ApplicationProvider.getApplicationContext<Context>().filesDir
        // Gives filesDir's shadowed StatFs a million blocks, all free and available, so the file
        // system does not report a full disk.
        ShadowStatFs.registerStats(dir, 1_000_000, 1_000_000, 1_000_000)
        val expired = epgFile(dir, "mystreamsplayer_epg_smart_v2_7_${day(5)}.json", day(5), 3 * dayMs)
        val recentXmlTv = epgFile(dir, "mystreamsplayer_epg_xmltv_7_${day(1)}.json", day(1), 10 * 60_000L)
        val original = recentXmlTv.readText()
        val today = epgFile(dir, "mystreamsplayer_epg_xmltv_7_${day(0)}.json", day(0), 10 * 60_000L)
        allowScheduling(MspEpgAutomaticRetention)
        allowScheduling(MspXmlTvMigration)

        ActivityScenario.launch(MainActivity::class.java).use {
            // Advances the main looper 121 seconds so that work posted with a delay of up to two
            // minutes is released.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
            val gzip = File(dir, recentXmlTv.name + ".gz")
            val deadline = System.currentTimeMillis() + 20_000
            // Polls every 50 ms for up to 20 s, since the deletion and compression finish
            // asynchronously.
            while ((expired.exists() || recentXmlTv.exists()) && System.currentTimeMillis() < deadline) Thread.sleep(50)

            assertFalse(expired.exists())
            assertFalse(recentXmlTv.exists())
            // The .gz file must decompress to exactly the original JSON text.
            assertEquals(original, GZIPInputStream(gzip.inputStream()).bufferedReader().readText())
            assertTrue(today.exists())
        }
    }
}
