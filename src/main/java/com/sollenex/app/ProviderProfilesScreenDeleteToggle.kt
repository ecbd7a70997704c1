package com.sollenex.app

import androidx.compose.runtime.MutableState

private class ProviderProfilesScreenDeleteToggle(
    private val profile: ProviderProfile,
    private val onDeleteProvider: Function1<ProviderProfile, Unit>,
    private val pendingDeleteIdState: MutableState<String?>
) : Function0<Unit> {
    // The first press arms the delete for this profile; a second press confirms it.
    override fun invoke() {
        // Only one profile is armed at a time; pressing another profile's delete re-arms that one.
        if (pendingDeleteIdState.value == profile.id) {
            pendingDeleteIdState.value = ""
            onDeleteProvider(profile)
        } else {
            pendingDeleteIdState.value = profile.id
        }
    }
}
