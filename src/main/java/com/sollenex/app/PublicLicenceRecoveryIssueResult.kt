/*
 * Holds an issued recovery token together with a numeric entitlement id.
 */
package com.sollenex.app

data class PublicLicenceRecoveryIssueResult(
    val recoveryToken: String,
    val entitlementId: Long
)
