/*
 * Defines how callers drive billing: two callbacks receive status snapshots and purchase events,
 * while four methods start, stop, purchase and restore.
 */
package com.sollenex.app

import android.app.Activity

interface PlayBillingBridge {
    var listener: ((PlayBillingSnapshot) -> Unit)?
    var purchaseListener: ((PlayPurchaseEvent) -> Unit)?

    fun start()

    fun stop()

    fun launchLifetimePurchase(activity: Activity): Boolean

    fun restoreLifetimePurchases()
}
