/*
 * Lists aspect modes, each with a persisted key and a display label, and maps stored keys back to
 * modes.
 */
package com.sollenex.app

enum class PlaybackAspectMode(
    val storageValue: String,
    val displayLabel: String
) {
    FullScreen(storageValue = "full_screen", displayLabel = "FULL SCREEN"),
    FitScreen(storageValue = "fit_screen", displayLabel = "FIT SCREEN"),
    Original(storageValue = "original", displayLabel = "ORIGINAL"),
    Ratio16By9(storageValue = "16_9", displayLabel = "16:9"),
    Ratio4By3(storageValue = "4_3", displayLabel = "4:3");

    companion object {
        fun fromStorage(value: String?): PlaybackAspectMode {
            // Exact match only: null or unknown keys, such as the label "16:9", fall back to
            // FitScreen.
            return entries.firstOrNull { it.storageValue == value } ?: FitScreen
        }
    }
}
