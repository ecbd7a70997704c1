/*
 * Hosts the video and subtitle surfaces that a libVLC MediaPlayer renders into for a small
 * portrait player, and keeps both sized to the video's aspect ratio. attachTo binds the surfaces
 * to the player's video output and registers this host as its layout listener. libVLC then reports
 * the native frame size through onNewVideoLayout, which caches it and lays the surfaces out. Later
 * view resizes and refreshWindowSize reuse that cached layout, so the fit stays right without a
 * new report. Both surfaces always get identical size and offset, so subtitles line up with the
 * picture.
 */
package com.sollenex.app

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.SurfaceView
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IVLCVout

class PortraitVlcMiniPlayerHost(context: Context) : FrameLayout(context), IVLCVout.OnNewVideoLayoutListener {
    private val videoSurface = SurfaceView(context)
    private val subtitlesSurface = SurfaceView(context)
    private var boundVout: IVLCVout? = null
    /**
     * Last layout reported by libVLC; kept so a resize can re-fit the surfaces before any new
     * report arrives.
     */
    private var lastNativeLayout: NativeLayout? = null

    init {
        setBackgroundColor(Color.BLACK)
        clipChildren = true
        clipToPadding = true
        videoSurface.isFocusable = false
        videoSurface.isFocusableInTouchMode = false
        subtitlesSurface.isFocusable = false
        subtitlesSurface.isFocusableInTouchMode = false
        // Subtitles draw above the video surface on a transparent format, so the video shows
        // through wherever no subtitle text is drawn.
        subtitlesSurface.setZOrderMediaOverlay(true)
        subtitlesSurface.holder.setFormat(PixelFormat.TRANSPARENT)
        addView(videoSurface, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(subtitlesSurface, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    fun attachTo(player: MediaPlayer) {
        val vout = player.vlcVout
        // Rebinds only when this host is not yet bound to this vout or its views were detached.
        // Any views still attached are detached first, and failures there are ignored.
        if (boundVout !== vout || !vout.areViewsAttached()) {
            runCatching { if (vout.areViewsAttached()) vout.detachViews() }
            vout.setVideoView(videoSurface)
            vout.setSubtitlesView(subtitlesSurface)
            vout.attachViews(this)
            boundVout = vout
        }
        // The window size is pushed on every call, even when no rebinding happened.
        refreshWindowSize()
    }

    fun refreshWindowSize() {
        val w = width
        val h = height
        // Before the first layout pass both are 0; onSizeChanged pushes the size once it becomes
        // real.
        if (w > 0 && h > 0) {
            boundVout?.setWindowSize(w, h)
            lastNativeLayout?.let { applyNativeLayout(it) }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w <= 0 || h <= 0) return
        boundVout?.setWindowSize(w, h)
        lastNativeLayout?.let { applyNativeLayout(it) }
    }

    override fun onNewVideoLayout(
        vlcVout: IVLCVout,
        width: Int,
        height: Int,
        visibleWidth: Int,
        visibleHeight: Int,
        sarNum: Int,
        sarDen: Int,
    ) {
        lastNativeLayout = NativeLayout(width, height, visibleWidth, visibleHeight, sarNum, sarDen)
        applyNativeLayout(lastNativeLayout!!)
    }

    private fun applyNativeLayout(native: NativeLayout) {
        val overlayW = width
        val overlayH = height
        if (overlayW <= 0 || overlayH <= 0) return
        // An unknown native size makes both surfaces fill the whole view.
        if (native.width <= 0 || native.height <= 0) {
            applyChildLayout(overlayW, overlayH, 0, 0)
            return
        }
        // Native size close to the view size: use the reported visible size, centred, instead of fitting by aspect ratio.
        val toleranceX = max(8, overlayW / 10)
        val toleranceY = max(8, overlayH / 10)
        if (abs(native.width - overlayW) <= toleranceX && abs(native.height - overlayH) <= toleranceY) {
            val visibleW = if (native.visibleWidth > 0) native.visibleWidth.coerceAtMost(overlayW) else overlayW
            val visibleH = if (native.visibleHeight > 0) native.visibleHeight.coerceAtMost(overlayH) else overlayH
            val maxLeft = max(0, overlayW - visibleW)
            val maxTop = max(0, overlayH - visibleH)
            applyChildLayout(visibleW, visibleH, maxLeft / 2, maxTop / 2)
            return
        }

        // The visible size is preferred over the full frame size whenever it is reported.
        val sourceW = if (native.visibleWidth > 0) native.visibleWidth else native.width
        val sourceH = if (native.visibleHeight > 0) native.visibleHeight else native.height
        if (sourceW <= 0 || sourceH <= 0) {
            applyChildLayout(overlayW, overlayH, 0, 0)
            return
        }

        // A missing or zero sample aspect ratio is treated as square pixels.
        val sar = if (native.sarNum > 0 && native.sarDen > 0) {
            native.sarNum.toDouble() / native.sarDen.toDouble()
        } else {
            1.0
        }
        // The floor keeps the divisor used in the letterbox branch away from zero.
        val displayAspect = (sourceW * sar / sourceH).coerceAtLeast(0.01)
        val viewAspect = overlayW.toDouble() / overlayH.toDouble()
        val targetW: Int
        val targetH: Int
        // Wider view: height fills and width shrinks. Example: 400x225 view, 1920x800 source,
        // aspect 2.4, so the other branch runs: width 400, height round(400/2.4)=167, top offset
        // (225-167)/2=29.
        if (viewAspect >= displayAspect) {
            targetH = overlayH
            targetW = (overlayH * displayAspect).roundToInt().coerceIn(1, overlayW)
        } else {
            targetW = overlayW
            targetH = (overlayW / displayAspect).roundToInt().coerceIn(1, overlayH)
        }
        applyChildLayout(targetW, targetH, (overlayW - targetW) / 2, (overlayH - targetH) / 2)
    }

    private fun applyChildLayout(targetW: Int, targetH: Int, left: Int, top: Int) {
        // Both surfaces take the same params so the subtitles cover exactly the video frame.
        videoSurface.layoutParams = newLayoutParams(targetW, targetH, left, top)
        subtitlesSurface.layoutParams = newLayoutParams(targetW, targetH, left, top)
        videoSurface.invalidate()
        subtitlesSurface.invalidate()
    }

    private fun newLayoutParams(targetW: Int, targetH: Int, left: Int, top: Int): LayoutParams =
        LayoutParams(targetW, targetH).apply {
            // Centring is done by the caller through the margins, so the gravity pins the surface
            // to the top-left.
            gravity = Gravity.TOP or Gravity.START
            leftMargin = left
            topMargin = top
        }

    /**
     * Raw values from the onNewVideoLayout callback, kept as they were reported.
     */
    private data class NativeLayout(
        val width: Int,
        val height: Int,
        val visibleWidth: Int,
        val visibleHeight: Int,
        val sarNum: Int,
        val sarDen: Int,
    )
}
