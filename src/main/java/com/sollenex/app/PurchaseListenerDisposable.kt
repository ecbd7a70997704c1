/*
 * Compose effect cleanup that only clears the bridge's purchaseListener, without calling stop().
 */
package com.sollenex.app

import androidx.compose.runtime.DisposableEffectResult

internal class PurchaseListenerDisposable(
    private val playBillingBridge: PlayBillingBridge
) : DisposableEffectResult {
    override fun dispose() {
        playBillingBridge.purchaseListener = null
    }
}
