/*
 * Immutable UI state for the portrait player: one title's details plus its episode list.
 */
package com.sollenex.app

data class PortraitPlayerUiState(
    val kind: String,
    val title: String,
    val subtitle: String,
    val imageUrl: String,
    val backdropUrl: String,
    val metadata: String,
    val plot: String,
    val episodes: List<PortraitPlayerEpisodeUi>
)
