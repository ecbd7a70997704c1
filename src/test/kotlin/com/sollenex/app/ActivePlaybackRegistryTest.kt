/*
 * Tests the shared ActivePlaybackRegistry. Registering a second owner runs the first owner's stop
 * callback, and stopOthers spares the owner passed to it. stopActive empties the registry even
 * when a callback throws, and unregister removes an owner without running its callback.
 */
package com.sollenex.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivePlaybackRegistryTest {
    private val stopped = mutableListOf<String>()

    /**
     * The registry is a single object shared by all tests, so any owner left over is stopped
     * before each test.
     */
    @Before
    fun clearRegistry() = ActivePlaybackRegistry.stopActive()

    @Test
    fun registeringStopsThePreviousOwnerAndStopOthersSparesTheCaller() {
        val first = Any()
        val second = Any()
        ActivePlaybackRegistry.register(first) { stopped += "first" }
        ActivePlaybackRegistry.register(second) { stopped += "second" }
        assertEquals(listOf("first"), stopped)

        ActivePlaybackRegistry.stopOthers(second)
        assertEquals(listOf("first"), stopped)
        assertTrue(ActivePlaybackRegistry.hasActive())

        ActivePlaybackRegistry.stopOthers(Any())
        assertEquals(listOf("first", "second"), stopped)
        assertFalse(ActivePlaybackRegistry.hasActive())
    }

    @Test
    fun stopActiveStopsEveryOwnerDespiteFailuresAndUnregisterRunsNothing() {
        val owner = Any()
        // The throwing callback checks that stopActive absorbs the failure and still clears the
        // registry.
        ActivePlaybackRegistry.register(owner) { throw IllegalStateException("player already released") }
        ActivePlaybackRegistry.stopActive()
        assertFalse(ActivePlaybackRegistry.hasActive())

        ActivePlaybackRegistry.register(owner) { stopped += "owner" }
        ActivePlaybackRegistry.unregister(owner)
        ActivePlaybackRegistry.stopActive()
        assertEquals(emptyList<String>(), stopped)
        assertFalse(ActivePlaybackRegistry.hasActive())
    }
}
