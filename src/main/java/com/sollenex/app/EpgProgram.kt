/*
 * Holds one programme's title, its times as strings, and an optional archive start in epoch
 * seconds.
 */
package com.sollenex.app

data class EpgProgram(
    val title: String,
    val description: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val startDateTime: String = "",
    val endDateTime: String = "",
    val archiveStartEpochSeconds: Long? = null
)
