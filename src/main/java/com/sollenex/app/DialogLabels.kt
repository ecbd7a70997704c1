/*
 * Defines dialog button and field captions as stored composable lambdas, each of which just emits
 * one Text with fixed wording and an optional size, weight, alignment or line limit. Each lambda
 * except playlistNameLabel takes the RowScope as an ordinary first parameter and ignores it.
 * Kotlin lets such a function type stand where a RowScope receiver lambda is expected, so these
 * can fill a row-scoped content slot.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * The size is worked out on each composition. Compact landscape gives 10.sp without calling
 * rememberMobilePortrait, because || stops early. Otherwise portrait gives 10.sp, and neither
 * gives 12.sp. maxLines = 1 keeps the BACK caption on one line.
 */
val backLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text(
                "BACK",
                // Smaller label on compact landscape or portrait phones
                fontSize	= rememberCompactMobileLandscape().let { compactLandscapeMobile -> if (compactLandscapeMobile || rememberMobilePortrait()) 10.sp else 12.sp },
                fontWeight	= FontWeight.Bold,
                textAlign	= TextAlign.Center,
                maxLines	= 1,
            )
        }

/**
 * Differs from openSetupPageLabel only in bold weight, and cancelSetupBoldLabel pairs with
 * cancelSetupLabel the same way.
 */
val openSetupPageBoldLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("OPEN SETUP PAGE", fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }

val cancelSetupBoldLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("CANCEL", fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }

val openSetupPageLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("OPEN SETUP PAGE", fontSize = 11.sp)
        }

val cancelSetupLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("CANCEL", fontSize = 11.sp)
        }

/**
 * Takes no RowScope, so unlike the others it fits a plain no-argument composable slot.
 */
val playlistNameLabel: (@Composable() () -> Unit) =
        {
            Text("PLAYLIST NAME")
        }

val cancelRenameLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("CANCEL")
        }

val saveNameLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("SAVE NAME", textAlign = TextAlign.Center)
        }

/**
 * With maxLines = 2 and centred text, this caption and the next two may wrap onto two centred
 * lines. Anything past that is clipped by Text's default overflow.
 */
val cancelDeleteBackupLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("CANCEL", textAlign = TextAlign.Center, maxLines = 2)
        }

val deleteBackupOnlyLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("DELETE BACKUP ONLY", textAlign = TextAlign.Center, maxLines = 2)
        }

val deleteAndRemoveFoldersLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("DELETE + REMOVE UNUSED FOLDERS", textAlign = TextAlign.Center, maxLines = 2)
        }

val cancelRestoreLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("CANCEL")
        }

val restoreLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("RESTORE")
        }

val cancelRestoreBackupLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("CANCEL")
        }

val restoreBackupLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("RESTORE")
        }

val mainMenuLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("MAIN MENU")
        }

val unlockLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("UNLOCK", fontSize = 11.sp)
        }

val cancelUnlockLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("CANCEL", fontSize = 11.sp)
        }

/**
 * At 10.sp this caption is one step smaller than the 11.sp UNLOCK and CANCEL labels.
 */
val saveNewPinLabel: (@Composable() (RowScope) -> Unit) =
        { it: RowScope ->
            Text("SAVE NEW PIN", fontSize = 10.sp)
        }
