/*
 * Builds the category-management screen for one provider, plus top-level helpers that act on the
 * same state holders. The screen reads all category data from a bridge object that is not Compose
 * state. Every write through the bridge is therefore followed by bumping a revision counter, which
 * makes the screen read its lists again. The screen creates the MutableState holders (expanded
 * category, loaded items, item being moved, order snapshot, membership-dialog item) and passes
 * them to the item renderer; the helpers below mutate those same holders. An item move starts with
 * begin and ends with either cancel, which restores the snapshot, or save, which persists the
 * order and clears the move state.
 */
package com.sollenex.app

import android.content.SharedPreferences
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The three groups offered by the selector row; the screen starts on "TV".
 */
private val CATEGORY_GROUPS = listOf("TV", "MOVIES", "SERIES")

/**
 * Manage categories: for the chosen group (TV / MOVIES / SERIES) its categories in order, each
 * shown or hidden, moved, or expanded to its items (hide and show, move, custom membership);
 * custom categories are created, renamed and deleted here. Every change goes through
 * ManageCategoriesRouteBridge into the provider's category state (ManageCategoriesStore.kt).
 */
@Composable
fun ManageCategoriesScreen(prefs: SharedPreferences, providerId: String, onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val compactMobile = rememberMobilePortrait()
    // The bridge is created again only when providerId changes, so switching provider starts from
    // that provider's stored state.
    val bridge = remember(providerId) { manageCategoriesRouteBridge(context, prefs, providerId) }
    // The bridge is no Compose state: each change bumps this, and the screen reads it.
    var revision by remember { mutableIntStateOf(0) }
    val selectedCategoryGroup = remember { mutableStateOf("TV") }
    // True while the group selector is the active part of the screen. Opening a category sets it
    // to false, and closing that category or moving up out of the lists sets it back to true.
    val allCategoriesActive = remember { mutableStateOf(true) }
    val selectorFocusRequester = remember { FocusRequester() }
    val expandedCategory = remember { mutableStateOf<String?>(null) }
    // The loaded items of the expanded category, as pairs whose first element is the item id; the
    // save helper builds its id order from these first elements.
    val expandedItems = remember { mutableStateOf(listOf<Pair<String, String>>()) }
    var expandedHasMore by remember { mutableStateOf(false) }
    val movingItemId = remember { mutableStateOf<String?>(null) }
    val movingCategory = remember { mutableStateOf<String?>(null) }
    // A copy of the item list taken when an item move begins, so that cancel can put it back; it
    // is null when no move is in progress.
    val moveItemOriginalOrder = remember { mutableStateOf<List<Pair<String, String>>?>(null) }
    // When this is non-null, the membership dialog at the end of the screen is shown for this pair
    // of (item id, title).
    val customMembershipItem = remember { mutableStateOf<Pair<String, String>?>(null) }
    // The category being reordered and the order as it stands until SAVE.
    var movingCategoryKey by remember { mutableStateOf<String?>(null) }
    var categoryOrderDraft by remember { mutableStateOf(listOf<String>()) }
    var customName by remember { mutableStateOf("") }
    var customMessage by remember { mutableStateOf<String?>(null) }

    val group = selectedCategoryGroup.value
    // Read with the revision, so that every change recomposes the screen from the bridge.
    val custom = remember(group, revision) { bridge.customDefinitionsForGroup(group) }
    val memberships = bridge.customMembershipsForGroup(group)
    // Provider categories come first, followed by the ids of the group's custom categories.
    val allKeys = bridge.providerCategoriesForGroup(group) + custom.map { it.id }
    val savedOrder = bridge.currentCategoryOrderForGroup(group)
    // Outside a move, saved keys that still exist keep their saved order, and keys that have never
    // been saved are appended after them. For example, saved [b, x, a] with keys [a, b, c] shows
    // [b, a, c], because x no longer exists. During a move the draft is shown instead, so the row
    // indexes match the draft.
    val categories = if (movingCategoryKey != null) categoryOrderDraft else savedOrder.filter { it in allKeys } + allKeys.filterNot { it in savedOrder }
    val hiddenCategories = when (group) {
        "MOVIES" -> bridge.hiddenMovieCategories
        "SERIES" -> bridge.hiddenSeriesCategories
        else -> bridge.hiddenTvCategories
    }
    val hiddenItems = when (group) {
        "MOVIES" -> bridge.hiddenMovieIds
        "SERIES" -> bridge.hiddenSeriesIds
        else -> bridge.hiddenChannelIds
    }
    // A custom category shows its stored name; any other key is shown as it is.
    val nameOf = { key: String -> custom.firstOrNull { it.id == key }?.name ?: key }
    // An offset of 0 replaces the loaded list, and any other offset appends to it. The page's
    // second value says whether the MORE button should appear. Custom categories pass their
    // definition and member ids to the loader.
    val loadPage = { category: String, offset: Int ->
        val definition = custom.firstOrNull { it.id == category }
        val ids = memberships[category].orEmpty()
        val page = when (group) {
            "MOVIES" -> loadExpandedMoviePage(definition, context, providerId, ids, offset, category, bridge.favouriteMovieIds, bridge.movieItemOrders)
            "SERIES" -> loadExpandedSeriesPage(definition, context, providerId, ids, offset, category, bridge.favouriteSeriesIds, bridge.seriesItemOrders)
            else -> loadExpandedChannelPage(definition, bridge.channels, ids, offset, category)
        }
        expandedItems.value = (if (offset == 0) emptyList() else expandedItems.value) + page.first
        expandedHasMore = page.second
    }
    // Showing an item removes its id from the hidden set, and hiding adds it. For example, hidden
    // {a} with id b and visible false gives {a, b}.
    val setHidden = { hidden: Set<String>, id: String, visible: Boolean -> if (visible) hidden - id else hidden + id }
    // The item is always removed first and then appended only if it is included, so a category
    // never lists an item twice. Re-including an existing member moves it to the end: members [x,
    // y] with x included become [y, x].
    val onMembershipChanged: (String, String, String, Boolean) -> Unit = { categoryGroup, categoryId, itemId, included ->
        val current = bridge.customMembershipsForGroup(categoryGroup)
        val members = current[categoryId].orEmpty() - itemId
        bridge.saveCustomMembershipsForGroup(categoryGroup, current + (categoryId to if (included) members + itemId else members))
        revision++
    }
    val renderer = ManageCategoriesItemRenderer(
        expandedItems.value, hiddenItems, compactMobile, movingItemId, expandedItems, brandCard,
        bridge.customMovieCategories, bridge.customSeriesCategories, bridge.customTvCategories,
        bridge.customMovieMemberships, bridge.customSeriesMemberships, bridge.customTvMemberships,
        bridge.movieItemOrders, bridge.seriesItemOrders, bridge.tvItemOrders,
        onCustomCategoryMembershipOrderChanged = { id, categoryGroup, order ->
            bridge.saveCustomMembershipsForGroup(categoryGroup, bridge.customMembershipsForGroup(categoryGroup) + (id to order)); revision++
        },
        onMovieItemOrderChanged = { category, order -> bridge.movieItemOrders += category to order; revision++ },
        onSeriesItemOrderChanged = { category, order -> bridge.seriesItemOrders += category to order; revision++ },
        onTvItemOrderChanged = { category, order -> bridge.tvItemOrders += category to order; revision++ },
        editorSaveColor = activeProviderGreen,
        editorDisabledColor = brandDarkButton.copy(alpha = 0.45f),
        editorCancelColor = brandDarkButton,
        expandedCategoryState = expandedCategory,
        selectedCategoryGroupState = selectedCategoryGroup,
        moveItemOriginalOrderState = moveItemOriginalOrder,
        keepPlaylistEditorCardTopVisible = {},
        editorMoveColor = brandPrimary,
        editorShownColor = activeProviderGreen,
        editorHiddenColor = brandDarkButton,
        onMovieVisibilityChanged = { id, visible -> bridge.hiddenMovieIds = setHidden(bridge.hiddenMovieIds, id, visible); revision++ },
        onSeriesVisibilityChanged = { id, visible -> bridge.hiddenSeriesIds = setHidden(bridge.hiddenSeriesIds, id, visible); revision++ },
        onChannelVisibilityChanged = { id, visible -> bridge.hiddenChannelIds = setHidden(bridge.hiddenChannelIds, id, visible); revision++ },
        customMembershipItemState = customMembershipItem,
        movingCategoryState = movingCategory,
    )
    // The error message, or null on success, replaces the previous message. Definitions are saved
    // and the name field is cleared only on success. The revision is bumped in both cases, so the
    // message is displayed.
    val saveCustom = { result: CustomCategoryMutationResult ->
        customMessage = result.errorMessage
        if (result.errorMessage == null) {
            bridge.saveCustomDefinitionsForGroup(group, result.categories)
            customName = ""
        }
        revision++
    }
    // False while either an item move or a category move is in progress; most buttons are disabled
    // until that move is saved or cancelled.
    val idle = movingItemId.value == null && movingCategoryKey == null

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(if (compactMobile) 10.dp else 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FocusOrangeButton(onClick = onBack, colors = darkButtonColors(), content = ComposableSingletonsMainActivityKt.mainMenuLabel1)
                Text("MANAGE CATEGORIES", color = brandSecondary, fontSize = if (compactMobile) 16.sp else 20.sp)
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Choosing a group closes any expanded category, drops its loaded items and ends
                // both kinds of move without saving. Only the button of the current group carries
                // the focus requester that returns focus to the selector.
                CATEGORY_GROUPS.forEach { choice ->
                    FocusOrangeButton(
                        onClick = {
                            selectedCategoryGroup.value = choice
                            expandedCategory.value = null
                            expandedItems.value = emptyList()
                            movingItemId.value = null
                            movingCategoryKey = null
                            customMessage = null
                        },
                        modifier = if (choice == group) Modifier.focusRequester(selectorFocusRequester) else Modifier,
                        colors = if (choice == group) null else darkButtonColors(),
                        isSelected = choice == group && allCategoriesActive.value
                    ) { Text(choice) }
                }
            }
        }
        items(categories.size, key = CategoryItemKey({ it }, categories), contentType = CategoryItemContentType(CategoryNullKey, categories)) { index ->
            val key = categories[index]
            // Only the first category row gets this key handler, which receives the selector's
            // active flag and focus requester.
            val firstRow = if (index == 0) Modifier.onPreviewKeyEvent(CategorySelectorKeyHandler(scope, allCategoriesActive, selectorFocusRequester)) else Modifier
            Row(firstRow.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                // The category being moved is drawn as a bordered card with up, down and save
                // buttons instead of its normal controls.
                if (key == movingCategoryKey) {
                    Card(
                        modifier = Modifier.weight(1f).height(if (compactMobile) 44.dp else 50.dp),
                        colors = CardDefaults.cardColors(containerColor = brandCard),
                        border = BorderStroke(2.dp, brandSecondary)
                    ) { with(CategoryItemCardContent(compactMobile, nameOf(key))) { Content() } }
                    // The entry is removed and inserted one place earlier. For example, [a, b, c]
                    // at index 2 becomes [a, c, b]. The button is disabled on the first row.
                    FocusOrangeButton(onClick = {
                        categoryOrderDraft = categoryOrderDraft.toMutableList().apply { if (index > 0) add(index - 1, removeAt(index)) }
                    }, enabled = index > 0) { Text(strings.moveUp) }
                    FocusOrangeButton(onClick = {
                        categoryOrderDraft = categoryOrderDraft.toMutableList().apply { if (index < lastIndex) add(index + 1, removeAt(index)) }
                    }, enabled = index < categories.lastIndex) { Text(strings.moveDown) }
                    // The draft becomes the saved order. Clearing the moving key makes the list
                    // fall back to the saved order, and the revision bump makes the screen read
                    // it.
                    FocusOrangeButton(onClick = {
                        bridge.saveCategoryOrderForGroup(group, categoryOrderDraft)
                        movingCategoryKey = null
                        revision++
                    }, enabledColor = activeProviderGreen) { with(SaveLabel(compactMobile)) { Content() } }
                } else {
                    val isCustom = custom.any { it.id == key }
                    // Pressing the expanded category closes it: takeIf yields null and the loaded
                    // items are cleared. Pressing any other category opens it, deactivates the
                    // selector and loads its first page.
                    FocusOrangeButton(
                        onClick = {
                            val opening = expandedCategory.value != key
                            expandedCategory.value = key.takeIf { opening }
                            allCategoriesActive.value = !opening
                            if (opening) loadPage(key, 0) else expandedItems.value = emptyList()
                        },
                        modifier = Modifier.weight(1f),
                        enabled = idle,
                        colors = if (expandedCategory.value == key) null else darkButtonColors()
                    ) { Text(if (isCustom) "${nameOf(key)} (custom)" else nameOf(key), maxLines = 1) }
                    // The visibility flag is the category's current hidden state, so setHidden
                    // removes a hidden key and adds a shown one, which toggles it. The result is
                    // written to the hidden set of the current group.
                    FocusOrangeButton(
                        onClick = {
                            val hidden = setHidden(hiddenCategories, key, key in hiddenCategories)
                            when (group) {
                                "MOVIES" -> bridge.hiddenMovieCategories = hidden
                                "SERIES" -> bridge.hiddenSeriesCategories = hidden
                                else -> bridge.hiddenTvCategories = hidden
                            }
                            revision++
                        },
                        enabled = idle,
                        enabledColor = if (key in hiddenCategories) brandDarkButton else activeProviderGreen
                    ) { VisibilityLabel(key !in hiddenCategories, compactMobile) }
                    // The move starts from the order currently displayed, so keys that were never
                    // saved are part of the draft.
                    FocusOrangeButton(onClick = { categoryOrderDraft = categories; movingCategoryKey = key }, enabled = idle) { MoveLabel(compactMobile) }
                    if (isCustom) {
                        // Renaming uses whatever is currently typed in the name field. A rejected
                        // rename leaves the definitions unchanged and shows the error message.
                        FocusOrangeButton(onClick = { saveCustom(renameCustomCategory(custom, key, customName)) }, enabled = idle, colors = darkButtonColors()) { Text("RENAME") }
                        // After the definition is deleted, the category's membership entry is
                        // dropped, and the expanded view is closed if it was showing that
                        // category.
                        FocusOrangeButton(onClick = {
                            saveCustom(deleteCustomCategory(custom, key))
                            bridge.saveCustomMembershipsForGroup(group, memberships - key)
                            if (expandedCategory.value == key) expandedCategory.value = null
                        }, enabled = idle, colors = darkButtonColors()) { Text("DELETE") }
                    }
                }
            }
        }
        item {
            Row(
                Modifier.onPreviewKeyEvent(ReturnToSelectorOnDirectionUp2(scope, allCategoriesActive, selectorFocusRequester)),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                OutlinedTextField(value = customName, onValueChange = { customName = it }, label = { Text("Custom category name") }, singleLine = true)
                // Creation uses the typed name and is validated by createCustomCategory; the field
                // is cleared only when creation succeeds.
                FocusOrangeButton(onClick = { saveCustom(createCustomCategory(custom, customName)) }, enabled = idle) { Text("CREATE") }
            }
            customMessage?.let { Text(it, color = brandSecondary) }
        }
        // This section is present only while a category is expanded: a title, one row per loaded
        // item, and MORE if further pages exist.
        expandedCategory.value?.let { category ->
            item { Text(nameOf(category), color = brandSecondary, fontSize = 16.sp) }
            items(expandedItems.value.size) { index ->
                val upToSelector = if (index == 0) Modifier.onPreviewKeyEvent(ReturnToSelectorOnDirectionUp1(scope, allCategoriesActive, selectorFocusRequester)) else Modifier
                Row(upToSelector) { renderer(this@items, index) }
            }
            if (expandedHasMore) {
                // The next page starts at the number of items already loaded, and it is appended
                // to them.
                item { FocusOrangeButton(onClick = { loadPage(category, expandedItems.value.size) }, enabled = idle, colors = darkButtonColors()) { Text("MORE") } }
            }
        }
    }
    // The dialog lists one row per custom category of the current group, and each row can toggle
    // whether this item is a member. DONE and dismissal both clear the item, which closes the
    // dialog.
    customMembershipItem.value?.let { (itemId, title) ->
        AlertDialog(
            onDismissRequest = { customMembershipItem.value = null },
            title = { Text(title) },
            text = {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(custom.size) { CategoryMembershipRow(custom, memberships, itemId, compactMobile, onMembershipChanged, selectedCategoryGroup)(it) }
                }
            },
            confirmButton = { FocusOrangeButton(onClick = { customMembershipItem.value = null }) { Text("DONE") } },
            containerColor = brandCard,
            titleContentColor = brandSecondary,
            textContentColor = brandText
        )
    }
}

// The custom categories of the group ("MOVIES", "SERIES", any other is TV).
fun currentCustomCategoryDefinitions(
    customMovieCategories: List<CustomCategoryDefinition>,
    customSeriesCategories: List<CustomCategoryDefinition>,
    customTvCategories: List<CustomCategoryDefinition>,
    group: String,
): List<CustomCategoryDefinition> = when (group) {
    "MOVIES" -> customMovieCategories
    "SERIES" -> customSeriesCategories
    else -> customTvCategories
}

// Up from the lists: the selector is active again and takes the focus.
internal fun manageCategoriesScreenReturnToCategorySelector(scope: CoroutineScope, allCategoriesActive: MutableState<Boolean>, selectorFocusRequester: FocusRequester) {
    allCategoriesActive.value = true
    scope.launch { selectorFocusRequester.requestFocus() }
}

/**
 * Starts an item move. It records the item id and the category it belongs to, and snapshots the
 * loaded order so that cancel can restore it. While movingItemId is set, the screen's idle flag is
 * false.
 */
internal fun manageCategoriesScreenBeginItemMove(
    movingCategory: MutableState<String?>,
    movingItemId: MutableState<String?>,
    expandedCategory: MutableState<String?>,
    expandedItems: MutableState<List<Pair<String, String>>>,
    moveItemOriginalOrder: MutableState<List<Pair<String, String>>?>,
    itemId: String,
) {
    movingItemId.value = itemId
    movingCategory.value = expandedCategory.value
    moveItemOriginalOrder.value = expandedItems.value
}

// Restores the order captured when the move started.
internal fun manageCategoriesScreenCancelItemMove(
    movingItemId: MutableState<String?>,
    moveItemOriginalOrder: MutableState<List<Pair<String, String>>?>,
    expandedItems: MutableState<List<Pair<String, String>>>,
) {
    // A move begun through the begin helper always has a snapshot. If no snapshot exists, the
    // loaded list is left as it is.
    moveItemOriginalOrder.value?.let { expandedItems.value = it }
    moveItemOriginalOrder.value = null
    movingItemId.value = null
}

/**
 * Sends a visibility change to the callback of the selected group; any group other than MOVIES or
 * SERIES uses the channel callback.
 */
internal fun manageCategoriesScreenSetItemVisible(
    onMovieVisibilityChanged: (String, Boolean) -> Unit,
    onSeriesVisibilityChanged: (String, Boolean) -> Unit,
    onChannelVisibilityChanged: (String, Boolean) -> Unit,
    selectedCategoryGroupState: MutableState<String>,
    itemId: String,
    visible: Boolean,
) = when (selectedCategoryGroupState.value) {
    "MOVIES" -> onMovieVisibilityChanged(itemId, visible)
    "SERIES" -> onSeriesVisibilityChanged(itemId, visible)
    else -> onChannelVisibilityChanged(itemId, visible)
}

/**
 * Setting a non-null item opens the membership dialog in ManageCategoriesScreen.
 */
internal fun manageCategoriesScreenSetCustomMembershipItem(customMembershipItem: MutableState<Pair<String, String>?>, value: Pair<String, String>) {
    customMembershipItem.value = value
}

/**
 * Ends an item move by persisting the order of the loaded items for the expanded category, then
 * clears the move state.
 */
internal fun manageCategoriesScreenSaveItemMove(
    movingItemId: MutableState<String?>,
    expandedCategory: MutableState<String?>,
    expandedItems: MutableState<List<Pair<String, String>>>,
    movieItemOrders: Map<String, List<String>>,
    seriesItemOrders: Map<String, List<String>>,
    tvItemOrders: Map<String, List<String>>,
    customMovieCategories: List<CustomCategoryDefinition>,
    customSeriesCategories: List<CustomCategoryDefinition>,
    customTvCategories: List<CustomCategoryDefinition>,
    selectedCategoryGroup: MutableState<String>,
    customMovieMemberships: Map<String, List<String>>,
    customSeriesMemberships: Map<String, List<String>>,
    customTvMemberships: Map<String, List<String>>,
    onCustomCategoryMembershipOrderChanged: (String, String, List<String>) -> Unit,
    onMovieItemOrderChanged: (String, List<String>) -> Unit,
    onSeriesItemOrderChanged: (String, List<String>) -> Unit,
    onTvItemOrderChanged: (String, List<String>) -> Unit,
    moveItemOriginalOrder: MutableState<List<Pair<String, String>>?>,
) {
    // Persist the edited order for the expanded category of the selected group.
    val categoryKey = expandedCategory.value
    // Only the ids are kept, in the order in which the items are now displayed.
    val movedOrder = expandedItems.value.map { it.first }
    // With no expanded category nothing is persisted, but the move state is still cleared below.
    if (categoryKey != null) {
        val group = selectedCategoryGroup.value
        val customCategories = currentCustomCategoryDefinitions(
            customMovieCategories,
            customSeriesCategories,
            customTvCategories,
            group,
        )
        // Custom categories store a membership order. The edited order is
        // filtered to the category's members and is sent every time, even
        // if unchanged; members beyond the loaded page keep their place after it.
        if (customCategories.any { it.id == categoryKey }) {
            // Any group other than MOVIES or SERIES uses the TV maps and
            // callbacks.
            val memberships = when (group) {
                "MOVIES" -> customMovieMemberships
                "SERIES" -> customSeriesMemberships
                else -> customTvMemberships
            }
            // A category with no membership entry yields an empty list, so
            // the order sent is empty.
            val members = memberships[categoryKey].orEmpty()
            // For example, members [a, b, c, d] with a displayed order of [c, a, x] send [c, a, b,
            // d]. The id x is dropped because it is not a member, and b and d follow in their
            // stored order.
            onCustomCategoryMembershipOrderChanged(
                categoryKey,
                group,
                movedOrder.filter { it in members } + members.filterNot { it in movedOrder },
            )
        } else {
            // Built-in categories are persisted only when the new order
            // differs from the stored one. A category with no stored order
            // compares as null, so it is always written. Stored ids beyond
            // the loaded page keep their place after it.
            when (group) {
                "MOVIES" -> (movedOrder + (movieItemOrders[categoryKey].orEmpty() - movedOrder.toSet())).let {
                    // For example, stored [a, b, c, d] with a displayed order of [c, a] gives [c,
                    // a, b, d]. This differs from the stored list, so it is written; an identical
                    // result would not trigger the callback.
                    if (movieItemOrders[categoryKey] != it) onMovieItemOrderChanged(categoryKey, it)
                }
                "SERIES" -> (movedOrder + (seriesItemOrders[categoryKey].orEmpty() - movedOrder.toSet())).let {
                    if (seriesItemOrders[categoryKey] != it) onSeriesItemOrderChanged(categoryKey, it)
                }
                else -> (movedOrder + (tvItemOrders[categoryKey].orEmpty() - movedOrder.toSet())).let {
                    if (tvItemOrders[categoryKey] != it) onTvItemOrderChanged(categoryKey, it)
                }
            }
        }
    }
    // Clearing the moving id and the snapshot makes the screen idle again, and a later cancel then
    // has nothing to restore.
    movingItemId.value = null
    moveItemOriginalOrder.value = null}
