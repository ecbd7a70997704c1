/*
 * Builds a Compose menu that lists the playable tracks of one type from a Media3 Player and the
 * MediaItem that carries external subtitle files. The menu reads the supported tracks of the
 * requested type from player.currentTracks into ExoSelectableTrack choices and shows each as a
 * button. A press writes back through trackSelectionParameters, either pinning one track, removing
 * the pin, or, for OFF, disabling text. A Player.Listener and a local counter make the list
 * re-read after track changes and after every selection button except Exit. buildExoMediaItem is
 * separate: it attaches subtitle sources, guessing each MIME type from the URL extension.
 */
package com.sollenex.app

import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.MediaItem
import java.util.Locale

/**
 * Joins the format's own label and the language's display name with " - ", dropping blanks and
 * exact duplicates, so label "English" with language "en" shows "English" once when the display
 * name matches. If both are missing, it falls back to a 1-based number, so index 2 becomes "Audio
 * track 3".
 */
private fun exoTrackLabel(group: Tracks.Group, trackIndex: Int, trackType: Int): String {
    val format = group.getTrackFormat(trackIndex)
    val label = format.label?.trim()?.takeIf { it.isNotBlank() }
    val language = format.language
        ?.trim()
        ?.takeIf { it.isNotBlank() }
        ?.let { code ->
            runCatching {
                // The name is given in the device's default locale. If it comes out blank or the
                // call throws, the raw code is shown uppercased instead.
                Locale.forLanguageTag(code)
                    .getDisplayLanguage(Locale.getDefault())
                    .trim()
                    .takeIf { it.isNotBlank() }
            }.getOrNull() ?: code.uppercase(Locale.ROOT)
        }
    return listOfNotNull(label, language)
        .distinct()
        .joinToString(" - ")
        .trim()
        .ifBlank {
            // Any type other than audio is called a subtitle track. Numbering restarts in each
            // group, so two groups can both yield "Audio track 1".
            when (trackType) {
                C.TRACK_TYPE_AUDIO -> "Audio track ${trackIndex + 1}"
                else -> "Subtitle track ${trackIndex + 1}"
            }
        }
}

/**
 * Flattens every group of the requested type into one list in group order, skipping tracks the
 * device cannot play. The result is empty when no group matches. selected mirrors what the player
 * is playing now, not what was last requested.
 */
private fun currentExoTrackChoices(player: Player, trackType: Int): List<ExoSelectableTrack> {
    val choices = mutableListOf<ExoSelectableTrack>()
    for (group in player.currentTracks.groups.filter { it.type == trackType }) {
        for (index in 0 until group.length) {
            if (!group.isTrackSupported(index)) continue
            choices += ExoSelectableTrack(
                group = group,
                trackIndex = index,
                label = exoTrackLabel(group, index, trackType),
                selected = group.isTrackSelected(index)
            )
        }
    }
    return choices
}

/**
 * Re-enables the type and removes any earlier override of it. Only then does it pin the given
 * track alone, so a pin from another group cannot linger. With a null choice, no override is set
 * and the player's default selection decides.
 */
internal fun applyExoTrackChoice(
    player: Player,
    trackType: Int,
    choice: ExoSelectableTrack?
) {
    val builder = player.trackSelectionParameters
        .buildUpon()
        .setTrackTypeDisabled(trackType, false)
        .clearOverridesOfType(trackType)

    if (choice != null) {
        builder.setOverrideForType(
            TrackSelectionOverride(
                choice.group.mediaTrackGroup,
                listOf(choice.trackIndex)
            )
        )
    }

    // Nothing changes on the player until the rebuilt parameters are assigned here.
    player.trackSelectionParameters = builder.build()
}

/**
 * Unlike applyExoTrackChoice with null, this disables the text type outright, so no subtitle plays
 * even when one would be picked by default.
 */
private fun setExoTextTracksOff(player: Player) {
    player.trackSelectionParameters = player.trackSelectionParameters
        .buildUpon()
        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        .build()
}

/**
 * Shows a 240dp card with the title, then OFF when allowOff or DEFAULT otherwise, then one button
 * per choice, then Exit. onSelectionChanged receives false after OFF and true after any other
 * selection.
 */
@Composable
fun ExoTrackSelectionMenu(
    player: Player,
    trackType: Int,
    title: String,
    allowOff: Boolean,
    onSelectionChanged: (Boolean) -> Unit = {},
    onExit: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Bumped whenever the tracks change so the choices are read again
    var refreshToken by remember(player, trackType) { mutableStateOf(0) }
    // Only the first button gets this requester; it is the initial focus target.
    val firstButtonFocus = remember { FocusRequester() }

    // The listener is re-registered when the player or type changes and removed when the menu
    // leaves composition.
    DisposableEffect(player, trackType) {
        val listener = object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) {
                // Changing the counter invalidates the remembered choices below.
                refreshToken += 1
            }
        }
        player.addListener(listener)
        onDispose { player.removeListener(listener) }
    }

    // Re-read only when a key changes. Click handlers bump the token at once. The listener bumps
    // it again when the player reports the tracks that result.
    val choices = remember(player, trackType, refreshToken) {
        currentExoTrackChoices(player, trackType)
    }
    // When nothing is selected, including when the list is empty, the OFF button reads "OFF -
    // SELECTED".
    val anySelected = choices.any { it.selected }

    // Focus is requested again whenever the number of choices changes. runCatching keeps a failed
    // request from crashing the menu.
    LaunchedEffect(player, trackType, choices.size) {
        runCatching { firstButtonFocus.requestFocus() }
    }

    // Equal min and max pin the width at 240dp.
    Card(
        modifier = modifier.widthIn(min = 240.dp, max = 240.dp),
        colors = CardDefaults.cardColors(
            containerColor = brandSurface.copy(alpha = 0.98f)
        ),
        border = BorderStroke(2.dp, brandSecondary)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                color = brandSecondary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(8.dp))

            if (allowOff) {
                FocusOrangeButton(
                    onClick = {
                        setExoTextTracksOff(player)
                        refreshToken += 1
                        onSelectionChanged(false)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(38.dp)
                        .focusRequester(firstButtonFocus),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                ) {
                    Text(if (!anySelected) "OFF - SELECTED" else "OFF", fontSize = 11.sp, maxLines = 1)
                }
                Spacer(Modifier.height(7.dp))
            } else {
                FocusOrangeButton(
                    onClick = {
                        applyExoTrackChoice(player, trackType, null)
                        refreshToken += 1
                        onSelectionChanged(true)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(38.dp)
                        .focusRequester(firstButtonFocus),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                ) {
                    Text("DEFAULT", fontSize = 11.sp)
                }
                Spacer(Modifier.height(7.dp))
            }

            if (choices.isEmpty()) {
                Text(
                    text = if (trackType == C.TRACK_TYPE_AUDIO) {
                        "No selectable audio tracks were found."
                    } else {
                        "No subtitle tracks were found."
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp),
                    color = brandMutedText,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )
            } else {
                // The list scrolls once its content exceeds 290dp.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 290.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp)
                ) {
                    // The key combines group id and index, so it stays stable across re-reads.
                    // These buttons have no focus requester.
                    items(choices, key = { "${it.group.mediaTrackGroup.id}-${it.trackIndex}" }) { choice ->
                        FocusOrangeButton(
                            onClick = {
                                applyExoTrackChoice(player, trackType, choice)
                                refreshToken += 1
                                onSelectionChanged(true)
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(38.dp),
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                        ) {
                            // Rows show the player's current selection, not the last press, until
                            // tracks refresh.
                            Text(
                                text = if (choice.selected) "SELECTED - ${choice.label}" else choice.label,
                                fontSize = 11.sp,
                                maxLines = 1
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(9.dp))
            FocusOrangeButton(
                onClick = onExit,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(38.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
            ) {
                Text("Exit", fontSize = 11.sp)
            }
        }
    }
}

/**
 * Only the part before the first '?' is checked, case-insensitively, so "Sub.VTT?t=1" maps to
 * TEXT_VTT. ".xml" counts as TTML, and anything unmatched, including no extension, is treated as
 * SubRip.
 */
private fun exoSubtitleMimeType(url: String): String {
    val path = url.substringBefore('?').lowercase(Locale.ROOT)
    return when {
        path.endsWith(".vtt") -> MimeTypes.TEXT_VTT
        path.endsWith(".ass") || path.endsWith(".ssa") -> MimeTypes.TEXT_SSA
        path.endsWith(".ttml") || path.endsWith(".xml") -> MimeTypes.APPLICATION_TTML
        else -> MimeTypes.APPLICATION_SUBRIP
    }
}

/**
 * Sources with blank URLs are dropped. Duplicates are matched by trimmed, lowercased URL, and the
 * first occurrence is kept. A blank name gets the label "Provider subtitle".
 */
fun buildExoMediaItem(
    streamUrl: String,
    externalSubtitles: List<MovieSubtitleSource>
): MediaItem {
    val subtitleConfigurations = externalSubtitles
        .filter { it.url.isNotBlank() }
        .distinctBy { it.url.trim().lowercase(Locale.ROOT) }
        .map { subtitle ->
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.url))
                .setMimeType(exoSubtitleMimeType(subtitle.url))
                .setLabel(subtitle.name.ifBlank { "Provider subtitle" })
                .build()
        }

    val builder = MediaItem.Builder()
        .setUri(streamUrl)

    // Subtitle configurations are only set when at least one source survived filtering.
    if (subtitleConfigurations.isNotEmpty()) {
        builder.setSubtitleConfigurations(subtitleConfigurations)
    }

    return builder.build()
}
