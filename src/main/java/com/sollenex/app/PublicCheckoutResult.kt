/*
 * Pairs a checkout URL with an order reference, both kept as plain strings.
 */
package com.sollenex.app

data class PublicCheckoutResult(
    val checkoutUrl: String,
    val orderReference: String
)
