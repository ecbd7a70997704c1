/*
 * Result of listing provider backups: success flag, message, and entries that default to empty.
 */
package com.sollenex.app

data class MspProviderBackupListResult(
    val success: Boolean,
    val message: String,
    val backups: List<MspProviderBackupEntry> = emptyList()
)
