/*
 * Wraps content in MaterialTheme with one fixed dark colour scheme built from the app's brand
 * colours, so composables under SOLLENEXTheme read their colours from that scheme.
 */
package com.sollenex.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.sollenex.app.brandCard
import com.sollenex.app.brandPrimary
import com.sollenex.app.brandSecondary
import com.sollenex.app.brandSurface
import com.sollenex.app.brandText

// The app is dark on every device, so the scheme is built from the brand colours alone.
private val SollenexColorScheme = darkColorScheme(
    primary = brandPrimary,
    onPrimary = Color.Black,
    secondary = brandSecondary,
    onSecondary = Color.Black,
    background = brandSurface,
    onBackground = brandText,
    surface = brandSurface,
    onSurface = brandText,
    surfaceVariant = brandCard,
    onSurfaceVariant = brandText
)

@Composable
fun SOLLENEXTheme(content: @Composable () -> Unit) {
    // No light or system-dependent scheme is picked here, so the same colours apply whatever the
    // device's settings.
    MaterialTheme(colorScheme = SollenexColorScheme, content = content)
}
