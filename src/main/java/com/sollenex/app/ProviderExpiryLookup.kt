/*
 * Looks up a provider account's expiry by calling the portal's player_api.php with the profile's
 * credentials, and turns the reply into display text. fetchProviderExpiry only unpacks a profile.
 * The request runs on Dispatchers.IO, and every failure comes back as a string, not a thrown
 * exception.
 */
package com.sollenex.app

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun fetchProviderExpiry(profile: ProviderProfile): String {
    return fetchProviderExpiryDateDisplay(
        profile.portalUrl,
        profile.username,
        profile.password,
    )
}

/**
 * The account's expiry from the provider's account info (player_api.php user_info exp_date, epoch
 * seconds) as a date; "Unlimited" when the provider gives none, "Unavailable" when it cannot be read.
 */
suspend fun fetchProviderExpiryDateDisplay(portalUrl: String, username: String, password: String): String =
    withContext(Dispatchers.IO) {
        if (portalUrl.isBlank()) return@withContext "Unavailable"
        try {
            // Trimming spaces and trailing slashes leaves exactly one slash before player_api.php.
            // URL-encoding stops characters such as & in the credentials from splitting the query.
            val url = "${portalUrl.trim().trimEnd('/')}/player_api.php?username=${URLEncoder.encode(username, "UTF-8")}" +
                "&password=${URLEncoder.encode(password, "UTF-8")}"
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            // The finally block disconnects even when the read fails, and the exception then
            // reaches the catch below.
            val text = try { connection.inputStream.bufferedReader().use { it.readText() } } finally { connection.disconnect() }
            val account = JSONObject(text).getJSONObject("user_info")
            // optInt gives 0 when auth is missing, so only an explicit 1 counts as signed in.
            if (account.optInt("auth") != 1) return@withContext "Unavailable"
            val seconds = account.optString("exp_date").toLongOrNull()
                ?: return@withContext "Unlimited"
            // exp_date is in seconds but Date takes milliseconds, so 1700000000 becomes
            // 1700000000000.
            SimpleDateFormat("dd MMM yyyy", Locale.UK).format(Date(seconds * 1000))
        } catch (error: Exception) {
            "Unavailable"
        }
    }
