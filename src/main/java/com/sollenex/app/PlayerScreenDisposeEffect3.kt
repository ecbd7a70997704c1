/*
 * Removes the media-key owner from TvMediaKeyRouter when the Compose effect is disposed.
 */
package com.sollenex.app

import androidx.compose.runtime.DisposableEffectResult

internal class PlayerScreenDisposeEffect3(
    private val exoMediaKeyOwner: Any
) : DisposableEffectResult {
    override fun dispose() {
        TvMediaKeyRouter.remove(exoMediaKeyOwner)
    }
}
