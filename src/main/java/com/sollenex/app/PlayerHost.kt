package com.sollenex.app

import android.content.SharedPreferences
import androidx.activity.compose.BackHandler
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The player that SolleNexApp's one play path opens for a PendingVodPlayback: the VLC player, the
 * Exo player when playerMode is PLAYER_MODE_EXO, the portrait player on a phone held upright.
 * Until the player issues join them it shows what would play.
 */
@Composable
fun PlayerHost(prefs: SharedPreferences, playback: PendingVodPlayback, onExit: () -> Unit) {
    BackHandler(onBack = onExit)
    Text(playback.title, color = brandText)
}
