package com.sollenex.app

import android.content.SharedPreferences
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

/** SharedPreferences key (in SOLLENEX_PREFS) holding the base URL of the public pairing API. */
const val PUBLIC_API_BASE_URL_KEY = "public_api_base_url"

/** The stored base URL, trimmed and without a trailing slash; "" when unset. */
fun publicApiBaseUrl(prefs: SharedPreferences): String =
    prefs.getString(PUBLIC_API_BASE_URL_KEY, "").orEmpty().trim().trimEnd('/')

/** A pairing API failure; the message is meant to be shown to the user. */
class PublicApiException(message: String) : Exception(message)

/** Blocking: asks the public API to create a pairing. Throws PublicApiException. */
fun createPublicPair(baseUrl: String): PublicPairCreateResult {
    val json = publicApiRequest(baseUrl, "/v1/public/pair", JSONObject().put("client", "android").toString())
    return readPublicAnswer {
        PublicPairCreateResult(
            pairToken = json.getString("pairToken"),
            setupUrl = json.getString("setupUrl"),
            expiresInSeconds = json.getLong("expiresInSeconds")
        )
    }
}

/** Blocking: reads the status of the pairing [pairToken]. Throws PublicApiException. */
fun fetchPublicPairStatus(baseUrl: String, pairToken: String): PublicPairStatusResult {
    val json = publicApiRequest(baseUrl, "/v1/public/pair/" + URLEncoder.encode(pairToken, "UTF-8"), null)
    return readPublicAnswer {
        PublicPairStatusResult(
            status = json.getString("status"),
            submitted = json.optBoolean("submitted", false),
            expiresAt = json.optString("expiresAt", "")
        )
    }
}

internal inline fun <T> readPublicAnswer(service: String = "setup service", block: () -> T): T =
    try { block() } catch (e: JSONException) { throw PublicApiException("The $service's answer could not be read.") }

/**
 * POSTs [body] as JSON when given, else GETs; returns the 2xx answer as a JSON object. [feature]
 * and [service] name the caller in the messages (the licence calls share this request).
 */
internal fun publicApiRequest(baseUrl: String, path: String, body: String?, feature: String = "QR setup", service: String = "setup service"): JSONObject {
    val base = baseUrl.trim().trimEnd('/')
    if (base.isEmpty()) throw PublicApiException("$feature is not available: no service address is set.")
    val (code, text) = try {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Accept", "application/json")
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            code to (stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: "")
        } finally {
            connection.disconnect()
        }
    } catch (e: IOException) {
        throw PublicApiException("Could not reach the $service.")
    } catch (e: RuntimeException) { // bad URL, non-HTTP scheme
        throw PublicApiException("Could not reach the $service.")
    }
    if (code !in 200..299) {
        val error = runCatching { JSONObject(text).optString("error", "") }.getOrDefault("")
        throw PublicApiException(
            "The $service refused the request (HTTP $code)" + if (error.isNotBlank()) ": $error" else "."
        )
    }
    return readPublicAnswer(service) { JSONObject(text) }
}
