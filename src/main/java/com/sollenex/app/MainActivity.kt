/*
 * Hosts the provider form and the single activity that shows the app. ProviderFormScreen keeps its
 * field values in Compose state, checks that the required fields are filled, builds a
 * ProviderProfile and hands it to the caller's suspend onSaveAndLoad, then shows whatever message
 * comes back. MainActivity sets up the Coil image loader, the immersive window and the content,
 * and routes key events through TvMediaKeyRouter. Its lifecycle callbacks share flags with
 * MobilePipPlaybackState and AppForegroundState. When the user leaves the app, it either moves
 * active playback into picture-in-picture on phones or stops it.
 */
package com.sollenex.app

import android.app.PictureInPictureParams
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.KeyEvent
import android.view.OrientationEventListener
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import coil.Coil
import coil.ImageLoader
import coil.decode.SvgDecoder
import kotlinx.coroutines.launch

// Caption labels used as content of FocusOrangeButton. Each label draws one fixed caption.

@Composable
private fun RowScope.EditLabel()                { Text("EDIT",                 fontSize = 11.sp) }

@Composable
private fun RowScope.XtreamCodesLabel()         { Text("XTREAM CODES",         fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.M3uPlaylistLabel()         { Text("M3U PLAYLIST",         fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.SaveAndLoadProviderLabel() { Text("SAVE & LOAD PROVIDER", fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1) }

@Composable
internal fun RowScope.PrivacyPolicyLabel()       { Text("PRIVACY POLICY",       fontSize = 9.sp,  maxLines = 1) }

@Composable
internal fun RowScope.TermsAndConditionsLabel()  { Text("TERMS & CONDITIONS",   fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.ExitAppLabel()             { Text("EXIT APP",             fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.XtreamCodesSmallLabel()         { Text("XTREAM CODES",         fontSize = 10.sp, maxLines = 1) }

@Composable
private fun RowScope.M3uPlaylistSmallLabel()         { Text("M3U PLAYLIST",         fontSize = 10.sp, maxLines = 1) }

@Composable
private fun RowScope.SaveAndLoadProviderSmallLabel() { Text("SAVE & LOAD PROVIDER", fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1) }

@Composable
internal fun RowScope.PrivacyPolicySmallLabel()       { Text("PRIVACY POLICY",       fontSize = 9.sp,  maxLines = 1) }

@Composable
internal fun RowScope.TermsAndConditionsSmallLabel()  { Text("TERMS & CONDITIONS",   fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.ExitAppSmallLabel()             { Text("EXIT APP",             fontSize = 10.sp) }

@Composable
internal fun RowScope.RefreshLicenceLabel()           { Text("REFRESH LICENCE",      fontSize = 10.sp) }

@Composable
internal fun RowScope.AppUpdateLabel()                { Text("APP UPDATE",           fontSize = 10.sp) }

@Composable
private fun RowScope.ExitAppTinyLabel()              { Text("EXIT APP",             fontSize = 10.sp) }

@Composable
internal fun RowScope.OpenInSilkLabel()               { Text("OPEN IN SILK",         fontSize = 11.sp) }

@Composable
private fun RowScope.CancelLabel()                   { Text("CANCEL",               fontSize = 11.sp) }

/**
 * Applied to every ProviderField, so focused and unfocused fields use the brand colours instead of
 * the theme defaults.
 */
private val providerFieldColors @Composable get() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = brandText,
    unfocusedTextColor = brandText,
    focusedBorderColor = brandPrimary,
    unfocusedBorderColor = brandMutedText,
    focusedLabelColor = brandSecondary,
    unfocusedLabelColor = brandMutedText,
    cursorColor = brandPrimary
)

/**
 * When secret is true, the value is masked on screen, but the full text still goes to
 * onValueChange.
 */
@Composable
private fun ProviderField(label: String, value: String, secret: Boolean = false, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        colors = providerFieldColors,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * The provider form: an Xtream Codes portal with its username and password, or an M3U playlist with
 * an optional XMLTV guide. SAVE & LOAD PROVIDER loads the playlist, and only a playlist that loads
 * is saved. On the account screen it is the editor card (keepEditorCardTopVisible given): it edits
 * [editing] when given, and CANCEL closes it.
 */
@Composable
fun ProviderFormScreen(
    onSaveAndLoad: suspend (ProviderProfile) -> String?,
    onBack: () -> Unit,
    editing: ProviderProfile? = null,
    keepEditorCardTopVisible: ((Int) -> Unit)? = null
) {
    // The form is embedded only when the caller passes keepEditorCardTopVisible, and that changes
    // the layout, the background and whether CANCEL is shown.
    val embedded = keepEditorCardTopVisible != null
    val scope = rememberCoroutineScope()
    val small = rememberCompactMobileLandscape() || rememberMobilePortrait()
    // A new profile starts on the Xtream Codes tab, and an edited profile starts on the M3U tab
    // only when its providerType is exactly "M3U".
    var m3u by remember { mutableStateOf(editing?.providerType == "M3U") }
    var name by remember { mutableStateOf(editing?.name.orEmpty()) }
    var portalUrl by remember { mutableStateOf(editing?.portalUrl.orEmpty()) }
    var username by remember { mutableStateOf(editing?.username.orEmpty()) }
    var password by remember { mutableStateOf(editing?.password.orEmpty()) }
    var m3uUrl by remember { mutableStateOf(editing?.m3uUrl.orEmpty()) }
    var xmlTvUrl by remember { mutableStateOf(editing?.xmlTvUrl.orEmpty()) }
    var loading by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }
    // Back is ignored while a load is running, so the form cannot be dismissed while onSaveAndLoad
    // is still pending.
    BackHandler(enabled = !loading, onBack = onBack)

    fun save() {
        // An M3U profile needs only a non-blank playlist URL. An Xtream profile needs all three of
        // portal URL, username and password, so a blank password alone blocks saving.
        val missing = if (m3u) m3uUrl.isBlank() else portalUrl.isBlank() || username.isBlank() || password.isBlank()
        if (missing) {
            message = if (m3u) "Enter the playlist URL." else "Enter the portal URL, username and password."
            return
        }
        // Editing keeps the original id so the saved profile takes the old one's place, and a new
        // profile gets a timestamp-based id. The fields of the unselected type are blanked, and
        // the password is stored as typed, not trimmed.
        val profile = ProviderProfile(
            id = editing?.id ?: "provider_${System.currentTimeMillis()}",
            name = name.trim().ifBlank { if (m3u) "M3U playlist" else "Xtream Codes" },
            portalUrl = if (m3u) "" else portalUrl.trim(),
            username = if (m3u) "" else username.trim(),
            password = if (m3u) "" else password,
            providerType = if (m3u) "M3U" else "XTREAM",
            m3uUrl = if (m3u) m3uUrl.trim() else "",
            xmlTvUrl = if (m3u) xmlTvUrl.trim() else ""
        )
        // Setting loading first disables the save and cancel buttons and the back handler until
        // the coroutine finishes.
        loading = true
        message = "Loading playlist..."
        scope.launch {
            // A null result clears the message, and any non-null string, for example a load error,
            // is shown under the buttons.
            message = onSaveAndLoad(profile) ?: ""
            loading = false
        }
    }

    // Embedded, the form only fills the width, with no background image and no scrolling of its
    // own. Standalone, it fills the screen over the branded background.
    Box(modifier = if (embedded) Modifier.fillMaxWidth() else Modifier.fillMaxSize()) {
        if (!embedded) BrandedBackgroundImage(scrimAlpha = 0.85f)
        Column(
            modifier = (if (embedded) Modifier.fillMaxWidth() else Modifier
                .align(Alignment.Center)
                .fillMaxWidth(if (small) 0.94f else 0.7f)
                .verticalScroll(rememberScrollState()))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(if (editing != null) "EDIT PROVIDER" else "ADD PROVIDER", color = brandSecondary, fontSize = 20.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The selected tab keeps the default button colours (colors = null) and the other
                // tab gets dark colours. Focus callbacks exist only when embedded and are empty
                // lambdas otherwise.
                FocusOrangeButton(
                    onClick = { m3u = false },
                    modifier = Modifier.weight(1f),
                    colors = if (m3u) darkButtonColors() else null,
                    onFocused = keepEditorCardTopVisible?.let { KeepEditorCardTopVisibleAction1(it) } ?: {},
                    isSelected = !m3u
                ) { if (small) XtreamCodesSmallLabel() else XtreamCodesLabel() }
                FocusOrangeButton(
                    onClick = { m3u = true },
                    modifier = Modifier.weight(1f),
                    colors = if (m3u) null else darkButtonColors(),
                    onFocused = keepEditorCardTopVisible?.let { KeepEditorCardTopVisibleAction2(it) } ?: {},
                    isSelected = m3u
                ) { if (small) M3uPlaylistSmallLabel() else M3uPlaylistLabel() }
            }
            ProviderField("Provider name", name) { name = it }
            if (m3u) {
                ProviderField("Playlist URL", m3uUrl) { m3uUrl = it }
                ProviderField("XMLTV URL (optional)", xmlTvUrl) { xmlTvUrl = it }
            } else {
                ProviderField("Portal URL", portalUrl) { portalUrl = it }
                ProviderField("Username", username) { username = it }
                ProviderField("Password", password, secret = true) { password = it }
            }
            FocusOrangeButton(
                onClick = ::save,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !loading,
                onFocused = keepEditorCardTopVisible?.let { KeepEditorCardTopVisibleFirst(it) } ?: {},
                isLoading = loading
            ) { if (small) SaveAndLoadProviderSmallLabel() else SaveAndLoadProviderLabel() }
            // Only the embedded form has a CANCEL button, and it calls the same onBack as the
            // system back handler.
            if (embedded) {
                FocusOrangeButton(onClick = onBack, colors = darkButtonColors(), enabled = !loading, onFocused = keepEditorCardTopVisible?.let { KeepEditorCardTopVisibleSecond(it) } ?: {}) { CancelLabel() }
            }
            if (message.isNotBlank()) {
                Text(message, color = brandText, fontSize = 13.sp, textAlign = TextAlign.Center)
            }
        }
    }
}

@Composable
fun App() = ComposableSingletonsMainActivityKt.themedAppLambda()

/**
 * Single activity whose lifecycle callbacks decide, through shared state, whether playback keeps
 * going in picture-in-picture or is stopped when the app leaves the foreground.
 */
class MainActivity : ComponentActivity() {
    // The sensor listener that releases the forced landscape lock. It is kept so it can be
    // disabled when replaced or on destroy.
    private var landscapeEntrySensor: OrientationEventListener? = null
    // True from the moment landscape is forced until the device is physically turned sideways or
    // no sensor is available.
    private var pendingLandscapeEntry = false
    // True once picture-in-picture has been entered or reported active. It lets onStop keep
    // playback running before isInPictureInPictureMode updates, and onResume clears it.
    private var mobilePipEntryRequested = false

    fun isFullscreenLandscapeRequested(): Boolean =
        pendingLandscapeEntry

    // Does nothing on TV, when the screen is not currently portrait, or when a request is already
    // pending, so repeated calls do not stack listeners.
    fun requestFullscreenLandscapeFromPortrait() {
        if (isTelevisionDevice(this)) return
        if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) return
        if (pendingLandscapeEntry) return
        pendingLandscapeEntry = true
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Any earlier listener is turned off before a new one replaces it in landscapeEntrySensor.
        landscapeEntrySensor?.disable()
        // Releases the forced landscape lock once the device is physically turned sideways.
        val detector = object : OrientationEventListener(
            this,
            SensorManager.SENSOR_DELAY_NORMAL
        ) {
            override fun onOrientationChanged(degrees: Int) {
                if (!pendingLandscapeEntry) return
                // Degrees near 90 or 270 mean the device is held sideways, with a tolerance of 25
                // either way. For example, 80 unlocks the orientation, while 10, 180 or -1 (device
                // flat) keep waiting.
                val isGravityLandscape = degrees in 65..115 || degrees in 245..295
                if (!isGravityLandscape) return

                pendingLandscapeEntry = false
                // Going back to UNSPECIFIED lets the sensor and the user's settings drive rotation
                // again, so turning back to portrait works normally after this point.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                disable()
                landscapeEntrySensor = null
            }
        }
        landscapeEntrySensor = detector
        // Without an orientation sensor, the lock is released immediately instead of staying in
        // landscape with nothing to undo it.
        if (detector.canDetectOrientation()) {
            detector.enable()
        } else {
            pendingLandscapeEntry = false
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            landscapeEntrySensor = null
        }
    }

    // Key events the router handles are consumed and never reach the default dispatch.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (TvMediaKeyRouter.handle(event)) return true
        return super.dispatchKeyEvent(event)
    }

    // Content draws edge to edge with the system bars hidden, and a swipe shows the bars only
    // briefly.
    private fun applyImmersiveMobileChrome() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the process-wide Coil loader with one that can also decode SVG images.
        Coil.setImageLoader(
            ImageLoader.Builder(this)
                .components {
                    add(SvgDecoder.Factory())
                }
                .build()
        )
        MspEpgAutomaticRetention.schedule(this)
        MspXmlTvMigration.schedule(this)
        // Resets the shared picture-in-picture state so values left by an earlier activity
        // instance are not carried into this one.
        mobilePipEntryRequested = false
        MobilePipPlaybackState.fullScreenPlaybackActive = false
        MobilePipPlaybackState.contentMode = ""
        MobilePipPlaybackState.pictureInPictureActive = false
        MobilePipPlaybackState.tvGuidePreviewUrl = ""
        // TVs are locked to landscape, and other devices follow the sensor unless
        // requestFullscreenLandscapeFromPortrait locks them.
        requestedOrientation = if (isTelevisionDevice(this)) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        PlaybackDiagnostics.event(
            event = "activity_onCreate",
            screen = "MainActivity",
            details = "restored=${savedInstanceState != null}"
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        applyImmersiveMobileChrome()
        setContent { App() }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The bars may have been shown while the window lacked focus, so they are hidden again
        // whenever focus returns.
        if (hasFocus) applyImmersiveMobileChrome()
    }

    // Used on every path where the app is backgrounded without picture-in-picture, and on destroy.
    private fun stopPlaybackForBackground() {
        ActivePlaybackRegistry.stopActive()
        TvMediaKeyRouter.clear()
    }

    // Requires API 26 or higher, a device that is not a TV, either full-screen playback or a TV
    // guide preview URL, and a registered active player.
    private fun canEnterMobilePictureInPicture(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !isTelevisionDevice(this) &&
            (MobilePipPlaybackState.fullScreenPlaybackActive ||
                MobilePipPlaybackState.tvGuidePreviewUrl.isNotBlank()) &&
            ActivePlaybackRegistry.hasActive()

    private fun tryEnterMobilePictureInPicture(): Boolean {
        if (!canEnterMobilePictureInPicture()) return false
        // The picture-in-picture window is always requested at 16:9, whatever the stream's own
        // size.
        val ratio = Rational(16, 9)
        val params = PictureInPictureParams.Builder()
            .setAspectRatio(ratio)
            .build()
        // A thrown exception is logged and counted as not entered, so callers fall back to
        // stopping playback.
        val entered = runCatching { enterPictureInPictureMode(params) }
            .onFailure { PlaybackDiagnostics.error("mobile_pip_enter_failed", it) }
            .getOrDefault(false)
        mobilePipEntryRequested = entered
        PlaybackDiagnostics.event(
            event = "mobile_pip_enter",
            screen = "MainActivity",
            details = "entered=$entered mode=${MobilePipPlaybackState.contentMode}"
        )
        return entered
    }

    // The preview URL and mode are set before the attempt because canEnterMobilePictureInPicture
    // reads tvGuidePreviewUrl. If the attempt fails, they are rolled back, but contentMode is kept
    // while full-screen playback is still active.
    fun enterTvGuidePreviewPictureInPicture(streamUrl: String): Boolean {
        if (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            isTelevisionDevice(this) ||
            streamUrl.isBlank()
        ) {
            return false
        }

        MobilePipPlaybackState.tvGuidePreviewUrl = streamUrl
        MobilePipPlaybackState.contentMode = "tvGuidePreview"
        val entered = tryEnterMobilePictureInPicture()
        if (!entered) {
            MobilePipPlaybackState.tvGuidePreviewUrl = ""
            if (!MobilePipPlaybackState.fullScreenPlaybackActive) {
                MobilePipPlaybackState.contentMode = ""
            }
        }
        return entered
    }

    // This counts as active even before the system reports the mode, as long as entry was
    // requested.
    private fun isMobilePictureInPictureActive(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            (isInPictureInPictureMode || mobilePipEntryRequested)

    override fun onStart() {
        super.onStart()
        AppForegroundState.isForeground = true
        PlaybackDiagnostics.event("activity_onStart", "MainActivity")
    }

    override fun onResume() {
        super.onResume()
        AppForegroundState.isForeground = true
        // Returning to the full window ends any picture-in-picture session that was requested
        // earlier.
        mobilePipEntryRequested = false
        PlaybackDiagnostics.event("activity_onResume", "MainActivity")
    }

    // When the user leaves with Home, the app stays marked as foreground if picture-in-picture was
    // already requested or can be entered now. Otherwise playback stops.
    override fun onUserLeaveHint() {
        PlaybackDiagnostics.event("activity_onUserLeaveHint", "MainActivity")
        if (mobilePipEntryRequested || tryEnterMobilePictureInPicture()) {
            AppForegroundState.isForeground = true
            super.onUserLeaveHint()
            return
        }
        AppForegroundState.isForeground = false
        stopPlaybackForBackground()
        super.onUserLeaveHint()
    }

    override fun onPause() {
        PlaybackDiagnostics.event("activity_onPause", "MainActivity")
        super.onPause()
    }

    // In picture-in-picture the activity is stopped but still visible, so playback and the
    // foreground flag are kept. Any other stop counts as going to the background.
    override fun onStop() {
        PlaybackDiagnostics.event("activity_onStop", "MainActivity")
        if (isMobilePictureInPictureActive()) {
            AppForegroundState.isForeground = true
            super.onStop()
            return
        }
        AppForegroundState.isForeground = false
        stopPlaybackForBackground()
        super.onStop()
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Keeps the local flag and the shared state in step with the mode the system actually
        // reports.
        mobilePipEntryRequested = isInPictureInPictureMode
        MobilePipPlaybackState.pictureInPictureActive = isInPictureInPictureMode
        // Closing a guide-preview picture-in-picture window clears the preview URL, and clears the
        // mode only when no full-screen playback still needs it.
        if (
            !isInPictureInPictureMode &&
            MobilePipPlaybackState.tvGuidePreviewUrl.isNotBlank()
        ) {
            MobilePipPlaybackState.tvGuidePreviewUrl = ""
            if (!MobilePipPlaybackState.fullScreenPlaybackActive) {
                MobilePipPlaybackState.contentMode = ""
            }
        }
        PlaybackDiagnostics.event(
            event = "mobile_pip_mode_changed",
            screen = "MainActivity",
            details = "active=$isInPictureInPictureMode"
        )
    }

    // Every destroy, including one during a configuration change, resets the shared
    // picture-in-picture state, releases the landscape listener and stops playback.
    override fun onDestroy() {
        PlaybackDiagnostics.event(
            event = "activity_onDestroy",
            screen = "MainActivity",
            details = "changingConfig=$isChangingConfigurations"
        )
        MobilePipPlaybackState.fullScreenPlaybackActive = false
        MobilePipPlaybackState.contentMode = ""
        MobilePipPlaybackState.pictureInPictureActive = false
        MobilePipPlaybackState.tvGuidePreviewUrl = ""
        mobilePipEntryRequested = false
        landscapeEntrySensor?.disable()
        landscapeEntrySensor = null
        pendingLandscapeEntry = false
        stopPlaybackForBackground()
        super.onDestroy()
    }
}
