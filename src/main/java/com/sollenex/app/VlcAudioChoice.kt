/*
 * Pairs a VLC audio track id with its display name.
 */
package com.sollenex.app

data class VlcAudioChoice(val id: Int, val name: String)
