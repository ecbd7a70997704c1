/*
 * Bundles a licence reply: status, activation, trial days left, trial expiry text and a message.
 */
package com.sollenex.app

data class PublicLicenceApiResult(
    val status: String,
    val activated: Boolean,
    val trialDaysRemaining: Long,
    val trialExpiresAt: String,
    val message: String
)
