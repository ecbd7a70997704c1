package com.sollenex.app

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Backups of one provider's SOLLENEX_PREFS entries, one JSON file each, in app storage under
// provider_backups/<provider id>/.
private const val BACKUP_FORMAT = "sollenex_provider_backup"
private const val DAMAGED_BACKUP_MESSAGE = "This backup file is damaged or is not a SOLLENEX backup."

private fun backupRoot(context: Context) = File(context.filesDir, "provider_backups")
private fun providerBackupDir(context: Context, providerId: String) = File(backupRoot(context), providerId)

/**
 * The entries that belong to the provider: every key ending in _<provider id> (favourites_<kind>_,
 * recent_items_, playlist_updated_ms_ and the category state), by the key without the id.
 */
fun snapshotProviderPreferences(prefs: SharedPreferences, providerId: String): Map<String, MspPreferenceSnapshot> =
    prefs.all.filterKeys { it.endsWith("_$providerId") }
        .map { (key, value) -> key.removeSuffix(providerId) to MspPreferenceSnapshot(true, value) }.toMap()

private fun MspPreferenceSnapshot.toJson(): JSONObject = when (val stored = value) {
    is Set<*> -> JSONObject().put("type", "stringSet").put("value", JSONArray(stored.toList()))
    is Boolean -> JSONObject().put("type", "boolean").put("value", stored)
    is Int -> JSONObject().put("type", "int").put("value", stored)
    is Long -> JSONObject().put("type", "long").put("value", stored)
    is Float -> JSONObject().put("type", "float").put("value", stored.toDouble())
    else -> JSONObject().put("type", "string").put("value", stored?.toString())
}

private fun snapshotFromJson(item: JSONObject): MspPreferenceSnapshot = MspPreferenceSnapshot(true, when (item.getString("type")) {
    "stringSet" -> item.getJSONArray("value").let { array -> (0 until array.length()).map(array::getString).toSet() }
    "boolean" -> item.getBoolean("value")
    "int" -> item.getInt("value")
    "long" -> item.getLong("value")
    "float" -> item.getDouble("value").toFloat()
    "string" -> item.getString("value")
    else -> throw JSONException("unknown type")
})

// A missing snapshot removes the entry.
private fun SharedPreferences.Editor.putSnapshot(key: String, snapshot: MspPreferenceSnapshot): SharedPreferences.Editor =
    when (val stored = snapshot.value.takeIf { snapshot.present }) {
        is Set<*> -> putStringSet(key, stored.map { it.toString() }.toSet())
        is Boolean -> putBoolean(key, stored)
        is Int -> putInt(key, stored)
        is Long -> putLong(key, stored)
        is Float -> putFloat(key, stored)
        is String -> putString(key, stored)
        else -> remove(key)
    }

private class ParsedBackup(val providerId: String, val providerName: String, val createdAtEpochMs: Long, val preferences: Map<String, MspPreferenceSnapshot>)

private fun parseBackup(raw: String): ParsedBackup {
    val json = JSONObject(raw)
    if (json.getString("format") != BACKUP_FORMAT) throw JSONException("not a backup")
    val preferences = json.getJSONObject("preferences")
    return ParsedBackup(json.getString("providerId"), json.optString("providerName"), json.getLong("createdAt"),
        preferences.keys().asSequence().associateWith { snapshotFromJson(preferences.getJSONObject(it)) })
}

// Reads a backup's text and checks that it is one.
private fun readBackupText(fileName: String, open: () -> InputStream?): MspBackupReadResult = try {
    val raw = open()?.bufferedReader()?.use { it.readText() } ?: throw JSONException("no content")
    parseBackup(raw)
    MspBackupReadResult(true, "Backup read.", fileName, raw)
} catch (error: Exception) {
    MspBackupReadResult(false, DAMAGED_BACKUP_MESSAGE, fileName)
}

fun readProviderBackup(context: Context, profile: ProviderProfile, fileName: String): MspBackupReadResult =
    readBackupText(fileName) { File(providerBackupDir(context, profile.id), fileName).inputStream() }

suspend fun createProviderBackup(context: Context, prefs: SharedPreferences, profile: ProviderProfile): MspBackupWriteResult =
    withContext(Dispatchers.IO) {
        val createdAt = System.currentTimeMillis()
        val preferences = snapshotProviderPreferences(prefs, profile.id)
        val json = JSONObject().put("format", BACKUP_FORMAT).put("createdAt", createdAt)
            .put("providerId", profile.id).put("providerName", profile.name)
            .put("preferences", JSONObject().apply { preferences.forEach { (stem, snapshot) -> put(stem, snapshot.toJson()) } })
        try {
            val file = File(providerBackupDir(context, profile.id).apply { mkdirs() }, "backup_$createdAt.json")
            file.writeText(json.toString())
            MspBackupWriteResult(true, "Backup of ${profile.name} saved (${preferences.size} settings).", file.name, file.absolutePath, 1, preferences.size)
        } catch (error: Exception) {
            MspBackupWriteResult(false, "Backup failed: ${error.message}")
        }
    }

// Newest first; a file's time is the one in its name.
suspend fun listProviderBackups(context: Context, profile: ProviderProfile): MspProviderBackupListResult = withContext(Dispatchers.IO) {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    val backups = providerBackupDir(context, profile.id).listFiles { file -> file.isFile && file.name.endsWith(".json") }.orEmpty()
        .map { file ->
            val createdAt = file.name.removePrefix("backup_").removeSuffix(".json").toLongOrNull() ?: file.lastModified()
            MspProviderBackupEntry(file.name, profile.name, createdAt, file.length(), format.format(Date(createdAt)))
        }
        .sortedByDescending { it.createdAtEpochMs }
    MspProviderBackupListResult(true, if (backups.isEmpty()) "No backups yet." else "${backups.size} backups", backups)
}

/**
 * Puts the backup's entries in place of the provider's current ones. The active provider's state is
 * held by the running app, so restoring it requires the app to reload it.
 */
suspend fun restoreProviderBackup(
    context: Context,
    prefs: SharedPreferences,
    profile: ProviderProfile,
    entry: MspProviderBackupEntry,
    activeProviderId: String
): MspBackupRestoreResult = withContext(Dispatchers.IO) {
    val read = readProviderBackup(context, profile, entry.fileName)
    if (!read.success) return@withContext MspBackupRestoreResult(false, read.message, entry.fileName, skippedProviderCount = 1)
    val backup = parseBackup(read.rawBackup)
    val restored = snapshotProviderPreferences(prefs, profile.id).mapValues { MspPreferenceSnapshot(false) } + backup.preferences
    val editor = prefs.edit()
    restored.forEach { (stem, snapshot) -> editor.putSnapshot(stem + profile.id, snapshot) }
    editor.commit()
    MspBackupRestoreResult(true, "Restored ${backup.preferences.size} settings of ${profile.name}.", entry.fileName,
        matchedProviderCount = 1, restoredPreferenceCount = backup.preferences.size, requiresRestart = profile.id == activeProviderId)
}

// Also removing unused folders deletes every backup folder left empty.
suspend fun deleteProviderBackup(context: Context, profile: ProviderProfile, entry: MspProviderBackupEntry, removeUnusedFolders: Boolean): MspBackupFileActionResult =
    withContext(Dispatchers.IO) {
        if (!File(providerBackupDir(context, profile.id), entry.fileName).delete()) {
            return@withContext MspBackupFileActionResult(false, "Could not delete ${entry.fileName}.", entry.fileName)
        }
        val removed = if (removeUnusedFolders) backupRoot(context).listFiles { file -> file.isDirectory && file.list().isNullOrEmpty() }.orEmpty().count { it.delete() } else 0
        MspBackupFileActionResult(true, if (removeUnusedFolders) "Backup deleted, $removed unused folders removed." else "Backup deleted.", entry.fileName)
    }

// Copies a picked backup file to the backups of its provider: the saved one with its id, else its name.
suspend fun importProviderBackup(context: Context, prefs: SharedPreferences, uri: Uri): MspBackupWriteResult = withContext(Dispatchers.IO) {
    val fileName = uri.lastPathSegment.orEmpty()
    val read = readBackupText(fileName) { context.contentResolver.openInputStream(uri) }
    if (!read.success) return@withContext MspBackupWriteResult(false, read.message, fileName)
    val backup = parseBackup(read.rawBackup)
    val profiles = loadProviderProfiles(prefs)
    val profile = profiles.firstOrNull { it.id == backup.providerId } ?: profiles.firstOrNull { it.name == backup.providerName }
        ?: return@withContext MspBackupWriteResult(false, "No saved provider matches this backup (${backup.providerName}).", fileName)
    try {
        val file = File(providerBackupDir(context, profile.id).apply { mkdirs() }, "backup_${backup.createdAtEpochMs}.json")
        file.writeText(read.rawBackup)
        MspBackupWriteResult(true, "Backup imported for ${profile.name}.", file.name, file.absolutePath, 1, backup.preferences.size)
    } catch (error: Exception) {
        MspBackupWriteResult(false, "Import failed: ${error.message}", fileName)
    }
}
