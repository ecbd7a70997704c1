/*
 * Builds two full-width Compose rows for portrait screens: a section header with a back button on
 * the left, a centred one-line title, and an optional action button on the right, plus a bar of
 * equal-width tabs. Both use BoxWithConstraints to read the available maxWidth and give each child
 * a fixed width from it. Every button is a FocusOrangeButton sized by the shared mobile height and
 * font constants below.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared by both composables as the height of every action button and tab.
 */
val MSP_ACTION_MOBILE_HEIGHT = 27.dp
val MSP_ACTION_TV_HEIGHT = 32.dp
val MSP_ACTION_MOBILE_FONT = 10.sp
val MSP_ACTION_TV_FONT = 12.sp

@Composable
fun PortraitSectionHeader(
    title: String,
    onBackClicked: () -> Unit,
    backText: String = "MAIN MENU",
    rightText: String? = null,
    rightEnabled: Boolean = true,
    onRightClicked: (() -> Unit)? = null,
    compactActions: Boolean = false,
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(34.dp),
    ) {
        val leftWidth = 102.dp
        // The right slot widens only when the label is exactly "CLEAR HISTORY"; any other label,
        // or none, gets 102.dp.
        val rightWidth = if (rightText == "CLEAR HISTORY") 118.dp else 102.dp
        // The title gets whatever the two button slots and a 12.dp margin leave. For example, at
        // 360.dp wide with "CLEAR HISTORY" it is 360 - 102 - 118 - 12 = 128.dp. The right slot is
        // subtracted even when no right button is drawn, so the centred title never runs under
        // either edge.
        val titleWidth = maxWidth - leftWidth - rightWidth - 12.dp

        FocusOrangeButton(
            onClick = onBackClicked,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .width(leftWidth)
                .height(MSP_ACTION_MOBILE_HEIGHT),
            colors = darkButtonColors(),
            contentPadding = PaddingValues(0.dp),
        ) {
            Text(
                backText,
                fontSize = MSP_ACTION_MOBILE_FONT,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }

        // The font drops to 14.sp in the "CLEAR HISTORY" case to help the title fit the narrower
        // width.
        Text(
            title,
            modifier = Modifier
                .align(Alignment.Center)
                .width(titleWidth),
            color = brandText,
            fontSize = if (rightText == "CLEAR HISTORY") 14.sp else 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )

        // A null rightText means no right button at all, even if onRightClicked is supplied.
        if (rightText != null) {
            // The button is enabled only when both the flag is true and a callback exists, so the
            // safe call in onClick never runs against a null callback while the button is enabled.
            val rightEnabledFinal = rightEnabled && onRightClicked != null
            FocusOrangeButton(
                onClick = { onRightClicked?.invoke() },
                enabled = rightEnabledFinal,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(rightWidth)
                    .height(MSP_ACTION_MOBILE_HEIGHT),
                colors = darkButtonColors(),
                contentPadding = PaddingValues(0.dp),
            ) {
                Text(
                    rightText,
                    fontSize = MSP_ACTION_MOBILE_FONT,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                )
            }
        }
    }
}

@Composable
fun PortraitSegmentedTabs(
    tabs: List<Pair<String, Int>>,
    selected: String,
    onSelected: (String) -> Unit,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        val gap = 6.dp
        // The space left after the gaps is split evenly between the tabs. For example, three tabs
        // at 360.dp give (360 - 2 × 6) / 3 = 116.dp each. The empty-list branch avoids dividing by
        // zero. The Row uses the same gap so the fixed widths add up to the full width.
        val tabWidth = if (tabs.isEmpty()) maxWidth else (maxWidth - (gap * (tabs.size - 1))) / tabs.size
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            tabs.forEach { (label, count) ->
                val isSelected = selected == label
                FocusOrangeButton(
                    onClick = { onSelected(label) },
                    modifier = Modifier
                        .width(tabWidth)
                        .height(MSP_ACTION_MOBILE_HEIGHT),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (isSelected) brandPrimary else brandDarkButton,
                        contentColor = Color.White,
                    ),
                    contentPadding = PaddingValues(horizontal = 2.dp, vertical = 0.dp),
                    isSelected = isSelected,
                ) {
                    // The count follows the label after two spaces, on a single line.
                    Text(
                        "$label  $count",
                        fontSize = MSP_ACTION_MOBILE_FONT,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
