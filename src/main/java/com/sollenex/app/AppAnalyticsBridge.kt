/*
 * Contract for passing consent choices and named events to analytics, each call returning a
 * Boolean.
 */
package com.sollenex.app

interface AppAnalyticsBridge {
    fun applyConsent(analyticsGranted: Boolean, advertisingGranted: Boolean): Boolean

    fun logEvent(eventName: String): Boolean
}
