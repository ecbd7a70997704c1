package com.sollenex.app

/**
 * Passes the profile's portal URL, username and password in that order.
 */
suspend fun fetchProviderExpiry(profile: ProviderProfile): String {
    return fetchProviderExpiryDateDisplay(
        profile.portalUrl,
        profile.username,
        profile.password,
    )
}
