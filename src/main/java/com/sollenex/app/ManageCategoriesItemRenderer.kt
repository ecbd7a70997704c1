/*
 * Renders one row of a category's item list in an editor screen, either as a plain row or as a
 * move row, using shared Compose state passed in by the caller. A lazy list calls the renderer
 * with an index. The row whose id equals movingItemIdState gets Save, Cancel and Top/Up/Down
 * controls that reorder the expandedItemsState list, and the order maps, memberships and change
 * callbacks are only handed on to the save action. Every other row shows a visibility toggle, an
 * optional custom-category button and a Move button, and all three are disabled while any move is
 * in progress. Starting, saving and cancelling a move, toggling visibility and picking a custom
 * membership are delegated to action objects that share the same MutableState holders, so a change
 * made from one row recomposes the others.
 */
package com.sollenex.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own: every MutableState is owned by the caller and is read or written
 * through here, so the same instance can render any index of items as long as the caller supplies
 * fresh lists on recomposition.
 */
class ManageCategoriesItemRenderer(
    private val items: List<Pair<String, String>>,
    private val hiddenItems: Set<String>,
    private val compactMobile: Boolean,
    private val movingItemIdState: MutableState<String?>,
    private val expandedItemsState: MutableState<List<Pair<String, String>>>,
    private val editorSelectedSurface: Color,
    private val customMovieCategories: List<CustomCategoryDefinition>,
    private val customSeriesCategories: List<CustomCategoryDefinition>,
    private val customTvCategories: List<CustomCategoryDefinition>,
    private val customMovieMemberships: Map<String, List<String>>,
    private val customSeriesMemberships: Map<String, List<String>>,
    private val customTvMemberships: Map<String, List<String>>,
    private val movieItemOrders: Map<String, List<String>>,
    private val seriesItemOrders: Map<String, List<String>>,
    private val tvItemOrders: Map<String, List<String>>,
    private val onCustomCategoryMembershipOrderChanged: (String, String, List<String>) -> Unit,
    private val onMovieItemOrderChanged: (String, List<String>) -> Unit,
    private val onSeriesItemOrderChanged: (String, List<String>) -> Unit,
    private val onTvItemOrderChanged: (String, List<String>) -> Unit,
    private val editorSaveColor: Color,
    private val editorDisabledColor: Color,
    private val editorCancelColor: Color,
    private val expandedCategoryState: MutableState<String?>,
    private val selectedCategoryGroupState: MutableState<String>,
    private val moveItemOriginalOrderState: MutableState<List<Pair<String, String>>?>,
    private val keepPlaylistEditorCardTopVisible: (Boolean) -> Unit,
    private val editorMoveColor: Color,
    private val editorShownColor: Color,
    private val editorHiddenColor: Color,
    private val onMovieVisibilityChanged: (String, Boolean) -> Unit,
    private val onSeriesVisibilityChanged: (String, Boolean) -> Unit,
    private val onChannelVisibilityChanged: (String, Boolean) -> Unit,
    private val customMembershipItemState: MutableState<Pair<String, String>?>,
    private val movingCategoryState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemsScope: LazyItemScope, index: Int) {
        val (itemId, title) = items[index]
        // An item counts as visible unless its id is listed in hiddenItems; this flag picks the
        // card colours, the text colour and the toggle button's colour and label.
        val visible = itemId !in hiddenItems
        if (movingItemIdState.value == itemId) {
            val expandedItems = expandedItemsState.value
            // The position is looked up in expandedItemsState rather than in items, because the
            // move buttons reorder that list. If the id is not found, indexOfFirst gives -1, which
            // disables Top, Up and Down. The value is only used for the enabled flags; each click
            // handler looks the index up again from the current state.
            val movingIndex = expandedItems.indexOfFirst { it.first == itemId }
            // The move row takes 90% of the width on compact mobile layouts and 84% otherwise,
            // matching the plain row so the list does not shift sideways when a move starts.
            Column(
                modifier = Modifier.fillMaxWidth(if (compactMobile) 0.90f else 0.84f),
                verticalArrangement = Arrangement.spacedBy(if (compactMobile) 4.dp else 6.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                ) {
                    // The moving item's card is taller than a plain row (50 or 54 dp against 32 or
                    // 37 dp) and has a solid secondary-colour border, marking it as selected.
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .height(if (compactMobile) 50.dp else 54.dp),
                        colors = CardDefaults.cardColors(containerColor = editorSelectedSurface),
                        border = BorderStroke(2.dp, brandSecondary),
                    ) {
                        // Unlike the plain row, the title here may wrap to 2 lines on compact
                        // layouts or 3 otherwise, centred, instead of being cut to one line.
                        Text(
                            text = title,
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = if (compactMobile) 6.dp else 10.dp),
                            color = brandText,
                            style = if (compactMobile) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                            maxLines = if (compactMobile) 2 else 3,
                            textAlign = TextAlign.Center,
                        )
                    }
                    // A new SaveItemMoveAction is built on each composition from the current state
                    // holders, order maps, custom definitions, memberships and change callbacks,
                    // so the save uses whatever the caller passed in most recently.
                    FocusOrangeButton(
                        onClick = SaveItemMoveAction(
                            movingItemIdState, expandedCategoryState, expandedItemsState,
                            movieItemOrders, seriesItemOrders, tvItemOrders,
                            customMovieCategories, customSeriesCategories, customTvCategories, selectedCategoryGroupState,
                            customMovieMemberships, customSeriesMemberships, customTvMemberships,
                            onCustomCategoryMembershipOrderChanged, onMovieItemOrderChanged, onSeriesItemOrderChanged, onTvItemOrderChanged,
                            moveItemOriginalOrderState,
                        ),
                        modifier = Modifier.size(width = if (compactMobile) 74.dp else 92.dp, height = if (compactMobile) 38.dp else 44.dp),
                        enabledColor = editorSaveColor,
                        disabledColor = editorDisabledColor,
                        border = brandSecondary,
                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                        onFocused = { keepPlaylistEditorCardTopVisible(true) },
                    ) {
                        // Content() is resolved with the SaveLabel instance as its receiver,
                        // inside the button's content scope.
                        with(SaveLabel(compactMobile)) { Content() }
                    }
                    // Cancel receives only the moving-id state, the saved original order and the
                    // working list. The order maps and change callbacks are not passed to it.
                    FocusOrangeButton(
                        onClick = CancelItemMoveAction(movingItemIdState, moveItemOriginalOrderState, expandedItemsState),
                        modifier = Modifier.size(width = if (compactMobile) 74.dp else 92.dp, height = if (compactMobile) 38.dp else 44.dp),
                        enabledColor = editorCancelColor,
                        disabledColor = editorDisabledColor,
                        border = brandSecondary,
                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                        onFocused = { keepPlaylistEditorCardTopVisible(true) },
                    ) {
                        Text(
                            text = strings.moveCancel,
                            style = if (compactMobile) MaterialTheme.typography.labelMedium else MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                ) {
                    // To top: for [a, b, c, d] with c moving, currentIndex is 2, removeAt(2)
                    // yields c and add(0, c) gives [c, a, b, d]. The index > 0 guard skips an item
                    // already at the top and an id that is not found (-1).
                    FocusOrangeButton(
                        onClick = {
                            val currentItems = expandedItemsState.value
                            val currentIndex = currentItems.indexOfFirst { it.first == movingItemIdState.value }
                            if (currentIndex > 0) {
                                // A copied list is assigned instead of the existing list being
                                // mutated, because the MutableState only notifies readers when its
                                // value is replaced, and the old list may still be shared with the
                                // original-order snapshot.
                                expandedItemsState.value = currentItems
                                    .toMutableList()
                                    .apply { add(0, removeAt(currentIndex)) }
                            }
                        },
                        enabled = movingIndex > 0,
                        modifier = Modifier
                            .weight(1f)
                            .height(if (compactMobile) 32.dp else 38.dp),
                        enabledColor = editorMoveColor,
                        disabledColor = editorDisabledColor,
                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                        onFocused = { keepPlaylistEditorCardTopVisible(true) },
                    ) {
                        Text(
                            text = strings.moveToTop,
                            style = if (compactMobile) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // Up by one: for [a, b, c, d] with c moving, removeAt(2) then add(1, c) gives
                    // [a, c, b, d]. The same index > 0 guard as Top applies, and the button's
                    // enabled flag mirrors it.
                    FocusOrangeButton(
                        onClick = {
                            val currentItems = expandedItemsState.value
                            val currentIndex = currentItems.indexOfFirst { it.first == movingItemIdState.value }
                            if (currentIndex > 0) {
                                expandedItemsState.value = currentItems
                                    .toMutableList()
                                    .apply { add(currentIndex - 1, removeAt(currentIndex)) }
                            }
                        },
                        enabled = movingIndex > 0,
                        modifier = Modifier
                            .weight(1f)
                            .height(if (compactMobile) 32.dp else 38.dp),
                        enabledColor = editorMoveColor,
                        disabledColor = editorDisabledColor,
                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                        onFocused = { keepPlaylistEditorCardTopVisible(true) },
                    ) {
                        Text(
                            text = strings.moveUp,
                            style = if (compactMobile) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // Down by one needs the item to exist and not already be last; the enabled
                    // flag applies the same test to the composition-time index and to lastIndex.
                    FocusOrangeButton(
                        onClick = {
                            val currentItems = expandedItemsState.value
                            val currentIndex = currentItems.indexOfFirst { it.first == movingItemIdState.value }
                            if (currentIndex >= 0 && currentIndex < currentItems.lastIndex) {
                                expandedItemsState.value = currentItems
                                    .toMutableList()
                                    .apply {
                                        // After removeAt the list is one shorter, so currentIndex
                                        // + 1 is at most its new size and is a valid insertion
                                        // point. For [a, b, c, d] with b moving, removeAt(1)
                                        // leaves [a, c, d] and add(2, b) gives [a, c, b, d].
                                        add(currentIndex + 1, removeAt(currentIndex))
                                    }
                            }
                        },
                        enabled = movingIndex >= 0 && movingIndex < expandedItemsState.value.lastIndex,
                        modifier = Modifier
                            .weight(1f)
                            .height(if (compactMobile) 32.dp else 38.dp),
                        enabledColor = editorMoveColor,
                        disabledColor = editorDisabledColor,
                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                        onFocused = { keepPlaylistEditorCardTopVisible(true) },
                    ) {
                        Text(
                            text = strings.moveDown,
                            style = if (compactMobile) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        } else {
            // Plain row: a title card followed by action buttons. Each button stays disabled while
            // movingItemIdState holds any id, so only one item can be in move mode at a time.
            Row(
                modifier = Modifier.fillMaxWidth(if (compactMobile) 0.90f else 0.84f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                // Hidden items are drawn on a more transparent card colour (alpha 0.62, against
                // 0.90 for visible items) with muted text, so they stay listed but look dimmed.
                Card(
                    modifier = Modifier
                        .weight(1f)
                        .height(if (compactMobile) 32.dp else 37.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (visible) brandSurface.copy(alpha = 0.90f) else brandCard.copy(alpha = 0.62f),
                    ),
                    border = BorderStroke(2.dp, brandSecondary.copy(alpha = 0.65f)),
                ) {
                    // The title is kept to one line and ends in an ellipsis here, so every plain
                    // row has the same fixed height.
                    Text(
                        text = title,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = if (compactMobile) 8.dp else 10.dp),
                        color = if (visible) brandText else brandMutedText,
                        style = if (compactMobile) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Start,
                    )
                }
                // ToggleItemVisibility gets the item's current visibility, the three per-group
                // callbacks and the selected group state. Which group the change goes to is
                // therefore decided at click time, not here. The button colour also follows the
                // current state.
                FocusOrangeButton(
                    onClick = ToggleItemVisibility(
                        itemId = itemId,
                        itemVisible = visible,
                        onMovieVisibilityChanged = onMovieVisibilityChanged,
                        onSeriesVisibilityChanged = onSeriesVisibilityChanged,
                        onChannelVisibilityChanged = onChannelVisibilityChanged,
                        selectedCategoryGroupState = selectedCategoryGroupState,
                    ),
                    modifier = Modifier.size(width = if (compactMobile) 76.dp else 92.dp, height = if (compactMobile) 32.dp else 37.dp),
                    enabled = movingItemIdState.value == null,
                    enabledColor = if (visible) editorShownColor else editorHiddenColor,
                    disabledColor = editorDisabledColor,
                    border = Color.White.copy(alpha = 0.72f),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                    onFocused = { keepPlaylistEditorCardTopVisible(true) },
                ) {
                    // The label shows the state (SHOWN / HIDDEN); a click flips it.
                    VisibilityLabel(visible, compactMobile)
                }
                // The Custom button appears only when currentCustomCategoryDefinitions, given the
                // three definition lists and the selected group, returns a non-empty list. When
                // the group has no custom categories, the row has just the toggle and Move
                // buttons.
                if (currentCustomCategoryDefinitions(
                        customMovieCategories,
                        customSeriesCategories,
                        customTvCategories,
                        selectedCategoryGroupState.value,
                    ).isNotEmpty()
                ) {
                    // The click only stores this item's id and title in customMembershipItemState.
                    // Whatever reads that state decides what to show next.
                    FocusOrangeButton(
                        onClick = SetCustomMembershipItem(itemId, title, customMembershipItemState),
                        modifier = Modifier.size(width = if (compactMobile) 68.dp else 82.dp, height = if (compactMobile) 32.dp else 37.dp),
                        enabled = movingItemIdState.value == null,
                        contentPadding = PaddingValues(horizontal = 3.dp, vertical = 0.dp),
                        onFocused = { keepPlaylistEditorCardTopVisible(true) },
                    ) {
                        CustomLabel(compactMobile)
                    }
                }
                // Starting a move sets the shared moving-id state, which switches this row to the
                // move layout and disables the buttons on every other row.
                FocusOrangeButton(
                    // Remembers the current order so a cancelled move can restore it.
                    onClick = BeginItemMove(itemId, movingCategoryState, movingItemIdState, expandedCategoryState, expandedItemsState, moveItemOriginalOrderState),
                    modifier = Modifier.size(width = if (compactMobile) 64.dp else 78.dp, height = if (compactMobile) 32.dp else 37.dp),
                    enabled = movingItemIdState.value == null,
                    enabledColor = editorMoveColor,
                    disabledColor = editorDisabledColor,
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                ) {
                    // MoveLabel adapts its caption to compactMobile, like the other label helpers.
                    MoveLabel(compactMobile)
                }
            }
        }
    }
}

// The move captions that have no label of their own.
internal object strings {
    /**
     * These are compile-time string constants shown directly by the Cancel, Top, Up and Down
     * buttons in the move row.
     */
    const val moveCancel = "CANCEL"
    const val moveToTop = "TOP"
    const val moveUp = "UP"
    const val moveDown = "DOWN"
}
