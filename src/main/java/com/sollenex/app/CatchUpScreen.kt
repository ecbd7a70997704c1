package com.sollenex.app

import android.util.Base64
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The chosen channel's archived programmes from the provider's EPG (Xtream
 * get_simple_data_table): those that have ended and that the provider keeps in its archive, newest
 * first. Times stay in the provider's own text ("yyyy-MM-dd HH:mm:ss"), which its timeshift URL
 * takes. Blocking; an M3U provider or a failed request gives none.
 */
internal fun loadCatchUpProgrammes(profile: ProviderProfile?, channel: IptvChannel, nowSeconds: Long = System.currentTimeMillis() / 1000): List<EpgProgram> {
    if (profile == null || profile.portalUrl.isBlank() || channel.catchUpStreamId.isBlank()) return emptyList()
    val url = "${profile.portalUrl.trim().trimEnd('/')}/player_api.php?username=${URLEncoder.encode(profile.username, "UTF-8")}" +
        "&password=${URLEncoder.encode(profile.password, "UTF-8")}&action=get_simple_data_table&stream_id=${channel.catchUpStreamId}"
    return runCatching {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply { connectTimeout = 15_000; readTimeout = 30_000 }
        val listings = try { JSONObject(connection.inputStream.bufferedReader().use { it.readText() }).getJSONArray("epg_listings") } finally { connection.disconnect() }
        (0 until listings.length()).map { listings.getJSONObject(it) }
            .filter { it.optLong("stop_timestamp") in 1..nowSeconds && it.optInt("has_archive", 1) == 1 }
            .map {
                val start = it.optString("start")
                val end = it.optString("end")
                EpgProgram(it.base64Text("title"), it.base64Text("description"), start.drop(11).take(5), end.drop(11).take(5), start, end, it.optLong("start_timestamp"))
            }
            .sortedByDescending { it.archiveStartEpochSeconds }
    }.getOrDefault(emptyList())
}

// The Xtream EPG sends titles and descriptions base64-encoded.
private fun JSONObject.base64Text(name: String): String =
    optString(name).let { runCatching { String(Base64.decode(it, Base64.DEFAULT), Charsets.UTF_8) }.getOrDefault(it) }

// The timeshift start "yyyy-MM-dd:HH-mm" of a programme, in the provider's time.
internal fun EpgProgram.catchUpStart(): String = "${startDateTime.take(10)}:${startDateTime.drop(11).take(5).replace(':', '-')}"

internal fun EpgProgram.catchUpDurationMinutes(): Int {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    return runCatching { ((format.parse(endDateTime)!!.time - format.parse(startDateTime)!!.time) / 60_000).toInt() }.getOrDefault(0)
}

// Xtream's catch-up stream: <portal>/timeshift/<user>/<pass>/<minutes>/<YYYY-MM-DD:HH-MM>/<streamId>.ts
internal fun catchUpStreamUrl(profile: ProviderProfile?, channel: IptvChannel, start: String, durationMinutes: Int): String =
    "${profile?.portalUrl.orEmpty().trim().trimEnd('/')}/timeshift/${profile?.username}/${profile?.password}/$durationMinutes/$start/${channel.catchUpStreamId}.ts"

/**
 * One archived programme: its date and times, title and description.
 */
@Composable
fun CatchUpProgrammeTile(programme: EpgProgram, onClick: () -> Unit) {
    FocusOrangeButton(onClick = onClick, modifier = Modifier.fillMaxWidth(), colors = darkButtonColors(), contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)) {
        Column(modifier = Modifier.weight(1f)) {
            Text("${programme.startDateTime.take(10)}  ${programme.startTime} – ${programme.endTime}", fontSize = 11.sp, maxLines = 1)
            Text(programme.title, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (programme.description.isNotBlank()) Text(programme.description, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * CATCH UP: categories and the channels with an archive; the chosen channel's archived
 * programmes beside them (on a phone held upright, in their place), with BACK TO CATCH UP and
 * WATCH LIVE. Back leaves the chosen channel first.
 */
@Composable
fun CatchUpScreen(
    channels: List<IptvChannel>,
    profile: ProviderProfile?,
    onProgrammeClicked: (IptvChannel, EpgProgram) -> Unit,
    onWatchLive: (IptvChannel, List<IptvChannel>) -> Unit,
    onBack: () -> Unit
) {
    val catchUpChannels = channels.filter { it.hasCatchUp }
    val categories = listOf("All") + catchUpChannels.map { it.group.ifBlank { "Uncategorised" } }.distinct()
    var selectedCategory by rememberSaveable { mutableStateOf("All") }
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    val selected = catchUpChannels.firstOrNull { managedChannelItemId(it) == selectedId }
    BackHandler { if (selected != null) selectedId = null else onBack() }
    val visible = catchUpChannels.filter { selectedCategory == "All" || it.group.ifBlank { "Uncategorised" } == selectedCategory }
    val programmes by produceState<List<EpgProgram>>(emptyList(), selected, profile) {
        value = emptyList()
        value = selected?.let { withContext(Dispatchers.IO) { loadCatchUpProgrammes(profile, it) } }.orEmpty()
    }
    val options: @Composable ColumnScope.() -> Unit = {
        if (selected == null) {
            ComposableSingletonsMainActivity.noCatchUpChannelContent(this)
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                FocusOrangeButton(onClick = { selectedId = null }, colors = darkButtonColors(), content = ComposableSingletonsMainActivityKt.backToCatchUpLabel)
                FocusOrangeButton(onClick = { onWatchLive(selected, visible) }, content = ComposableSingletonsMainActivityKt.watchLiveLabel)
                Text(selected.name, color = brandSecondary, fontSize = 16.sp, maxLines = 1)
            }
            val programmeItem = CatchUpOptionsProgrammeItem(programmes) { onProgrammeClicked(selected, it) }
            LazyColumn(modifier = Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                items(
                    programmes.size,
                    key = CatchUpOptionsKeyLookup({ it.startDateTime }, programmes),
                    contentType = CatchUpOptionsContentTypeLookup(CatchUpOptionsNoKey, programmes)
                ) { programmeItem(this, it) }
            }
        }
    }
    val channelList: @Composable (Modifier) -> Unit = { modifier ->
        LazyColumn(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (visible.isEmpty()) item { noMatchingChannelsItem() }
            items(visible.size, contentType = ChannelItemContentType(ChannelNullKey, visible)) { index ->
                val channel = visible[index]
                FocusOrangeButton(
                    onClick = { selectedId = managedChannelItemId(channel) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = if (channel == selected) null else darkButtonColors(),
                    isSelected = channel == selected
                ) { Text(channel.name, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
        }
    }
    val categoryItem = CatchUpChannelsCategoryItem(categories, selectedCategory) { selectedCategory = it }
    val categoryKey = CatchUpChannelsKeyLookup({ it }, categories)
    val categoryType = CatchUpChannelsContentTypeLookup(CatchUpChannelsNoKey, categories)
    Box(modifier = Modifier.fillMaxSize()) {
        BrandedBackgroundImage(scrimAlpha = 0.85f)
        if (rememberMobilePortrait()) {
            Column(modifier = Modifier.fillMaxSize().padding(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (selected != null) {
                    options()
                } else {
                    FocusOrangeButton(onClick = onBack, colors = darkButtonColors(), content = ComposableSingletonsMainActivityKt.mainMenuLabel1)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(categories.size, key = categoryKey, contentType = categoryType) { categoryItem(this, it) }
                    }
                    channelList(Modifier.weight(1f))
                }
            }
            return@Box
        }
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                FocusOrangeButton(onClick = onBack, colors = darkButtonColors(), content = ComposableSingletonsMainActivityKt.mainMenuLabel1)
                Text("CATCH UP", color = brandSecondary, fontSize = 20.sp)
            }
            Row(modifier = Modifier.weight(1f).padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                LazyColumn(modifier = Modifier.width(160.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(categories.size, key = categoryKey, contentType = categoryType) { categoryItem(this, it) }
                }
                channelList(Modifier.width(240.dp).fillMaxHeight())
                Column(modifier = Modifier.weight(1f), content = options)
            }
        }
    }
}
