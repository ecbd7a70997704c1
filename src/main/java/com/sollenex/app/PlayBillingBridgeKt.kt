/*
 * Builds the billing bridge, returning a new NoOpPlayBillingBridge on each call.
 */
package com.sollenex.app

import android.content.Context

fun createPlayBillingBridge(context: Context): PlayBillingBridge {
    return NoOpPlayBillingBridge()
}
