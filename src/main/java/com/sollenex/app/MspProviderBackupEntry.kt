/*
 * Describes one provider backup file with its size and creation time.
 */
package com.sollenex.app

data class MspProviderBackupEntry(
    val fileName: String,
    val providerName: String,
    val createdAtEpochMs: Long,
    val sizeBytes: Long,
    val displayName: String = ""
)
