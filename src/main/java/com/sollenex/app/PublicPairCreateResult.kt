/*
 * Holds a pairing token, a setup URL and an expiry given in seconds.
 */
package com.sollenex.app

data class PublicPairCreateResult(
    val pairToken: String,
    val setupUrl: String,
    val expiresInSeconds: Long
)
