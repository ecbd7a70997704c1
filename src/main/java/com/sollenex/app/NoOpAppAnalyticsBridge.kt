/*
 * Analytics bridge that does nothing and returns false for every call.
 */
package com.sollenex.app

internal class NoOpAppAnalyticsBridge : AppAnalyticsBridge {
    override fun applyConsent(analyticsGranted: Boolean, advertisingGranted: Boolean): Boolean = false
    override fun logEvent(eventName: String): Boolean = false
}
