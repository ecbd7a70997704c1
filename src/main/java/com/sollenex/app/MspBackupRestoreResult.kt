/*
 * Reports a restore's success and message, provider and preference counts defaulting to zero, and
 * whether a restart is required.
 */
package com.sollenex.app

data class MspBackupRestoreResult(
    val success: Boolean,
    val message: String,
    val fileName: String = "",
    val matchedProviderCount: Int = 0,
    val skippedProviderCount: Int = 0,
    val restoredPreferenceCount: Int = 0,
    val requiresRestart: Boolean = false
)
