/*
 * Carries cached access and activation flags, trial days left and a status string.
 */
package com.sollenex.app

data class PublicCachedAccessState(
    val hasAccess: Boolean,
    val trialDaysRemaining: Long,
    val status: String,
    val activated: Boolean
)
