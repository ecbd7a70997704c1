package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

// Composable lambdas from MainActivity.kt that show empty-list messages, main menu labels and
// button labels.

@Composable
internal fun `lambda-13`(
    `$this$item`: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No favourite series yet.")

/**
 * The item receiver is unused. Its type only ties this body to a lazy list item block, so the
 * message shows as one list entry.
 */
@Composable
internal fun `lambda-14`(
    `$this$item`: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No favourite TV channels yet.")

@Composable
internal fun `lambda-15`(
    `$this$FocusOrangeButton`: RowScope,
): Unit {
  // Either compact layout drops the label from 12sp to 10sp, and maxLines = 1 keeps it on a single
  // line so the label never wraps.
  val compactTabs: Boolean = rememberCompactMobileLandscape() || rememberMobilePortrait(
  )
  Text(
    text = "MAIN MENU",
    fontSize = if (compactTabs) 10.sp else 12.sp,
    maxLines = 1
  )
}

@Composable
internal fun `lambda-16`(
    `$this$item`: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No favourite TV channels yet.")

@Composable
internal fun `lambda-17`(
    `$this$item`: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No favourite movies yet.")

/**
 * Same text as lambda-13, but a separate function, so editing one message leaves the other
 * unchanged.
 */
@Composable
internal fun `lambda-18`(
    `$this$item`: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No favourite series yet.")

@Composable
internal fun `lambda-19`(
    `$this$item`: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No recent movies.")

@Composable
internal fun `lambda-20`(
    `$this$item`: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No recent series episodes.")

@Composable
internal fun `lambda-21`(
    `$this$item`: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No recent TV channels or Catch Up.")

@Composable
internal fun `lambda-22`(
    `$this$FocusOrangeButton`: RowScope,
): Unit {
  val compactTabs: Boolean = rememberCompactMobileLandscape() || rememberMobilePortrait(
  )
  Text(
    text = "MAIN MENU",
    fontSize = if (compactTabs) 10.sp else 12.sp,
    maxLines = 1
  )
}

@Composable
internal fun `lambda-23`(
    `$this$item`: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No recent TV channels or Catch Up.")

@Composable
internal fun `lambda-24`(
    `$this$item`: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No recent movies.")

@Composable
internal fun `lambda-25`(
    `$this$item`: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No recent series episodes.")

@Composable
internal fun `lambda-26`(
    `$this$FocusOrangeButton`: RowScope,
): Unit {
  // fillMaxWidth makes the text span the button's row, so TextAlign.Center centres BACK across the
  // whole button rather than within the text's own width.
  val compactTabs: Boolean = rememberCompactMobileLandscape() || rememberMobilePortrait(
  )
  Text(
    text = "BACK",
    modifier = Modifier.fillMaxWidth(),
    fontSize = if (compactTabs) 10.sp else 12.sp,
    textAlign = TextAlign.Center,
    maxLines = 1
  )
}

/**
 * Fixed 11sp with no compact check, so this label is the same size in every layout.
 */
@Composable
internal fun `lambda-27`(
    `$this$FocusOrangeButton`: RowScope,
): Unit = Text(
  text = "MENU",
  modifier = Modifier.fillMaxWidth(),
  fontSize = 11.sp,
  textAlign = TextAlign.Center,
  maxLines = 1
)

@Composable
internal fun `lambda-28`(
    `$this$FocusOrangeButton`: RowScope,
): Unit = Text(
  text = "BACK TO SERIES",
  fontSize = 13.sp,
  maxLines = 1
)

@Composable
internal fun `lambda-29`(
    `$this$FocusOrangeButton`: RowScope,
): Unit {
  val compactTabs: Boolean = rememberCompactMobileLandscape() || rememberMobilePortrait(
  )
  Text(
    text = "MAIN MENU",
    fontSize = if (compactTabs) 10.sp else 12.sp,
    maxLines = 1
  )
}

/**
 * Unlike lambda-26, this BACK label has no width fill, centring or line limit, so it takes only
 * the width of its text.
 */
@Composable
internal fun `lambda-30`(
    `$this$FocusOrangeButton`: RowScope,
): Unit = Text(
  text = "BACK",
  fontSize = 11.sp
)

@Composable
internal fun `lambda-31`(
    `$this$FocusOrangeButton`: RowScope,
): Unit = Text(
  text = "ADD PROVIDER",
  fontSize = 11.sp
)
