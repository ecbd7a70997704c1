/*
 * Factory that ignores the context and always returns a NoOpAppAnalyticsBridge.
 */
@file:JvmName("AppAnalyticsBridgeKt")

package com.sollenex.app

import android.content.Context

fun createAppAnalyticsBridge(context: Context): AppAnalyticsBridge = NoOpAppAnalyticsBridge()
