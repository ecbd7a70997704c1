/*
 * Renders the centered body of one provider profile card: the name, a status line, the portal, the
 * username or a demo notice, the expiry, and a row of action buttons. The caller passes in the
 * profile, its active and demo flags, three callbacks, and two MutableState holders.
 * providerExpiryById is only read here. pendingDeleteId is written by every button, so pressing
 * Use or Edit clears any armed delete. Delete needs two presses on the same profile before
 * onDeleteProvider runs. Demo profiles hide the expiry line and the Edit and Delete buttons,
 * leaving only Use.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds per-card inputs, so each instance renders one fixed profile; the two MutableState fields
 * are the only values that change what it shows between recompositions.
 */
internal class ProviderProfileCardContent(
    private val profile: ProviderProfile,
    private val isActive: Boolean,
    private val isDemo: Boolean,
    private val providerExpiryById: MutableState<Map<String, String>>,
    private val onUseProvider: (ProviderProfile) -> Unit,
    private val onEditProvider: (ProviderProfile) -> Unit,
    private val onDeleteProvider: (ProviderProfile) -> Unit,
    private val pendingDeleteId: MutableState<String?>
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The name is limited to one line, so a long name is cut off rather than growing the
            // card.
            Text(
                text = profile.name,
                color = if (isActive) brandSecondary else brandText,
                fontSize = 17.sp,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
            // Demo takes priority in wording, but the active flag still shows. For example,
            // isDemo=false and isActive=true gives "ACTIVE PROVIDER".
            val statusLabel =
                if (isDemo && isActive) "BUILT-IN DEMO \u2022 ACTIVE"
                else if (isDemo) "BUILT-IN DEMO"
                else if (isActive) "ACTIVE PROVIDER"
                else "SAVED PROVIDER"
            Text(
                text = statusLabel,
                color = if (isActive) activeProviderGreen else brandMutedText,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
            // ifBlank also catches whitespace-only URLs, so a portalUrl of "  " shows "Portal not
            // set".
            val portalLabel =
                if (isDemo) "Built-in demo \u2022 sample content only"
                else profile.portalUrl.ifBlank { "Portal not set" }
            Text(
                text = portalLabel,
                modifier = Modifier.fillMaxWidth(),
                color = brandText,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
            Text(
                text = if (isDemo) "No television service or subscription included"
                else "Username: ${profile.username.ifBlank { "Not set" }}",
                color = brandMutedText,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
            if (!isDemo) {
                // A profile id with no map entry shows "Checking..." until the map gains a value
                // for it. Reading .value during composition makes this text update when the state
                // is assigned a new map.
                val expiry = providerExpiryById.value[profile.id]
                Text(
                    text = "Expires: ${expiry ?: "Checking..."}",
                    color = brandMutedText,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally)
            ) {
                // remember rebuilds the click lambda only when the callback or profile changes.
                // Use is disabled for the already active profile, and its label reads "Active"
                // then.
                FocusOrangeButton(
                    onClick = remember(onUseProvider, profile) {
                        {
                            // Clearing first stops a delete armed on any profile from staying in
                            // the Confirm state after switching providers.
                            pendingDeleteId.value = null
                            onUseProvider(profile)
                        }
                    },
                    modifier = Modifier.width(130.dp).height(34.dp),
                    enabled = !isActive
                ) {
                    Text(text = if (isActive) "Active" else "Use", maxLines = 1)
                }
                // Demo profiles cannot be edited or deleted, so these buttons are left out
                // entirely.
                if (!isDemo) {
                    FocusOrangeButton(
                        onClick = remember(onEditProvider, profile) {
                            {
                                // As with Use, opening the editor drops any armed delete.
                                pendingDeleteId.value = null
                                onEditProvider(profile)
                            }
                        },
                        modifier = Modifier.width(130.dp).height(34.dp)
                    ) {
                        Text(text = "Edit", maxLines = 1)
                    }
                    FocusOrangeButton(
                        onClick = remember(profile, onDeleteProvider) {
                            {
                                // First press arms the deletion, a second press on the same profile confirms it
                                if (pendingDeleteId.value == profile.id) {
                                    // The pending id is reset before the callback, so it never
                                    // keeps pointing at a profile that has just been removed.
                                    pendingDeleteId.value = null
                                    onDeleteProvider(profile)
                                } else {
                                    // Pressing Delete on profile B while A is armed moves the
                                    // armed state to B, so A then needs two fresh presses.
                                    pendingDeleteId.value = profile.id
                                }
                            }
                        },
                        modifier = Modifier.width(150.dp).height(34.dp)
                    ) {
                        Icon(imageVector = Icons.Rounded.Delete, contentDescription = "Delete profile", modifier = Modifier.size(18.dp))
                        Spacer(Modifier.size(6.dp))
                        // Because pendingDeleteId is read here during composition, the label flips
                        // to "Confirm" as soon as this profile is armed and back to "Delete" when
                        // any button clears it.
                        Text(text = if (pendingDeleteId.value == profile.id) "Confirm" else "Delete", fontWeight = FontWeight.Bold, maxLines = 1)
                    }
                }
            }
        }
    }

}
