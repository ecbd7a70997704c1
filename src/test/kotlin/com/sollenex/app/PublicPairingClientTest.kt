/*
 * Checks that createPublicPair rejects a base URL made only of spaces with a PublicApiException
 * saying no service address is set.
 */
package com.sollenex.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PublicPairingClientTest {
    @Test
    fun blankBaseUrlSaysNoServiceAddressIsSet() {
        val error = assertThrows(PublicApiException::class.java) { createPublicPair("  ") }
        assertEquals("QR setup is not available: no service address is set.", error.message)
    }
}
