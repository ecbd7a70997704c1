/*
 * Reports a file action's success flag and message; fileName defaults to empty.
 */
package com.sollenex.app

data class MspBackupFileActionResult(
    val success: Boolean,
    val message: String,
    val fileName: String = ""
)
