/*
 * Reports a write's success and message, plus file name, location, and provider and preference
 * counts, defaulting empty or zero.
 */
package com.sollenex.app

data class MspBackupWriteResult(
    val success: Boolean,
    val message: String,
    val fileName: String = "",
    val location: String = "",
    val providerCount: Int = 0,
    val preferenceCount: Int = 0
)
