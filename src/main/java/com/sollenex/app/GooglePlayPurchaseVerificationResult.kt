/*
 * Carries a purchase check's outcome: text states, activation and pending-consumption flags, and a
 * message, all required.
 */
package com.sollenex.app

data class GooglePlayPurchaseVerificationResult(
    val status: String,
    val activated: Boolean,
    val purchaseState: String,
    val consumptionState: String,
    val consumptionPending: Boolean,
    val message: String
)
