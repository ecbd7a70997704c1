/*
 * Clears the pending-delete id before handing the profile to onUseProvider, the same reset the
 * edit action performs.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

private class ProviderProfilesScreenUseAction(
    private val onUseProvider: Function1<ProviderProfile, Unit>,
    private val profile: ProviderProfile,
    private val pendingDeleteIdState: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        pendingDeleteIdState.value = ""
        onUseProvider(profile)
    }
}
