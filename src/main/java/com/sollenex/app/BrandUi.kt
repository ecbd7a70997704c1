package com.sollenex.app

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Brand colours shared by every screen.
val brandPrimary = Color(0xFFFF7A00)
val brandSecondary = Color(0xFFFFB347)
val brandText = Color(0xFFF4F4F6)
val brandMutedText = Color(0xFFA9ADB8)
val brandSurface = Color(0xFF14161B)
val brandCard = Color(0xFF1F232B)
val brandDarkButton = Color(0xFF2C313B)
val activeProviderGreen = Color(0xFF2E9E4F)

/**
 * True on Android TV and other leanback devices, where the remote is the only input.
 */
fun isTelevisionDevice(context: Context): Boolean {
    val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
}

/**
 * True on a non-TV phone held sideways whose short side leaves little height for the layout.
 */
@Composable
fun rememberCompactMobileLandscape(): Boolean {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    return remember(context, configuration.orientation, configuration.screenHeightDp) {
        !isTelevisionDevice(context) &&
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            configuration.screenHeightDp < 480
    }
}

/**
 * The first size is for phones and tablets, the second for TV, where text is read from a distance.
 */
@Composable
fun mspReadableTvSp(mobileSp: Int, televisionSp: Int): TextUnit {
    val context = LocalContext.current
    return if (remember(context) { isTelevisionDevice(context) }) televisionSp.sp else mobileSp.sp
}

/**
 * Layouts are sized for a 960dp-wide TV screen; TV boxes that report another density are scaled
 * to that width, and the user's font scale is not applied on top.
 */
@Composable
fun MspTelevisionVisualDensity(content: @Composable () -> Unit) {
    val context = LocalContext.current
    if (!remember(context) { isTelevisionDevice(context) }) {
        content()
        return
    }
    val widthPx = context.resources.displayMetrics.widthPixels.coerceAtLeast(1)
    CompositionLocalProvider(LocalDensity provides Density(widthPx / 960f, 1f), content = content)
}

@Composable
fun darkButtonColors(): ButtonColors = ButtonDefaults.buttonColors(
    containerColor = brandDarkButton,
    contentColor = brandText,
    disabledContainerColor = brandDarkButton.copy(alpha = 0.45f),
    disabledContentColor = brandMutedText
)

@Composable
fun greenButtonColors(): ButtonColors = ButtonDefaults.buttonColors(
    containerColor = activeProviderGreen,
    contentColor = Color.White,
    disabledContainerColor = activeProviderGreen.copy(alpha = 0.45f),
    disabledContentColor = brandMutedText
)

/**
 * The app's button: orange unless colours are given, and orange with a white ring while it has
 * focus, so the remote's position is always visible. enabledColor and disabledColor replace the
 * container colour; border draws a permanent outline; isSelected outlines it in the secondary
 * colour; isLoading adds a spinner before the content. onFocused runs when focus arrives and
 * onKeyEvent on every key that reaches the button.
 */
@Composable
fun FocusOrangeButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors? = null,
    enabledColor: Color = Color.Unspecified,
    disabledColor: Color = Color.Unspecified,
    border: Color = Color.Unspecified,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    onFocused: () -> Unit = {},
    isSelected: Boolean = false,
    isLoading: Boolean = false,
    onKeyEvent: () -> Unit = {},
    content: @Composable RowScope.() -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    LaunchedEffect(focused) { if (focused) onFocused() }
    val baseColors = colors ?: ButtonDefaults.buttonColors(
        containerColor = if (enabledColor.isSpecified) enabledColor else brandPrimary,
        contentColor = if (enabledColor.isSpecified) Color.White else Color.Black,
        disabledContainerColor = if (disabledColor.isSpecified) disabledColor else brandDarkButton.copy(alpha = 0.45f),
        disabledContentColor = brandMutedText
    )
    val shownColors = if (focused && enabled) {
        baseColors.copy(containerColor = brandPrimary, contentColor = Color.Black)
    } else {
        baseColors
    }
    val outline = when {
        focused -> BorderStroke(3.dp, Color.White)
        isSelected -> BorderStroke(2.dp, brandSecondary)
        border.isSpecified -> BorderStroke(1.dp, border)
        else -> null
    }
    Button(
        onClick = onClick,
        modifier = modifier.onPreviewKeyEvent { onKeyEvent(); false },
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        colors = shownColors,
        border = outline,
        contentPadding = contentPadding,
        interactionSource = interactionSource
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                color = shownColors.contentColor,
                strokeWidth = 2.dp
            )
            Spacer(Modifier.width(6.dp))
        }
        content()
    }
}

/**
 * A home-menu entry: title and subtitle on the left, the section's count or state on the right.
 */
@Composable
fun HomeTile(
    title: String,
    subtitle: String,
    value: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    FocusOrangeButton(onClick = onClick, modifier = modifier, colors = darkButtonColors()) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(subtitle, fontSize = 11.sp, maxLines = 1)
        }
        Text(value, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/**
 * The logo at the given height, with the given padding around it.
 */
@Composable
fun BrandLogo(heightDp: Int, paddingDp: Int) {
    Image(
        painter = painterResource(R.drawable.logo_sollenex),
        contentDescription = "SOLLENEX",
        modifier = Modifier.padding(paddingDp.dp).height(heightDp.dp),
        contentScale = ContentScale.Fit
    )
}

/**
 * The brand artwork over the whole screen at the given opacity, darkened by a black scrim.
 */
@Composable
fun BrandedBackgroundImage(alpha: Float = 1f, scrimAlpha: Float = 0f) {
    Box(modifier = Modifier.fillMaxSize().background(brandSurface)) {
        Image(
            painter = painterResource(R.drawable.app_banner),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = alpha
        )
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = scrimAlpha)))
    }
}

// The muted message shown where a list or page has nothing to show.
@Composable
fun EmptyText(text: String) {
    Text(
        text = text,
        color = brandMutedText,
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(16.dp)
    )
}

// The empty message of one Favourites or history column, across the column's width.
@Composable
fun FavouriteEmptyColumnText(text: String) {
    Text(
        text = text,
        color = brandMutedText,
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 12.dp)
    )
}

/**
 * One category of a browse screen's rail (channels, movies, series): its name and item count, the
 * selected one in orange. tvRail lays it out as a full-width rail row; otherwise it is a compact chip.
 */
@Composable
fun MovieCategoryRailItem(
    category: String,
    count: Int,
    selected: Boolean,
    onClick: () -> Unit,
    tvRail: Boolean,
    focused: Boolean,
    onFocusChanged: (Boolean) -> Unit
) {
    FocusOrangeButton(
        onClick = onClick,
        modifier = (if (tvRail) Modifier.fillMaxWidth() else Modifier).onFocusChanged { onFocusChanged(it.isFocused) },
        colors = if (selected) null else darkButtonColors(),
        isSelected = selected || focused,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Text(category, modifier = Modifier.weight(1f, fill = tvRail), fontSize = 12.sp, maxLines = 1)
        Spacer(Modifier.width(8.dp))
        Text(count.toString(), fontSize = 11.sp, maxLines = 1)
    }
}

/**
 * A compact category button of the guide and Catch Up strips. focusChanged runs when it takes
 * focus; with autoFocusSelected the selected one asks for focus when it first shows.
 */
@Composable
fun EpgCompactCategoryButton(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    focusChanged: () -> Unit = {},
    autoFocusSelected: Boolean = false,
    onClick: () -> Unit
) {
    val focusRequester = remember { FocusRequester() }
    FocusOrangeButton(
        onClick = onClick,
        modifier = modifier.focusRequester(focusRequester).onFocusChanged { if (it.isFocused) focusChanged() },
        colors = if (selected) null else darkButtonColors(),
        isSelected = selected,
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(label, fontSize = 11.sp, maxLines = 1)
    }
    if (autoFocusSelected && selected) {
        LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    }
}
