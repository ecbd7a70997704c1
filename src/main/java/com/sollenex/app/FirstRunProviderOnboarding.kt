/*
 * Sets up a first-run onboarding screen and keeps its state in SharedPreferences.
 * getOrCreateFirstRunProviderInstallClass labels the install once as new or legacy and stores that
 * label, so later calls return it unchanged. setFirstRunProviderOnboardingComplete records that
 * onboarding is done. FirstRunProviderOnboardingScreen holds no state of its own: each button only
 * calls its callback, and BACK calls onExitApp. On a television device the layout uses different
 * sizes, and the demo button gets focus shortly after the screen appears.
 */
package com.sollenex.app

import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

const val FIRST_RUN_PROVIDER_ONBOARDING_COMPLETE_KEY = "msp_first_run_provider_onboarding_complete_v1"

// Non-secret install-generation marker. Fresh installs have no SharedPreferences
// yet, while update installs normally already contain settings/provider data.
const val FIRST_RUN_PROVIDER_INSTALL_CLASS_KEY = "msp_first_run_provider_install_class_v1"
const val FIRST_RUN_PROVIDER_INSTALL_LEGACY = "legacy"
const val FIRST_RUN_PROVIDER_INSTALL_NEW = "new"

/**
 * The label depends on whether the preferences are empty, so this must run before any other value
 * is written. For example, on a fresh install prefs.all is empty, so "new" is stored, and every
 * later call returns "new". A blank stored value counts as missing. By then the key itself is
 * present, so prefs.all is not empty and the result becomes legacy.
 */
fun getOrCreateFirstRunProviderInstallClass(prefs: SharedPreferences): String {
    val existing = prefs.getString(FIRST_RUN_PROVIDER_INSTALL_CLASS_KEY, "").orEmpty()
    if (existing.isNotBlank()) return existing
    val classification = if (prefs.all.isEmpty()) {
        FIRST_RUN_PROVIDER_INSTALL_NEW
    } else {
        FIRST_RUN_PROVIDER_INSTALL_LEGACY
    }
    // commit writes synchronously, so the label is persisted before it is returned. Its boolean
    // result is not checked.
    prefs.edit().putString(FIRST_RUN_PROVIDER_INSTALL_CLASS_KEY, classification).commit()
    return classification
}

fun setFirstRunProviderOnboardingComplete(prefs: SharedPreferences) {
    // apply updates memory at once and writes to disk in the background.
    prefs.edit()
        .putBoolean(FIRST_RUN_PROVIDER_ONBOARDING_COMPLETE_KEY, true)
        .apply()
}

@Composable
fun FirstRunProviderOnboardingScreen(
    qrBusy: Boolean,
    onExploreDemo: () -> Unit,
    onAddProviderByQr: () -> Unit,
    onAddProviderManually: () -> Unit,
    onContinueWithoutProvider: () -> Unit,
    onExitApp: () -> Unit
) {
    // BACK exits the app instead of going back to an earlier screen.
    BackHandler(onBack = onExitApp)
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Keyed on context and uiMode, so the television check only runs again when one of those
    // changes, not on every recomposition.
    val androidTelevision = remember(context, configuration.uiMode) { isTelevisionDevice(context) }
    // A television is never treated as portrait, whatever orientation it reports.
    val portrait = !androidTelevision && configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    val primaryFocus = remember { FocusRequester() }

    // The short delay lets the demo button attach its focusRequester first. runCatching swallows
    // any exception from requestFocus, such as one thrown while the requester is not yet attached.
    LaunchedEffect(androidTelevision) {
        if (androidTelevision) {
            delay(160)
            runCatching { primaryFocus.requestFocus() }
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        BrandedBackgroundImage(
            scrimAlpha = 0.78f
        )

        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth(if (portrait) 0.92f else if (androidTelevision) 0.64f else 0.78f)
                .background(brandSurface.copy(alpha = 0.90f), RoundedCornerShape(22.dp))
                .border(2.dp, brandSecondary.copy(alpha = 0.98f), RoundedCornerShape(22.dp))
                .padding(
                    horizontal = if (portrait) 16.dp else 22.dp,
                    vertical = if (portrait) 14.dp else 18.dp
                )
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Logo size follows the same three-way choice as the panel: 72 in portrait, 90 on
            // television, 78 otherwise.
            BrandLogo(if (portrait) 72 else if (androidTelevision) 90 else 78, 0)
            Spacer(Modifier.height(4.dp))
            Text(
                text = "WELCOME TO MY STREAMS PLAYER",
                color = brandSecondary,
                fontSize = if (portrait) 20.sp else 23.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "See MY STREAMS PLAYER in action with built-in sample content, or connect your own provider.",
                color = brandText,
                fontSize = if (portrait) 13.sp else 14.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(3.dp))
            Text(
                text = "DEMO • SAMPLE CONTENT ONLY",
                color = brandSecondary,
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(if (portrait) 16.dp else 20.dp))

            // This is the only button tied to primaryFocus, so it is the one that receives the
            // initial television focus.
            FocusOrangeButton(
                onClick = onExploreDemo,
                colors = greenButtonColors(),
                modifier = Modifier.fillMaxWidth().height(if (portrait) 60.dp else if (androidTelevision) 56.dp else 52.dp).focusRequester(primaryFocus)
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("EXPLORE THE DEMO", fontSize = if (portrait) 13.sp else 14.sp, textAlign = TextAlign.Center)
                    Text("Sample TV, Movies, Series & Guide", fontSize = 9.sp, textAlign = TextAlign.Center)
                }
            }
            Spacer(Modifier.height(8.dp))

            FocusOrangeButton(
                onClick = onAddProviderByQr,
                modifier = Modifier.fillMaxWidth().height(if (portrait) 60.dp else if (androidTelevision) 56.dp else 52.dp)
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        if (qrBusy) "CREATING QR CODE..." else "ADD PROVIDER BY QR CODE",
                        fontSize = if (portrait) 13.sp else 14.sp,
                        textAlign = TextAlign.Center
                    )
                    // The hint under the QR button differs between television and other devices.
                    Text(if (androidTelevision) "Recommended - scan with your phone" else "QR code + setup-page option", fontSize = 9.sp, textAlign = TextAlign.Center)
                }
            }
            Spacer(Modifier.height(8.dp))

            FocusOrangeButton(
                onClick = onAddProviderManually,
                colors = darkButtonColors(),
                modifier = Modifier.fillMaxWidth().height(if (portrait) 60.dp else if (androidTelevision) 56.dp else 52.dp)
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("ADD PROVIDER MANUALLY", fontSize = if (portrait) 13.sp else 14.sp, textAlign = TextAlign.Center)
                    Text("Xtream Codes or M3U", fontSize = 9.sp, textAlign = TextAlign.Center)
                }
            }
            Spacer(Modifier.height(8.dp))

            FocusOrangeButton(
                onClick = onContinueWithoutProvider,
                colors = darkButtonColors(),
                modifier = Modifier.fillMaxWidth().height(if (portrait) 46.dp else 42.dp)
            ) {
                Text("CONTINUE WITHOUT A PROVIDER", textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(8.dp))
            Text(
                "Demo media is provided solely to demonstrate MY STREAMS PLAYER features.",
                color = brandMutedText,
                fontSize = 9.sp,
                textAlign = TextAlign.Center
            )
            Text(
                "No television service or third-party media subscription is included.",
                color = brandMutedText,
                fontSize = 9.sp,
                textAlign = TextAlign.Center
            )
            // This hint matches the BackHandler above, which calls onExitApp.
            Text("Press BACK to exit.", color = brandMutedText, fontSize = 9.sp, textAlign = TextAlign.Center)
        }
    }
}
