/*
 * Reports a read's success and message; fileName and rawBackup default to empty.
 */
package com.sollenex.app

data class MspBackupReadResult(
    val success: Boolean,
    val message: String,
    val fileName: String = "",
    val rawBackup: String = ""
)
