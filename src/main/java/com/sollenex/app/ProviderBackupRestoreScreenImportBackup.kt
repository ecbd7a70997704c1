/*
 * Imports a backup from the picked Uri, stores the result in importResult and clears the busy
 * flag. It reloads every provider's backup list only when the import succeeded, then shows the
 * result message as a long toast.
 */
package com.sollenex.app

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun providerBackupRestoreScreenImportBackup(
    onImportBackup: suspend (Uri) -> MspBackupWriteResult,
    selectedUri: Uri,
    context: Context,
    importResult: MutableState<MspBackupWriteResult?>,
    backupBusy: MutableState<Boolean>,
    providerProfiles: List<ProviderProfile>,
    scope: CoroutineScope,
    providerBackupLoadingIds: MutableState<Set<String>>,
    providerBackupMessages: MutableState<Map<String, String?>>,
    onListBackups: suspend (ProviderProfile) -> MspProviderBackupListResult,
    providerBackupLists: MutableState<Map<String, List<MspProviderBackupEntry>>>
) {
    val result = onImportBackup(selectedUri)
    importResult.value = result
    // backupBusy stays set for as long as onImportBackup is suspended, and is cleared only once
    // the import returns.
    backupBusy.value = false
    // On failure, the provider backup lists keep their current contents.
    if (result.success) providerBackupRestoreScreenLoadAllProviderBackups(providerProfiles, scope, providerBackupLoadingIds, providerBackupMessages, onListBackups, providerBackupLists)
    Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
}
