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
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import coil.Coil
import coil.ImageLoader
import coil.decode.SvgDecoder

// Caption labels used as content of FocusOrangeButton. Each label draws one fixed caption.

@Composable
private fun RowScope.EditLabel()                { Text("EDIT",                 fontSize = 11.sp) }

/**
 * The RowScope receiver means these labels can only be called inside a Row's content, such as the
 * button's content slot. maxLines = 1 keeps the caption on one line, and longer text is clipped by
 * Text's default overflow instead of wrapping.
 */
@Composable
private fun RowScope.XtreamCodesLabel()         { Text("XTREAM CODES",         fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.M3uPlaylistLabel()         { Text("M3U PLAYLIST",         fontSize = 9.sp,  maxLines = 1) }

/**
 * The longest caption is also the only bold one, so it is the most likely to clip in a narrow
 * button.
 */
@Composable
private fun RowScope.SaveAndLoadProviderLabel() { Text("SAVE & LOAD PROVIDER", fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1) }

@Composable
private fun RowScope.PrivacyPolicyLabel()       { Text("PRIVACY POLICY",       fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.TermsAndConditionsLabel()  { Text("TERMS & CONDITIONS",   fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.ExitAppLabel()             { Text("EXIT APP",             fontSize = 9.sp,  maxLines = 1) }

/**
 * The Small set raises some captions from 9.sp to 10.sp. SAVE & LOAD PROVIDER keeps 10.sp, and
 * PRIVACY POLICY and TERMS & CONDITIONS keep 9.sp.
 */
@Composable
private fun RowScope.XtreamCodesSmallLabel()         { Text("XTREAM CODES",         fontSize = 10.sp, maxLines = 1) }

@Composable
private fun RowScope.M3uPlaylistSmallLabel()         { Text("M3U PLAYLIST",         fontSize = 10.sp, maxLines = 1) }

@Composable
private fun RowScope.SaveAndLoadProviderSmallLabel() { Text("SAVE & LOAD PROVIDER", fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1) }

@Composable
private fun RowScope.PrivacyPolicySmallLabel()       { Text("PRIVACY POLICY",       fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.TermsAndConditionsSmallLabel()  { Text("TERMS & CONDITIONS",   fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.ExitAppSmallLabel()             { Text("EXIT APP",             fontSize = 10.sp) }

@Composable
private fun RowScope.RefreshLicenceLabel()           { Text("REFRESH LICENCE",      fontSize = 10.sp) }

@Composable
private fun RowScope.AppUpdateLabel()                { Text("APP UPDATE",           fontSize = 10.sp) }

/**
 * Same text and size as ExitAppSmallLabel.
 */
@Composable
private fun RowScope.ExitAppTinyLabel()              { Text("EXIT APP",             fontSize = 10.sp) }

@Composable
private fun RowScope.OpenInSilkLabel()               { Text("OPEN IN SILK",         fontSize = 11.sp) }

@Composable
private fun RowScope.CancelLabel()                   { Text("CANCEL",               fontSize = 11.sp) }

@Composable
fun App() = ComposableSingletonsMainActivityKt.themedAppLambda()

class MainActivity : ComponentActivity() {
    private var landscapeEntrySensor: OrientationEventListener? = null
    private var pendingLandscapeEntry = false
    private var mobilePipEntryRequested = false

    fun isFullscreenLandscapeRequested(): Boolean =
        pendingLandscapeEntry

    fun requestFullscreenLandscapeFromPortrait() {
        if (isTelevisionDevice(this)) return
        if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) return
        // Guards against a second listener while a landscape entry is still pending.
        if (pendingLandscapeEntry) return
        pendingLandscapeEntry = true
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Stops any earlier listener before it is replaced, so only one can clear the lock.
        landscapeEntrySensor?.disable()
        // Releases the forced landscape lock once the device is physically turned sideways.
        val detector = object : OrientationEventListener(
            this,
            SensorManager.SENSOR_DELAY_NORMAL
        ) {
            override fun onOrientationChanged(degrees: Int) {
                if (!pendingLandscapeEntry) return
                // Accepts sensor angles within 25 degrees of 90 or 270, the two sideways poses;
                // near 0 or 180 the landscape lock stays.
                val isGravityLandscape = degrees in 65..115 || degrees in 245..295
                if (!isGravityLandscape) return

                pendingLandscapeEntry = false
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                disable()
                landscapeEntrySensor = null
            }
        }
        landscapeEntrySensor = detector
        // Without an orientation sensor nothing would ever release the lock, so it is released at
        // once.
        if (detector.canDetectOrientation()) {
            detector.enable()
        } else {
            pendingLandscapeEntry = false
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            landscapeEntrySensor = null
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Media keys the router handles never reach the default dispatch.
        if (TvMediaKeyRouter.handle(event)) return true
        return super.dispatchKeyEvent(event)
    }

    private fun applyImmersiveMobileChrome() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Coil.setImageLoader(
            ImageLoader.Builder(this)
                .components {
                    add(SvgDecoder.Factory())
                }
                .build()
        )
        MspEpgAutomaticRetention.schedule(this)
        MspXmlTvMigration.schedule(this)
        // The shared state object lives beyond this activity, so values left by an earlier
        // instance are reset.
        mobilePipEntryRequested = false
        MobilePipPlaybackState.fullScreenPlaybackActive = false
        MobilePipPlaybackState.contentMode = ""
        MobilePipPlaybackState.pictureInPictureActive = false
        MobilePipPlaybackState.tvGuidePreviewUrl = ""
        // Television devices always stay landscape; other devices follow the sensor.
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
        // Hides the bars again when focus returns, since a swipe shows them and they may still be
        // showing.
        if (hasFocus) applyImmersiveMobileChrome()
    }

    private fun stopPlaybackForBackground() {
        ActivePlaybackRegistry.stopActive()
        TvMediaKeyRouter.clear()
    }

    private fun canEnterMobilePictureInPicture(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !isTelevisionDevice(this) &&
            (MobilePipPlaybackState.fullScreenPlaybackActive ||
                MobilePipPlaybackState.tvGuidePreviewUrl.isNotBlank()) &&
            ActivePlaybackRegistry.hasActive()

    private fun tryEnterMobilePictureInPicture(): Boolean {
        if (!canEnterMobilePictureInPicture()) return false
        val ratio = Rational(16, 9)
        val params = PictureInPictureParams.Builder()
            .setAspectRatio(ratio)
            .build()
        // Any exception is logged and treated as not entered.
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

    fun enterTvGuidePreviewPictureInPicture(streamUrl: String): Boolean {
        if (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            isTelevisionDevice(this) ||
            streamUrl.isBlank()
        ) {
            return false
        }

        // Set before the attempt because canEnterMobilePictureInPicture needs a preview URL or
        // fullscreen playback; rolled back on failure.
        MobilePipPlaybackState.tvGuidePreviewUrl = streamUrl
        MobilePipPlaybackState.contentMode = "tvGuidePreview"
        val entered = tryEnterMobilePictureInPicture()
        if (!entered) {
            MobilePipPlaybackState.tvGuidePreviewUrl = ""
            // The mode stays if fullscreen playback still uses it.
            if (!MobilePipPlaybackState.fullScreenPlaybackActive) {
                MobilePipPlaybackState.contentMode = ""
            }
        }
        return entered
    }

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
        // Cleared on resume so a later stop that is not picture-in-picture still stops playback.
        mobilePipEntryRequested = false
        PlaybackDiagnostics.event("activity_onResume", "MainActivity")
    }

    override fun onUserLeaveHint() {
        PlaybackDiagnostics.event("activity_onUserLeaveHint", "MainActivity")
        // If picture-in-picture was already requested or starts now, playback keeps running and
        // the app counts as foreground.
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

    override fun onStop() {
        PlaybackDiagnostics.event("activity_onStop", "MainActivity")
        // The picture-in-picture window keeps playing after stop; the requested flag covers the
        // gap before isInPictureInPictureMode turns true.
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
        mobilePipEntryRequested = isInPictureInPictureMode
        MobilePipPlaybackState.pictureInPictureActive = isInPictureInPictureMode
        // Leaving picture-in-picture ends the guide preview; the mode is kept only while
        // fullscreen playback is active.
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

    override fun onDestroy() {
        PlaybackDiagnostics.event(
            event = "activity_onDestroy",
            screen = "MainActivity",
            details = "changingConfig=$isChangingConfigurations"
        )
        // Playback is stopped and shared state cleared even when the activity is only being
        // recreated.
        MobilePipPlaybackState.fullScreenPlaybackActive = false
        MobilePipPlaybackState.contentMode = ""
        MobilePipPlaybackState.pictureInPictureActive = false
        MobilePipPlaybackState.tvGuidePreviewUrl = ""
        mobilePipEntryRequested = false
        // Disables the sensor listener so it stops firing after destroy.
        val listener = landscapeEntrySensor
        listener?.disable()
        landscapeEntrySensor = null
        pendingLandscapeEntry = false
        stopPlaybackForBackground()
        super.onDestroy()
    }
}
