/*
 * Exercises the per-provider backup screen end to end. createBackup adds the stub provider, runs
 * an optional preference change, goes from Settings to Backup & Restore and creates one backup
 * file under filesDir/provider_backups/<provider id>. The tests then change or delete that state
 * and restore or re-import it, checking both the messages on screen and the files and preferences
 * directly. Imports skip the real document picker by answering the activity's pending request with
 * a file Uri.
 */
package com.sollenex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.sollenex.stubs.provider.ProviderStubServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class ProviderBackupRestoreTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val stub = ProviderStubServer.start(0)
    /**
     * Both failure paths must produce this exact text: a truncated backup during restore shows it
     * on screen, and a non-JSON import shows it as a toast.
     */
    private val damaged = "This backup file is damaged or is not a SOLLENEX backup."

    @After
    fun stopStub() = stub.stop()

    /**
     * These getters are re-read on every use, and the !! in providerId throws while no provider is
     * active, so they can only be used after createBackup has added the stub.
     */
    private val prefs get() = composeRule.prefs()
    private val providerId get() = activeProviderId(prefs)!!
    private val backupDir get() = File(composeRule.activity.filesDir, "provider_backups/$providerId")

    /**
     * onFirst takes the first of possibly several nodes with the same label.
     */
    private fun click(text: String) = composeRule.onAllNodesWithText(text).onFirst().performClick()

    // Home -> SETTINGS -> BACKUP & RESTORE, then CREATE BACKUP on the stub provider's card.
    private fun createBackup(beforeBackup: () -> Unit = {}) {
        composeRule.addStubProvider(stub)
        beforeBackup()
        click("SETTINGS & CUSTOMISATION")
        click("BACKUP & RESTORE")
        composeRule.waitForText("No backups yet.")
        click("CREATE BACKUP")
        composeRule.waitForText("RESTORE")
    }

    // The picker's answer comes back as the document picker would give it.
    private fun importFile(file: File) {
        click("IMPORT BACKUP")
        composeRule.runOnUiThread {
            val activity = shadowOf(composeRule.activity)
            // receiveResult answers the intent the activity last started for a result with
            // RESULT_OK and the file's Uri, running on the UI thread as a real result would.
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    @Test
    fun restoringABackupBringsTheFavouritesBackIntoTheApp() {
        // The favourite is set before the backup and toggled off right after it, so only a
        // successful restore can bring "live-1" back.
        createBackup { toggleFavouriteId(prefs, providerId, FAVOURITE_KIND_LIVE, "live-1") }
        assertEquals(1, backupDir.list()!!.size)
        toggleFavouriteId(prefs, providerId, FAVOURITE_KIND_LIVE, "live-1")

        // Two clicks on the first RESTORE node are needed before the restore runs.
        click("RESTORE")
        click("RESTORE")
        composeRule.waitForText("Restored", substring = true)
        assertEquals(setOf("live-1"), loadFavouriteIds(prefs, providerId, FAVOURITE_KIND_LIVE))
        composeRule.pressKey(KeyEvent.KEYCODE_BACK)
        composeRule.waitForText("MANAGE CATEGORIES")
        composeRule.pressKey(KeyEvent.KEYCODE_BACK)
        // Two Backs lead from the backup screen to home, which must show the restored favourite as
        // "1 saved".
        composeRule.waitForText("1 saved")
    }

    @Test
    fun deletedBackupIsImportedBackAndDamagedFilesGiveTheErrorMessage() {
        createBackup()
        // The copy lives in cacheDir, outside backupDir, so it survives the delete below and can
        // be imported again.
        val picked = File(composeRule.activity.cacheDir, "picked/my-backup.json").apply { parentFile!!.mkdirs() }
        backupDir.listFiles()!!.single().copyTo(picked)
        click("DELETE")
        click("DELETE + REMOVE UNUSED FOLDERS")
        composeRule.waitForText("No backups yet.")
        // Deleting the only backup with the remove-folders option also removes the provider's
        // backup folder itself.
        assertFalse(backupDir.exists())

        importFile(picked)
        composeRule.waitForText("RESTORE")
        assertEquals(picked.readText(), backupDir.listFiles()!!.single().readText())

        // The content starts like a backup but is cut off mid-JSON, so restoring it must fail with
        // the damaged message.
        backupDir.listFiles()!!.single().writeText("{\"format\": \"sollenex_provider_backup\", \"prefe")
        click("RESTORE")
        click("RESTORE")
        composeRule.waitForText(damaged)
        importFile(File(picked.parentFile, "damaged.json").apply { writeText("not json") })
        // waitForIdle runs inside the condition so queued UI work finishes before the latest toast
        // is read; the failed import must leave the one existing backup in place.
        composeRule.waitUntil(10_000) { composeRule.waitForIdle(); ShadowToast.getTextOfLatestToast() == damaged }
        assertEquals(1, backupDir.list()!!.size)
    }
}
