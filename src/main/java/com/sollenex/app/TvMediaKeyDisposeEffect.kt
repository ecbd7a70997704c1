/*
 * On dispose, removes this owner's entry from TvMediaKeyRouter.
 */
package com.sollenex.app

import androidx.compose.runtime.DisposableEffectResult

internal class TvMediaKeyDisposeEffect(
    private val owner: Any
) : DisposableEffectResult {
    override fun dispose() {
        TvMediaKeyRouter.remove(owner)
    }
}
