/*
 * Writes playback events and errors to the Android log under one tag, each as a single line of
 * space-separated key=value fields in a fixed order. Every field goes through sanitise before
 * logging. The error method also logs the class names of the throwable and its direct cause.
 * streamKey and objectKey turn a URL or an object into a short hex key. Nothing is logged when the
 * top-level switch is false.
 */
package com.sollenex.app

import android.util.Log

// Master switch for the MSP_PLAYBACK log; the messages are sanitised, so it stays on.
internal const val DIAGNOSTIC_PLAYBACK_LOGGING_ENABLED = true

internal object PlaybackDiagnostics {
    private const val TAG = "MSP_PLAYBACK"
    private const val REDACTED = "[REDACTED]"

    /**
     * Group 1 keeps the "?name=" or "&name=" prefix, so only the value is replaced; the value ends
     * at &, # or whitespace.
     */
    private val querySecretPattern = Regex(
        pattern = "(?i)([?&](?:username|user|password|pass|token|access_token|api_key|device_key|public_device_key)=)[^&#\\s]+"
    )
    /**
     * Keeps the JSON key, the colon and the opening quote, and replaces the value up to the next
     * quote.
     */
    private val jsonSecretPattern = Regex(
        pattern = "(?i)(\"(?:username|user|password|pass|token|access_token|api_key|device_key|public_device_key)\"\\s*:\\s*\")[^\"]*"
    )
    /**
     * Masks the two path segments after /live/, /movie/ or /series/, so "/live/a/b/123.ts" becomes
     * "/live/[REDACTED]/[REDACTED]/123.ts".
     */
    private val xtreamPathPattern = Regex(
        pattern = "(?i)/(live|movie|series)/[^/\\s]+/[^/\\s]+/"
    )
    /**
     * Replaces the text between "://" and the first "@", and keeps both.
     */
    private val uriUserInfoPattern = Regex(
        pattern = "(?i)([a-z][a-z0-9+.-]*://)[^/@\\s]+@"
    )

    /**
     * String.hashCode gives the same key for the same URL across calls; a null or blank URL gives
     * "none".
     */
    fun streamKey(streamUrl: String?): String =
        streamUrl?.takeIf(String::isNotBlank)?.hashCode()?.let(Integer::toHexString) ?: "none"

    /**
     * Uses the identity hash, so two distinct objects that are equal still get different keys;
     * null gives "none".
     */
    fun objectKey(value: Any?): String =
        value?.let { System.identityHashCode(it).let(Integer::toHexString) } ?: "none"

    // Flattens line breaks and masks credentials in query strings, JSON, Xtream paths and URI user info,
    // then caps the result at 160 characters.
    private fun sanitise(value: String?): String {
        if (value.isNullOrBlank()) return ""
        // Line breaks are replaced first, and the cut to 160 characters comes only after all
        // masking.
        return value
            .replace("\n", " ")
            .replace("\r", " ")
            .replace(querySecretPattern) { match -> match.groupValues[1] + REDACTED }
            .replace(jsonSecretPattern) { match -> match.groupValues[1] + REDACTED }
            .replace(xtreamPathPattern) { match -> "/${match.groupValues[1]}/$REDACTED/$REDACTED/" }
            .replace(uriUserInfoPattern) { match -> match.groupValues[1] + REDACTED + "@" }
            .take(160)
    }

    fun event(
        event: String,
        screen: String = "",
        playerType: String = "",
        playerId: String = "",
        streamType: String = "",
        streamId: String = "",
        details: String = ""
    ) {
        if (!DIAGNOSTIC_PLAYBACK_LOGGING_ENABLED) return
        Log.i(
            TAG,
            listOf(
                "event=${sanitise(event)}",
                "screen=${sanitise(screen)}",
                "playerType=${sanitise(playerType)}",
                "playerId=${sanitise(playerId)}",
                "streamType=${sanitise(streamType)}",
                "streamId=${sanitise(streamId)}",
                "details=${sanitise(details)}"
            ).joinToString(" ")
        )
    }

    fun error(
        event: String,
        throwable: Throwable?,
        screen: String = "",
        playerType: String = "",
        playerId: String = "",
        streamType: String = "",
        streamId: String = ""
    ) {
        if (!DIAGNOSTIC_PLAYBACK_LOGGING_ENABLED) return
        // Only simple class names are kept; a null throwable leaves errorType, causeType and
        // message empty.
        val errorType = throwable?.javaClass?.simpleName.orEmpty()
        val message = sanitise(throwable?.message)
        val cause = throwable?.cause?.javaClass?.simpleName.orEmpty()
        // Empty fields still print as "key=", so every line carries the same keys in the same
        // order.
        Log.e(
            TAG,
            listOf(
                "event=${sanitise(event)}",
                "screen=${sanitise(screen)}",
                "playerType=${sanitise(playerType)}",
                "playerId=${sanitise(playerId)}",
                "streamType=${sanitise(streamType)}",
                "streamId=${sanitise(streamId)}",
                "errorType=${sanitise(errorType)}",
                "causeType=${sanitise(cause)}",
                "message=$message"
            ).joinToString(" ")
        )
    }
}
