/*
 * Resets pendingDeleteIdState to an empty string before handing the profile to onEditProvider, so
 * the armed-delete state is cleared first.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

private class ProviderProfilesScreenEditAction(
    private val onEditProvider: Function1<ProviderProfile, Unit>,
    private val profile: ProviderProfile,
    private val pendingDeleteIdState: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        pendingDeleteIdState.value = ""
        onEditProvider(profile)
    }
}
