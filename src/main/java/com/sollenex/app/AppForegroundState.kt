/*
 * Process-wide foreground flag kept as Compose state, starting false, so readers recompose on
 * change.
 */
package com.sollenex.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object AppForegroundState {
    var isForeground by mutableStateOf(false)
}
