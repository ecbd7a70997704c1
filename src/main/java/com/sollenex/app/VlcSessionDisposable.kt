/*
 * A Compose effect cleanup that passes all the captured session state to closeVlcSessionCompletely
 * when disposed. The lock object and the AtomicBoolean come in through the constructor rather than
 * being created here. Anything else holding the same instances therefore shares that closing
 * state.
 */
package com.sollenex.app

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.atomic.AtomicBoolean
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

class VlcSessionDisposable(
    private val vlcCloseLock: Any,
    private val vlcResourcesClosed: AtomicBoolean,
    private val vlcPlayerId: String,
    private val contentTypeLabel: String,
    private val vlcStreamId: String,
    private val vlcPlayer: MediaPlayer,
    private val libVlc: LibVLC
) : DisposableEffectResult {
    override fun dispose() {
        // There is no try/catch around this call, so any exception it throws propagates out of
        // dispose.
        closeVlcSessionCompletely(
            vlcCloseLock = vlcCloseLock,
            vlcResourcesClosed = vlcResourcesClosed,
            vlcPlayerId = vlcPlayerId,
            contentTypeLabel = contentTypeLabel,
            vlcStreamId = vlcStreamId,
            vlcPlayer = vlcPlayer,
            libVlc = libVlc
        )
    }
}
