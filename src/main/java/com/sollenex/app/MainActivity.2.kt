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
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import coil.Coil
import coil.ImageLoader
import coil.decode.SvgDecoder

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
            name = "activity_onCreate",
            component = "MainActivity",
            detail = "restored=${savedInstanceState != null}"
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
            name = "mobile_pip_enter",
            component = "MainActivity",
            detail = "entered=$entered mode=${MobilePipPlaybackState.contentMode}"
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
        AppForegroundState.setForeground(true)
        PlaybackDiagnostics.event("activity_onStart", "MainActivity")
    }

    override fun onResume() {
        super.onResume()
        AppForegroundState.setForeground(true)
        // Cleared on resume so a later stop that is not picture-in-picture still stops playback.
        mobilePipEntryRequested = false
        PlaybackDiagnostics.event("activity_onResume", "MainActivity")
    }

    override fun onUserLeaveHint() {
        PlaybackDiagnostics.event("activity_onUserLeaveHint", "MainActivity")
        // If picture-in-picture was already requested or starts now, playback keeps running and
        // the app counts as foreground.
        if (mobilePipEntryRequested || tryEnterMobilePictureInPicture()) {
            AppForegroundState.setForeground(true)
            super.onUserLeaveHint()
            return
        }
        AppForegroundState.setForeground(false)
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
            AppForegroundState.setForeground(true)
            super.onStop()
            return
        }
        AppForegroundState.setForeground(false)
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
            name = "mobile_pip_mode_changed",
            component = "MainActivity",
            detail = "active=$isInPictureInPictureMode"
        )
    }

    override fun onDestroy() {
        PlaybackDiagnostics.event(
            name = "activity_onDestroy",
            component = "MainActivity",
            detail = "changingConfig=$isChangingConfigurations"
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
