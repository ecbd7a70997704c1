/*
 * Keeps provider profiles, the active provider id and a last-playlist-update time per provider in
 * SharedPreferences. Profiles are stored as one JSON array string; saving and deleting both read
 * the whole list, change it and write it back through profilesJson together with any change to the
 * active id in the same editor. The built-in demo profile is an ordinary M3U profile whose
 * playlist address points at an app asset.
 */
package com.sollenex.app

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

private const val PROVIDER_PROFILES_KEY = "provider_profiles_v1"
private const val ACTIVE_PROVIDER_KEY = "active_provider_id"
/**
 * Suffixed with the provider id, so each provider has its own update time.
 */
private const val PLAYLIST_UPDATED_PREFIX = "playlist_updated_ms_"
const val BUILT_IN_DEMO_PROVIDER_ID = "builtin_demo"

// The demo's playlist ships with the app as an asset and loads like any M3U provider.
val BUILT_IN_DEMO_PROVIDER = ProviderProfile(
    id = BUILT_IN_DEMO_PROVIDER_ID,
    name = "DEMO",
    portalUrl = "",
    username = "",
    password = "",
    providerType = "M3U",
    m3uUrl = "asset:demo/playlist.m3u"
)

fun ProviderProfile.isBuiltInDemoProvider(): Boolean = id == BUILT_IN_DEMO_PROVIDER_ID

fun loadProviderProfiles(prefs: SharedPreferences): List<ProviderProfile> {
    // A missing key reads as an empty list; an item without an "id" makes getString throw
    // JSONException.
    val array = JSONArray(prefs.getString(PROVIDER_PROFILES_KEY, null) ?: "[]")
    return (0 until array.length()).map { index ->
        val item = array.getJSONObject(index)
        ProviderProfile(
            id = item.getString("id"),
            name = item.optString("name"),
            portalUrl = item.optString("portalUrl"),
            username = item.optString("username"),
            password = item.optString("password"),
            providerType = item.optString("providerType", "XTREAM"),
            m3uUrl = item.optString("m3uUrl"),
            xmlTvUrl = item.optString("xmlTvUrl")
        )
    }
}

/**
 * Adds the profile, or replaces the saved one with the same id, and makes it the active provider.
 */
fun saveProviderProfile(prefs: SharedPreferences, profile: ProviderProfile) {
    // The replaced or new profile is always appended, so saving moves it to the end of the stored
    // order.
    val profiles = loadProviderProfiles(prefs).filter { it.id != profile.id } + profile
    // The list and the active id go in one edit; apply writes to disk in the background.
    prefs.edit()
        .putString(PROVIDER_PROFILES_KEY, profilesJson(profiles))
        .putString(ACTIVE_PROVIDER_KEY, profile.id)
        .apply()
}

private fun profilesJson(profiles: List<ProviderProfile>): String {
    val array = JSONArray()
    profiles.forEach { saved ->
        array.put(
            JSONObject()
                .put("id", saved.id)
                .put("name", saved.name)
                .put("portalUrl", saved.portalUrl)
                .put("username", saved.username)
                .put("password", saved.password)
                .put("providerType", saved.providerType)
                .put("m3uUrl", saved.m3uUrl)
                .put("xmlTvUrl", saved.xmlTvUrl)
        )
    }
    return array.toString()
}

fun activeProviderId(prefs: SharedPreferences): String? = prefs.getString(ACTIVE_PROVIDER_KEY, null)

/**
 * 0 when the provider's playlist has never been recorded as updated.
 */
fun lastPlaylistUpdateMs(prefs: SharedPreferences, providerId: String): Long =
    prefs.getLong(PLAYLIST_UPDATED_PREFIX + providerId, 0L)

fun setLastPlaylistUpdateMs(prefs: SharedPreferences, providerId: String, updatedMs: Long) {
    prefs.edit().putLong(PLAYLIST_UPDATED_PREFIX + providerId, updatedMs).apply()
}

fun setActiveProviderId(prefs: SharedPreferences, providerId: String) {
    prefs.edit().putString(ACTIVE_PROVIDER_KEY, providerId).apply()
}

/**
 * Removes the saved profile and its last-update time; when it was the active provider, the first
 * remaining profile becomes active (none when no profile is left).
 */
fun deleteProviderProfile(prefs: SharedPreferences, providerId: String) {
    val remaining = loadProviderProfiles(prefs).filter { it.id != providerId }
    // The provider's update time is removed in the same edit as its profile.
    val editor = prefs.edit().putString(PROVIDER_PROFILES_KEY, profilesJson(remaining)).remove(PLAYLIST_UPDATED_PREFIX + providerId)
    // Read before apply, so this compares against the active id as stored before the delete.
    if (activeProviderId(prefs) == providerId) {
        // The fallback is the first profile in stored order, which is the longest-unsaved one
        // since each save appends.
        remaining.firstOrNull()?.let { editor.putString(ACTIVE_PROVIDER_KEY, it.id) } ?: editor.remove(ACTIVE_PROVIDER_KEY)
    }
    editor.apply()
}
