/*
 * Tests the Manage Categories editor reached through Settings, where each group (TV, MOVIES or
 * SERIES) lists its categories and items with buttons on every row. Most tests click through the
 * UI and then read the stored result with the app's load functions, keyed by the active provider
 * id. Because many rows share one button label, button picks a row's control by its vertical
 * position on screen. The last test calls manageCategoriesScreenSaveItemMove directly, with plain
 * state holders and capturing callbacks, to check how a reordered page merges with the stored
 * order.
 */
package com.sollenex.app

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.sollenex.stubs.provider.ProviderStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class ManageCategoriesTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val stub = ProviderStubServer.start(0)

    @After
    fun stopStub() = stub.stop()

    private val prefs get() = composeRule.prefs()
    /**
     * Read again on each use, because the provider id only exists after openManageCategories has
     * added the stub provider.
     */
    private val providerId get() = activeProviderId(prefs).orEmpty()

    /**
     * The stub provider must be added first, since the editor lists that provider's categories and
     * items.
     */
    private fun openManageCategories(group: String) {
        composeRule.addStubProvider(stub)
        composeRule.onNodeWithText("SETTINGS & CUSTOMISATION").performClick()
        composeRule.onNodeWithText("MANAGE CATEGORIES").performClick()
        composeRule.onNodeWithText(group).performClick()
    }

    // The button labelled `label` on the line of the category or item `row`.
    private fun button(row: String, label: String): SemanticsNodeInteraction {
        // Scrolls the first scrollable container until the row is composed; a row that has not
        // been composed has no semantics node to find.
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(row))
        // The row's vertical centre is the key; for example a row centred at y 300 matches a
        // button spanning 280 to 320.
        val y = composeRule.onNode(hasText(row)).fetchSemanticsNode().boundsInRoot.center.y
        val buttons = composeRule.onAllNodes(hasText(label))
        // If no button lies on that line, indexOfFirst gives -1 and the lookup fails.
        return buttons[buttons.fetchSemanticsNodes().indexOfFirst { y in it.boundsInRoot.top..it.boundsInRoot.bottom }]
    }

    private fun click(row: String, label: String) = button(row, label).performClick()

    private fun tap(text: String) {
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
        composeRule.onNodeWithText(text).performClick()
    }

    @Test
    fun hidingAChannelAndShowingItAgainChangesTheHiddenItems() {
        openManageCategories("TV")
        composeRule.onNodeWithText("News").performClick()
        // The button reads SHOWN while the item is visible; clicking it stores id 101 as hidden,
        // and the button then reads HIDDEN.
        click("Stub News 24", "SHOWN")
        assertEquals(setOf("101"), loadHiddenItemIds(prefs, providerId, "TV"))
        click("Stub News 24", "HIDDEN")
        assertEquals(emptySet<String>(), loadHiddenItemIds(prefs, providerId, "TV"))
        composeRule.onNodeWithText("MAIN MENU").performClick()
        composeRule.waitForText("SETTINGS & CUSTOMISATION")
    }

    @Test
    fun movingAMovieToTheTopChangesTheSavedOrderMoviesShow() {
        openManageCategories("MOVIES")
        composeRule.onNodeWithText("Action").performClick()
        click("Quiet Thunder", "MOVE")
        tap("TOP")
        tap("SAVE")
        // orEmpty turns a missing Action entry into an empty order.
        val savedOrder = loadItemOrders(prefs, providerId, "MOVIES")["Action"].orEmpty()
        // The cached Action page, built with the saved order, must start with the moved movie
        // while the rest keep their order.
        val page = loadCachedMoviePageWithSavedOrder(composeRule.activity, providerId, "Action", "", emptySet(), savedOrder, 0, 10)
        assertEquals(listOf("Quiet Thunder", "The Paper Harbour", "Neon Driftwood"), page.items.map { it.name })
    }

    @Test
    fun aCustomCategoryKeepsItsTwoSeriesAndRefusesARepeatedName() {
        openManageCategories("SERIES")
        composeRule.onNode(hasSetTextAction()).performTextInput("Weekend")
        composeRule.onNodeWithText("CREATE").performClick()
        composeRule.onNodeWithText("Drama").performClick()
        listOf("Harbour Lights", "Copper Valley").forEach {
            // Each series joins the custom category through its CUSTOM button, and ADD then DONE
            // confirm the choice.
            click(it, "CUSTOM")
            composeRule.onNodeWithText("ADD").performClick()
            composeRule.onNodeWithText("DONE").performClick()
        }
        val custom = loadCustomCategories(prefs, providerId, "SERIES").single()
        assertEquals("Weekend", custom.name)
        val members = loadCustomMemberships(prefs, providerId, "SERIES")[custom.id].orEmpty()
        // Members are stored as series ids in the order they were added.
        assertEquals(listOf("301", "302"), members)
        val page = loadCachedSeriesCustomCategoryPage(composeRule.activity, providerId, members, "", 0, 10)
        assertEquals(listOf("Harbour Lights", "Copper Valley"), page.items.map { it.name })

        // The same name in lower case is refused, so only one custom category remains stored.
        composeRule.onNode(hasSetTextAction()).performTextInput("weekend")
        composeRule.onNodeWithText("CREATE").performClick()
        composeRule.onNodeWithText("A category named weekend already exists.").assertExists()
        assertEquals(1, loadCustomCategories(prefs, providerId, "SERIES").size)
    }

    @Test
    fun categoryOrderAndHiddenCategoriesSurviveARecreate() {
        openManageCategories("TV")
        // Kids is hidden, then moved up one place: the stored order News, Sports, Kids,
        // Uncategorised becomes News, Kids, Sports, Uncategorised.
        click("Kids", "SHOWN")
        click("Kids", "MOVE")
        composeRule.onNodeWithText("UP").performClick()
        composeRule.onNodeWithText("SAVE").performClick()
        // recreate rebuilds the activity, so the checks that follow read what was persisted rather
        // than screen state.
        composeRule.activityRule.scenario.recreate()
        composeRule.waitForText("Kids")
        button("Kids", "HIDDEN").assertExists()
        assertEquals(listOf("News", "Kids", "Sports", "Uncategorised"), loadCategoryOrder(prefs, providerId, "TV"))
        assertEquals(setOf("Kids"), loadHiddenCategories(prefs, providerId, "TV"))
    }

    // Saving a move of a loaded page keeps the members and saved ids that lie beyond it.
    @Test
    fun savingAMoveKeepsItemsBeyondTheLoadedPage() {
        // Filled by the save callbacks, so the test can see the order that would be stored.
        var membershipOrder: List<String>? = null
        var movieOrder: List<String>? = null
        fun save(group: String, category: String, page: List<String>, memberships: Map<String, List<String>>, movieOrders: Map<String, List<String>>) =
            manageCategoriesScreenSaveItemMove(
                mutableStateOf("b"), mutableStateOf(category), mutableStateOf(page.map { it to it }), movieOrders, emptyMap(), emptyMap(),
                listOf(CustomCategoryDefinition("c1", "Mine")), emptyList(), emptyList(), mutableStateOf(group),
                memberships, emptyMap(), emptyMap(), { _, _, order -> membershipOrder = order }, { _, order -> movieOrder = order },
                { _, _ -> }, { _, _ -> }, mutableStateOf(null)
            )
        // Members a, b, c with the loaded page b, a: the page's new order replaces its part and c,
        // beyond the page, is kept, giving b, a, c.
        save("MOVIES", "c1", listOf("b", "a"), mapOf("c1" to listOf("a", "b", "c")), emptyMap())
        assertEquals(listOf("b", "a", "c"), membershipOrder)
        // The same merge applies to a movie category's saved ids: a, b, z with the page b, a gives
        // b, a, z.
        save("MOVIES", "Action", listOf("b", "a"), emptyMap(), mapOf("Action" to listOf("a", "b", "z")))
        assertEquals(listOf("b", "a", "z"), movieOrder)
    }
}
