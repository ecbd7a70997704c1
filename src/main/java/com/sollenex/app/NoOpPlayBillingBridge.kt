/*
 * Implements the billing bridge with no store connection: purchase launch returns false, stop and
 * restore do nothing, and purchaseListener is never called.
 */
package com.sollenex.app

import android.app.Activity

internal class NoOpPlayBillingBridge(
    initialMessage: String = ""
) : PlayBillingBridge {
    override var listener: ((PlayBillingSnapshot) -> Unit)? = null
    override var purchaseListener: ((PlayPurchaseEvent) -> Unit)? = null

    private val snapshot = PlayBillingSnapshot(statusMessage = initialMessage)

    override fun start() {
        // Listener must be set before start, or this snapshot is never delivered.
        listener?.invoke(snapshot)
    }

    override fun stop() = Unit

    override fun launchLifetimePurchase(activity: Activity): Boolean = false

    override fun restoreLifetimePurchases() = Unit
}
