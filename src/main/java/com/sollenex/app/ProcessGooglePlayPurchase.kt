/*
 * Verifies a Google Play purchase with the public licence API and shows the outcome in Compose
 * state and a centred toast. On activation it logs a purchase event unless the purchase was
 * restored, then re-checks the device licence and applies that result through
 * applyPublicLicenceResult. Any exception puts the exception text, or a fallback, into the message
 * and shows a negative toast. The busy flag is set false on every exit path, whether verification
 * succeeds, fails or throws.
 */
package com.sollenex.app

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

internal suspend fun processGooglePlayPurchase(
    publicDeviceId: String,
    publicDeviceKey: String,
    event: PlayPurchaseEvent,
    appAnalyticsBridge: AppAnalyticsBridge,
    publicDeviceFingerprint: String,
    context: Context,
    publicLicenceMessage: MutableState<String>,
    prefs: SharedPreferences,
    publicLicenceStatus: MutableState<String>,
    publicLicenceActivated: MutableState<Boolean>,
    publicTrialDaysRemaining: MutableState<Long>,
    publicEffectiveLicenceAccess: MutableState<Boolean>,
    publicLicenceConfirmedActiveGeneration: MutableState<Long>,
    publicLicenceBusy: MutableState<Boolean>
) {
    var pendingToastMessage = ""
    var pendingToastTone = LicenceToastTone.NEUTRAL
    try {
        val result = verifyPublicGooglePlayPurchase(publicApiBaseUrl(prefs), publicDeviceId, publicDeviceKey, event.productId, event.purchaseToken)
        publicLicenceMessage.value = result.message
        pendingToastMessage = result.message
        // The tone is positive only when activated, and a result that is not activated still shows
        // its message in a neutral tone.
        pendingToastTone = if (result.activated) LicenceToastTone.POSITIVE else LicenceToastTone.NEUTRAL
        if (result.activated) {
            if (!event.restored) {
                appAnalyticsBridge.logEvent("purchase_completed")
            }
            // This fresh device check, not the purchase result, is what applyPublicLicenceResult
            // receives.
            val freshTrialState = checkPublicLicenceDevice(publicApiBaseUrl(prefs), publicDeviceId, publicDeviceKey, publicDeviceFingerprint)
            applyPublicLicenceResult(
                prefs = prefs,
                licenceStatus = publicLicenceStatus,
                licenceActivated = publicLicenceActivated,
                trialDaysRemaining = publicTrialDaysRemaining,
                effectiveLicenceAccess = publicEffectiveLicenceAccess,
                licenceMessage = publicLicenceMessage,
                licenceConfirmedActiveGeneration = publicLicenceConfirmedActiveGeneration,
                result = freshTrialState
            )
            // On activation this replaces the server message as toast text, and consumptionPending
            // only picks the wording.
            pendingToastMessage = if (result.consumptionPending) {
                "Licence activated. Google Play purchase finalisation is pending."
            } else {
                "Licence activated."
            }
        }
        // If checkPublicLicenceDevice throws, this toast is skipped and the catch block shows a
        // negative one instead.
        context.showCentredLicenceToast(pendingToastMessage, pendingToastTone)
    } catch (exception: Exception) {
        // This overwrites any message already set from a successful verification.
        publicLicenceMessage.value = exception.message ?: "Unable to verify Google Play purchase right now."
        pendingToastMessage = publicLicenceMessage.value
        pendingToastTone = LicenceToastTone.NEGATIVE
        context.showCentredLicenceToast(pendingToastMessage, pendingToastTone)
    } finally {
        publicLicenceBusy.value = false
    }
}
