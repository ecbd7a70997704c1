/*
 * Compose effect cleanup that clears the bridge's listener before calling stop() on the bridge.
 */
package com.sollenex.app

import androidx.compose.runtime.DisposableEffectResult

internal class BillingBridgeDisposable(
    private val playBillingBridge: PlayBillingBridge
) : DisposableEffectResult {
    override fun dispose() {
        playBillingBridge.listener = null
        playBillingBridge.stop()
    }
}
