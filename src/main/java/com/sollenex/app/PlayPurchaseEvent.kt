/*
 * Describes one purchase passed to purchaseListener; restored defaults to false.
 */
package com.sollenex.app

data class PlayPurchaseEvent(
    val productId: String,
    val purchaseToken: String,
    val purchaseState: String,
    val restored: Boolean = false
)
