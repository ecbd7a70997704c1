/*
 * Reports a pairing status, whether a submission was made, and an expiry kept as a string.
 */
package com.sollenex.app

data class PublicPairStatusResult(
    val status: String,
    val submitted: Boolean,
    val expiresAt: String
)
