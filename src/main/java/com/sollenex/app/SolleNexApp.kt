package com.sollenex.app

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

// The one preferences file for settings, provider profiles, favourites, recents and category state.
const val SOLLENEX_PREFS = "sollenex_settings"

/**
 * The app root: holds the app state and shows the screen it calls for.
 */
@Composable
fun SolleNexApp() {
    val context = LocalContext.current
    val prefs = remember(context) { context.getSharedPreferences(SOLLENEX_PREFS, Context.MODE_PRIVATE) }
    // Classified before anything else writes the main prefs, so a fresh install counts as new.
    val showOnboarding = remember(prefs) {
        getOrCreateFirstRunProviderInstallClass(prefs) == FIRST_RUN_PROVIDER_INSTALL_NEW &&
            !prefs.getBoolean(FIRST_RUN_PROVIDER_ONBOARDING_COMPLETE_KEY, false)
    }
    Box(modifier = Modifier.fillMaxSize().background(brandSurface)) {
        if (showOnboarding) {
            FirstRunProviderOnboardingScreen(
                qrBusy = false,
                onExploreDemo = {},
                onAddProviderByQr = {},
                onAddProviderManually = {},
                onContinueWithoutProvider = {},
                onExitApp = { (context as? Activity)?.finish() }
            )
        }
    }
}
