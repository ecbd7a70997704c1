/*
 * Runs a one-time background migration over the app's files directory about two minutes after the
 * first schedule call, handing the actual work to MspXmlTvMigrationCore. Control moves from a
 * delayed post on the main looper to a daemon thread. That thread checks the package name, gives
 * the core the current time, an open-file test, a free-space lookup and a logger, then logs the
 * summary counts the core returns. The scheduled flag is shared across calls and is never cleared.
 */
package com.sollenex.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.system.Os
import android.util.Log
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

object MspXmlTvMigration {
    private const val TAG = "MSP_XMLTV_MIGRATE"
    private const val DELAY_MS = 120_000L
    /**
     * Only the first schedule call flips this flag, so later calls return at once, even if that
     * first run failed.
     */
    private val scheduled = AtomicBoolean(false)

    fun schedule(context: Context) {
        if (!scheduled.compareAndSet(false, true)) return
        val appContext = context.applicationContext
        Handler(Looper.getMainLooper()).postDelayed({
            thread(isDaemon = true, name = "MSP-XmlTv-Migrate") {
                try {
                    val packageName = appContext.packageName
                    val isAllowedInternalBuild = packageName == "com.sollenex.app" ||
                        packageName == "com.sollenex.p03publictest" ||
                        packageName == "com.sollenex.p03playtest"
                    if (!isAllowedInternalBuild) {
                        Log.w(TAG, "event=MIGRATE_BLOCKED reason=PACKAGE")
                        return@thread
                    }
                    val summary = MspXmlTvMigrationCore.migrate(
                        filesDir = appContext.filesDir,
                        now = System.currentTimeMillis(),
                        isOpen = ::isOpenInProcess,
                        availableBytes = { StatFs(appContext.filesDir.absolutePath).availableBytes },
                        log = { event -> Log.i(TAG, event) }
                    )
                    Log.i(
                        TAG,
                        "event=MIGRATE_DONE converted=${summary.converted} " +
                            "originalBytesRemoved=${summary.originalBytesRemoved} " +
                            "compressedBytes=${summary.compressedBytes} errors=${summary.failures}"
                    )
                } catch (throwable: Throwable) {
                    Log.e(TAG, "event=MIGRATE_ERROR kind=${throwable.javaClass.simpleName}")
                }
            }
        }, DELAY_MS)
    }

    // Checks this process's open descriptors; if they can't be listed, the file is treated as open.
    private fun isOpenInProcess(file: File): Boolean {
        val descriptors = File("/proc/self/fd").listFiles() ?: return true
        val canonicalPath = file.canonicalPath
        return descriptors.any { descriptor ->
            val target = runCatching {
                Os.readlink(descriptor.absolutePath)
            }.getOrNull()
            // A readlink failure gives null, which never matches. The second form is how the
            // kernel shows a descriptor whose file has been unlinked.
            target == canonicalPath || target == "$canonicalPath (deleted)"
        }
    }
}
