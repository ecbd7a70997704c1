/*
 * A Compose effect cleanup that removes the stored owner from TvMediaKeyRouter when disposed.
 */
package com.sollenex.app

import androidx.compose.runtime.DisposableEffectResult

class MediaKeyOwnerDisposable(
    private val vlcMediaKeyOwner: Any
) : DisposableEffectResult {
    override fun dispose() {
        TvMediaKeyRouter.remove(vlcMediaKeyOwner)
    }
}
