/*
 * Supplies the Compose pieces that the browse and movie details screens share: a poster card with
 * an outline and a favourite toggle, a cast entry, an image credit card, and a helper that hands a
 * link to another app. MovieBrowsePoster and SeriesBrowsePoster only map their item's name and
 * image onto one private BrowsePoster. Each poster keeps its focus state locally and reports
 * gaining focus to the caller through onFocus.
 */
package com.sollenex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// A poster of the Movies and Series browse areas: the image, the name, a favourite toggle; outlined
// when focused or highlighted. Taking focus runs onFocus.
@Composable
private fun BrowsePoster(
    title: String,
    image: String,
    highlighted: Boolean,
    isFavourite: Boolean,
    onFocus: () -> Unit,
    onFavouriteToggle: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // Local focus flag, set by onFocusChanged below. The outline shows when this or the caller's
    // highlighted flag is true.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(6.dp)
    // The clip is applied before background and border, so both follow the 6 dp rounded corners.
    Box(
        modifier = modifier
            .clip(shape)
            .background(brandCard)
            .border(2.dp, if (focused || highlighted) brandPrimary else Color.Transparent, shape)
            .onFocusChanged {
                focused = it.isFocused
                // onFocus runs only when focus is gained, not when it is lost.
                if (it.isFocused) onFocus()
            }
            .clickable(onClick = onClick)
    ) {
        // A blank image becomes a null model, so no request is made and the brandCard background
        // shows through.
        AsyncImage(model = image.ifBlank { null }, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        // The title sits on a 65% black strip at the bottom so it stays readable over any poster,
        // cut to two lines.
        Text(
            title,
            color = brandText,
            fontSize = 11.sp,
            maxLines = 2,
            modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color.Black.copy(alpha = 0.65f)).padding(4.dp)
        )
        // The heart is its own button in the top-right corner and runs onFavouriteToggle rather
        // than onClick.
        IconButton(onClick = onFavouriteToggle, modifier = Modifier.align(Alignment.TopEnd).size(30.dp)) {
            Icon(
                if (isFavourite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = "Favourite $title",
                tint = if (isFavourite) brandPrimary else brandText
            )
        }
    }
}

/**
 * isFocused is passed as BrowsePoster's highlighted flag, so it only drives the outline and does
 * not move focus.
 */
@Composable
fun MovieBrowsePoster(
    movie: IptvMovie,
    isFocused: Boolean,
    isFavourite: Boolean,
    onFocus: () -> Unit,
    onFavouriteToggle: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) = BrowsePoster(movie.name, movie.image, isFocused, isFavourite, onFocus, onFavouriteToggle, onClick, modifier)

/**
 * isFeatured is likewise passed as the highlighted flag and only decides the outline.
 */
@Composable
fun SeriesBrowsePoster(
    series: IptvSeries,
    isFeatured: Boolean,
    isFavourite: Boolean,
    onFocused: () -> Unit,
    onFavouriteClick: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) = BrowsePoster(series.name, series.image, isFeatured, isFavourite, onFocused, onFavouriteClick, onClick, modifier)

// One cast entry of the movie details: the photo when there is one (large on TV), name and role.
@Composable
fun MovieCastPerson(member: MovieCastMember, large: Boolean) {
    // The column is 96 dp wide in the large layout and 72 dp otherwise, so names wrap within the
    // photo's width.
    Column(modifier = Modifier.width(if (large) 96.dp else 72.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // A blank profileImageUrl gives a null model, leaving an empty brandCard circle.
        AsyncImage(
            model = member.profileImageUrl.ifBlank { null },
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(if (large) 64.dp else 44.dp).clip(CircleShape).background(brandCard)
        )
        Text(member.name, color = brandText, fontSize = 11.sp, maxLines = 2)
        // The role line is left out when the character is blank.
        if (member.character.isNotBlank()) Text(member.character, color = brandMutedText, fontSize = 10.sp, maxLines = 1)
    }
}

// Who made a cast photo and under which licence, with links to its source page and licence.
@Composable
fun MovieImageCreditCard(member: MovieCastMember, compactMobile: Boolean, sourceNumber: Int, openSource: () -> Unit, openLicense: () -> Unit) {
    // Uses 6 dp padding in compact mobile layouts and 10 dp otherwise.
    Column(modifier = Modifier.fillMaxWidth().background(brandCard).padding(if (compactMobile) 6.dp else 10.dp)) {
        Text("$sourceNumber. ${member.name}", color = brandText, fontSize = 12.sp)
        // Only non-blank parts are joined, so an artist "X", a blank credit and a licence "Y" read
        // "X · Y". When all three are blank the line is empty.
        Text(
            listOf(member.imageArtist, member.imageCredit, member.imageLicense).filter(String::isNotBlank).joinToString(" · "),
            color = brandMutedText,
            fontSize = 10.sp
        )
        // Both buttons only call the passed lambdas; opening the links is left to the caller.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FocusOrangeButton(onClick = openSource, colors = darkButtonColors(), content = ComposableSingletonsMainActivityKt.sourcePageLabel)
            FocusOrangeButton(onClick = openLicense, colors = darkButtonColors(), content = ComposableSingletonsMainActivityKt.licenceLabel)
        }
    }
}

// Opens the address in the device's browser; with no browser nothing happens.
fun openExternalUrl(context: Context, url: String) {
    // runCatching discards any exception from startActivity, such as ActivityNotFoundException.
    runCatching {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
