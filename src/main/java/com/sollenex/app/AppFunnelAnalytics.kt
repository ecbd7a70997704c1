/*
 * Lets exactly one caller claim the app-open event: claimAppOpen returns true only for the caller
 * that flips the flag from false, until releaseAppOpenClaim resets it.
 */
package com.sollenex.app

import java.util.concurrent.atomic.AtomicBoolean

object AppFunnelAnalytics {
    private val appOpenClaimed = AtomicBoolean(false)

    fun claimAppOpen(): Boolean = appOpenClaimed.compareAndSet(false, true)

    fun releaseAppOpenClaim() {
        appOpenClaimed.set(false)
    }
}
