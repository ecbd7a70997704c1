/*
 * Backs the VLC player's audio and subtitle menus. The scan functions read the player's tracks
 * under playerCommandMutex into Compose state lists. The choose functions launch a switch on the
 * given scope, read back what VLC actually plays, and update the selected id, name and notice.
 * Each choose call is guarded by a changing flag that is set before launching and cleared at the
 * end of its coroutine, so another choice made while a switch runs is ignored. Subtitle entries
 * mix stream tracks with provider files that carry negative ids and a URL, and choosing a file
 * rescans the list.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

// The VLC player's audio-language and subtitle menus: scanning the tracks, choosing one.

internal fun setAudioTrackNotice(audioTrackNotice: MutableState<String>, notice: String) {
    audioTrackNotice.value = notice
}

internal fun setSubtitleNotice(subtitleNotice: MutableState<String>, notice: String) {
    subtitleNotice.value = notice
}

internal fun embeddedSelectedSubtitleTrackId(selectedSubtitleTrackId: MutableState<Int>): Int = selectedSubtitleTrackId.value

/**
 * Reads the player's audio tracks (VLC's "Disable" entry, id -1, left out) and the one playing;
 * announce reports what was found in the notice (a rescan), the scan at start stays quiet.
 */
internal suspend fun scanAudioTracks(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer,
    detectedAudioInfo: MutableState<String>,
    audioTracks: MutableState<List<VlcAudioChoice>>,
    selectedAudioTrackId: MutableState<Int>,
    selectedAudioTrackName: MutableState<String>,
    audioTrackNotice: MutableState<String>,
    announce: Boolean = true
) {
    // The player is read only while holding playerCommandMutex, so this read does not interleave
    // with other commands sent through the same mutex. Any exception from VLC yields an empty list
    // rather than failing the scan.
    val tracks = playerCommandMutex.withLock {
        try {
            // A null track array also ends as an empty list through orEmpty. Negative ids are
            // dropped, so ids [-1, 0, 3] become choices 0 and 3.
            vlcPlayer.audioTracks?.filter { it.id >= 0 }?.map { VlcAudioChoice(it.id, it.name) }.orEmpty()
        } catch (_: Exception) {
            emptyList()
        }
    }
    // ActualAudioTrackId needs a scope, so coroutineScope supplies one and the scan waits for it.
    // It runs after the withLock block above has released the mutex.
    val current = coroutineScope { ActualAudioTrackId(playerCommandMutex, vlcPlayer)(this) }
    // If the playing id matches no listed track, for example -1 when nothing plays, selected is
    // null.
    val selected = tracks.firstOrNull { it.id == current }
    audioTracks.value = tracks
    // With no match, the id falls back to -1 and the name to an empty string.
    selectedAudioTrackId.value = selected?.id ?: -1
    selectedAudioTrackName.value = selected?.name.orEmpty()
    // Shows the playing track's name when known, otherwise a count. No tracks gives "No audio
    // track", and three unmatched tracks give "3 audio tracks".
    detectedAudioInfo.value = selected?.name ?: if (tracks.isEmpty()) "No audio track" else "${tracks.size} audio tracks"
    if (announce) {
        setAudioTrackNotice(audioTrackNotice, if (tracks.isEmpty()) "No audio tracks found" else "Found ${tracks.size} audio tracks")
    }
}

/** Switches to track unless a switch is running, then reads back which track VLC really plays. */
internal fun chooseAudioTrack(
    scope: CoroutineScope,
    isAudioTrackChanging: MutableState<Boolean>,
    showControls: MutableState<Boolean>,
    showAudioTrackMenu: MutableState<Boolean>? = null,
    audioTrackNotice: MutableState<String>,
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer,
    selectedAudioTrackId: MutableState<Int>,
    selectedAudioTrackName: MutableState<String>,
    detectedAudioInfo: MutableState<String>,
    audioTracks: MutableState<List<VlcAudioChoice>>,
    track: VlcAudioChoice
) {
    // The flag is set synchronously before launching, so a second call on the same thread returns
    // here until the coroutine clears it.
    if (isAudioTrackChanging.value) return
    isAudioTrackChanging.value = true
    setAudioTrackNotice(audioTrackNotice, "Switching audio to ${track.name}…")
    scope.launch {
        // changed only reports the command's result; the id read next confirms which track VLC
        // really plays.
        val changed = AudioTrackChanged(playerCommandMutex, vlcPlayer, track)(this)
        val actual = ActualAudioTrackId(playerCommandMutex, vlcPlayer)(this)
        // Selection state changes only if the read-back id is in the current list; otherwise the
        // previous selection stays.
        audioTracks.value.firstOrNull { it.id == actual }?.let { playing ->
            selectedAudioTrackId.value = playing.id
            selectedAudioTrackName.value = playing.name
            detectedAudioInfo.value = playing.name
        }
        // Success needs both the command result and the read-back. Asking for track 2 while VLC
        // stays on 1 reports failure even when changed is true.
        setAudioTrackNotice(audioTrackNotice, if (changed && actual == track.id) "Audio: ${track.name}" else "Could not switch audio track")
        isAudioTrackChanging.value = false
        showAudioTrackMenu?.value = false
        showControls.value = true
    }
}

/**
 * The subtitle menu's entries: OFF (-1), the tracks in the stream, then the provider's subtitle
 * files (ids -2, -3, … so they never meet a VLC track id), added as slaves when chosen.
 */
internal suspend fun scanSubtitleTracks(
    externalSubtitles: List<MovieSubtitleSource>,
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer,
    subtitleTracks: MutableState<List<VlcSubtitleChoice>>,
    subtitleNotice: MutableState<String>,
    announce: Boolean = true
) {
    // The same locked read as the audio scan, but over the subtitle (SPU) tracks, with exceptions
    // again giving an empty list.
    val embedded = playerCommandMutex.withLock {
        try {
            vlcPlayer.spuTracks?.filter { it.id >= 0 }?.map { VlcSubtitleChoice(it.id, it.name) }.orEmpty()
        } catch (_: Exception) {
            emptyList()
        }
    }
    // Blank URLs are filtered out before indexing, so the ids stay consecutive: sources [a, blank,
    // b] become ids -2 and -3.
    val external = externalSubtitles.filter { it.url.isNotBlank() }.mapIndexed { index, source ->
        VlcSubtitleChoice(id = -2 - index, name = source.name.ifBlank { "Provider subtitle" }, externalUrl = source.url)
    }
    // OFF always comes first. The count announced below leaves it out; for example, 2 stream
    // tracks and 1 file announce "Found 3 subtitle tracks".
    subtitleTracks.value = listOf(VlcSubtitleChoice(-1, "OFF")) + embedded + external
    if (announce) {
        val found = embedded.size + external.size
        setSubtitleNotice(subtitleNotice, if (found == 0) "No subtitle tracks found" else "Found $found subtitle tracks")
    }
}

/** Applies a subtitle choice (OFF, a stream track or a provider file) unless a change is running. */
internal fun chooseSubtitle(
    scope: CoroutineScope,
    subtitleChoiceMadeByUser: MutableState<Boolean>,
    isSubtitleChanging: MutableState<Boolean>,
    showControls: MutableState<Boolean>,
    showSubtitleMenu: MutableState<Boolean>,
    subtitleNotice: MutableState<String>,
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer,
    selectedSubtitleTrackId: MutableState<Int>,
    actualVlcSubtitleTrackId: MutableState<Int>,
    selectedSubtitleName: MutableState<String>,
    externalSubtitles: List<MovieSubtitleSource>,
    subtitleTracks: MutableState<List<VlcSubtitleChoice>>,
    track: VlcSubtitleChoice
) {
    if (isSubtitleChanging.value) return
    // Marked as the user's choice before the change starts, even if the change later fails.
    subtitleChoiceMadeByUser.value = true
    isSubtitleChanging.value = true
    setSubtitleNotice(subtitleNotice, "Switching subtitles…")
    scope.launch {
        // Only the OFF entry (id -1 with no URL) disables subtitles, and that path counts as
        // changed without checking any result.
        val off = track.id == -1 && track.externalUrl.isBlank()
        val changed = if (off) {
            disableSubtitlesCommand(playerCommandMutex, vlcPlayer)
            true
        } else {
            SubtitleChanged(playerCommandMutex, track, vlcPlayer)(this)
        }
        // The id VLC reports is stored apart from the chosen entry's id, which is negative for a
        // provider file.
        actualVlcSubtitleTrackId.value = readSubtitleTrackCommand(playerCommandMutex, vlcPlayer)
        // On failure the previous selection id and name are left in place.
        if (changed) {
            selectedSubtitleTrackId.value = track.id
            selectedSubtitleName.value = track.name
        }
        // A provider file added as a slave is one more track in the stream now.
        if (track.externalUrl.isNotBlank()) {
            SubtitleTracksScan(externalSubtitles, playerCommandMutex, vlcPlayer, subtitleTracks, subtitleNotice)()
        }
        setSubtitleNotice(
            subtitleNotice,
            when {
                // Failure is tested before OFF, so a failed change never reports a track name.
                !changed -> "Could not change subtitles"
                off -> "Subtitles off"
                else -> "Subtitles: ${track.name}"
            }
        )
        isSubtitleChanging.value = false
        showSubtitleMenu.value = false
        showControls.value = true
    }
}
