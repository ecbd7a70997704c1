/*
 * Fetches, caches and saves the programme lists the TV guide shows. loadPreviewEpg and
 * loadAndCacheGuideProgramsForListedChannel both go through fetchGuideProgrammes under the
 * caller's mutex, so guide fetches run one at a time. That function prefers the Xtream short EPG,
 * which is held in memory for five minutes, and falls back to the XMLTV map that loadGuideDayXmlTv
 * builds. Results go into the Compose guideEpgCache. The callers' pendingGuideEpgResults map and
 * the job in slot 0 of smartGuideSaveJobHolder are shared between both loaders and decide when a
 * priority-ordered snapshot is written through tvGuideWriteEpgMapToDiskStreaming's JSON format.
 */
package com.sollenex.app

import android.content.Context
import android.os.SystemClock
import android.util.JsonReader
import android.util.JsonWriter
import android.util.Xml
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

// The EPG behind the TV guide (and Catch Up): the provider's short EPG per channel, the XMLTV
// guide of the day, the smart-guide and XMLTV JSON files (names as MspEpgAutomaticRetention and
// MspXmlTvMigrationCore expect) and the one-day SQLite store.

const val MAX_SMART_GUIDE_DISK_CHANNELS = 400
/**
 * On-disk caps. The writer applies them by keeping the first entries in iteration order, so
 * ordering before writing decides which channels survive.
 */
const val MAX_SMART_GUIDE_DISK_PROGRAMMES_PER_CHANNEL = 64
const val MAX_XMLTV_DISK_CHANNELS = 3000
const val MAX_XMLTV_DISK_PROGRAMMES_PER_CHANNEL = 96
const val MAX_SMART_GUIDE_SESSION_CHANNELS = 300
/**
 * A channel whose short EPG failed or came back empty is not asked again for 600,000 ms (ten
 * minutes).
 */
const val M3U_SHORT_EPG_RETRY_MILLIS = 10L * 60L * 1000L
/**
 * Part of the XMLTV file name and of the SQLite store's key, so a different value leaves earlier
 * day files and store builds unmatched.
 */
const val EPG_D1_MAPPING_VERSION = "m3u12_v18l"
/**
 * A fetched short EPG is reused for 300,000 ms, measured on the monotonic elapsedRealtime clock.
 */
private const val SHORT_EPG_REUSE_MS = 5L * 60L * 1000L

/**
 * Each call makes a new formatter, because SimpleDateFormat instances are not thread-safe and
 * these helpers run on IO threads. It formats and parses in the device's default time zone.
 */
private fun dateTimeFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

/**
 * The local calendar day in the default time zone. It names the day files and the store build.
 */
fun epgDayKey(now: Long = System.currentTimeMillis()): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(now))

/**
 * The file names below carry the id's String.hashCode, which may be negative.
 */
private fun providerNumber(providerId: String) = providerId.hashCode()
fun smartGuideFile(context: Context, providerId: String, day: String) =
    File(context.filesDir, "mystreamsplayer_epg_smart_v2_${providerNumber(providerId)}_$day.json")
fun listOverlayEpgFile(context: Context, providerId: String, day: String) =
    File(context.filesDir, "mystreamsplayer_epg_list_${providerNumber(providerId)}_$day.json")
fun xmlTvGuideFile(context: Context, providerId: String, day: String) =
    File(context.filesDir, "mystreamsplayer_epg_xmltv_${EPG_D1_MAPPING_VERSION}_${providerNumber(providerId)}_$day.json")
fun epgD1DatabaseName(providerId: String) = "mystreamsplayer_epg_d1_${providerNumber(providerId)}.db"

/** The guide cache key of a channel: its stream id, else its XMLTV id, else its address. */
fun channelKey(channel: IptvChannel): String =
    channel.streamId.trim().ifBlank { channel.epgChannelId.trim() }.ifBlank { channel.url.trim() }

/**
 * Keeps both a clock-only form and a full local date-time form of each time. The archive start is
 * kept in whole seconds, and only when archive is set; for example, startMs 1_700_000_000_500
 * becomes 1_700_000_000.
 */
fun epgProgramme(title: String, description: String, startMs: Long, endMs: Long, archive: Boolean = false): EpgProgram {
    val time = SimpleDateFormat("HH:mm", Locale.US)
    val dateTime = dateTimeFormat()
    return EpgProgram(
        title = title, description = description,
        startTime = time.format(Date(startMs)), endTime = time.format(Date(endMs)),
        startDateTime = dateTime.format(Date(startMs)), endDateTime = dateTime.format(Date(endMs)),
        archiveStartEpochSeconds = if (archive) startMs / 1000 else null
    )
}

/**
 * Null for a blank or unparsable field, because runCatching swallows the ParseException.
 */
fun epgStartMillis(programme: EpgProgram): Long? = runCatching { dateTimeFormat().parse(programme.startDateTime)?.time }.getOrNull()
fun epgEndMillis(programme: EpgProgram): Long? = runCatching { dateTimeFormat().parse(programme.endDateTime)?.time }.getOrNull()

/** The programme airing now and the one after it (either may be null). */
fun selectCurrentAndNextEpg(programs: List<EpgProgram>, now: Long = System.currentTimeMillis()): Pair<EpgProgram?, EpgProgram?> {
    // Programmes without a parsable start are dropped, and the rest are sorted by start.
    val timed = programs.mapNotNull { p -> epgStartMillis(p)?.let { it to p } }.sortedBy { it.first }
    // A missing end counts as open-ended. With 10:00–11:00 and 11:00–12:00 at now = 11:00, the
    // current programme is the second one, because the first one's end is not after now.
    val current = timed.firstOrNull { (start, p) -> start <= now && (epgEndMillis(p) ?: Long.MAX_VALUE) > now }?.second
    // The earliest start strictly after now, chosen separately from current. In the example above
    // it is null.
    val next = timed.firstOrNull { it.first > now }?.second
    return current to next
}

/**
 * Process-wide and keyed by portal plus stream id, so it is shared by every guide screen and every
 * provider.
 */
private val providerShortEpgCache = ConcurrentHashMap<String, ProviderShortEpgCacheEntry>()

/**
 * Reading responseCode sends the request. Any non-2xx status throws, and the connection is
 * disconnected in every case.
 */
private fun httpText(url: String): String {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.connectTimeout = 15_000
    connection.readTimeout = 30_000
    try {
        if (connection.responseCode !in 200..299) error("HTTP ${connection.responseCode}")
        return connection.inputStream.bufferedReader().use { it.readText() }
    } finally {
        connection.disconnect()
    }
}

/**
 * Text that does not decode as Base64 is returned unchanged.
 */
private fun decodeEpgText(value: String): String =
    runCatching { String(android.util.Base64.decode(value, android.util.Base64.DEFAULT), Charsets.UTF_8) }.getOrDefault(value)

// The Xtream get_short_epg answer for one stream: base64 titles and descriptions, epoch times.
private fun fetchXtreamShortEpg(portalUrl: String, username: String, password: String, streamId: String, limit: Int): List<EpgProgram> {
    val cacheKey = "${portalUrl.trimEnd('/')}|$streamId"
    // Reused only if younger than SHORT_EPG_REUSE_MS and fetched with a limit at least as large. A
    // cached limit of 48 serves a request for 24, but a request for 72 goes to the network again.
    providerShortEpgCache[cacheKey]?.let { cached ->
        if (SystemClock.elapsedRealtime() - cached.fetchedAtElapsedMs < SHORT_EPG_REUSE_MS && cached.fetchedLimit >= limit) return cached.programmes
    }
    // Credentials and the stream id are URL-encoded into the query.
    val url = "${portalUrl.trim().trimEnd('/')}/player_api.php?username=${URLEncoder.encode(username, "UTF-8")}" +
        "&password=${URLEncoder.encode(password, "UTF-8")}&action=get_short_epg&stream_id=${URLEncoder.encode(streamId, "UTF-8")}&limit=$limit"
    // A missing epg_listings array gives no programmes. A body that is not JSON makes JSONObject
    // throw to the caller.
    val listings = JSONObject(httpText(url)).optJSONArray("epg_listings")
    val programmes = (0 until (listings?.length() ?: 0)).mapNotNull { index ->
        val item = listings!!.optJSONObject(index) ?: return@mapNotNull null
        // Listings without numeric start and stop timestamps are skipped.
        val start = item.optString("start_timestamp").toLongOrNull() ?: return@mapNotNull null
        val stop = item.optString("stop_timestamp").toLongOrNull() ?: return@mapNotNull null
        // Timestamps are epoch seconds, so they are multiplied by 1000. A has_archive of 1 marks
        // the programme as archived.
        epgProgramme(decodeEpgText(item.optString("title")), decodeEpgText(item.optString("description")), start * 1000, stop * 1000, item.optInt("has_archive") == 1)
    }
    // Empty answers are cached too, with the limit they were asked with.
    providerShortEpgCache[cacheKey] = ProviderShortEpgCacheEntry(programmes, SystemClock.elapsedRealtime(), limit)
    return programmes
}

// The provider's short EPG when the network may be used and it has not failed lately for this
// channel; otherwise (or when it fails or is empty) the XMLTV guide's programmes.
private suspend fun fetchGuideProgrammes(
    channel: IptvChannel, m3uXmlTvFallbackEpg: Map<String, List<EpgProgram>>, m3uShortEpgUnavailableAt: MutableMap<String, Long>,
    m3uShortEpgRetryMillis: Long, portalUrl: String, username: String, password: String, hours: Int, allowNetwork: Boolean
): List<EpgProgram> {
    val key = channelKey(channel)
    // The XMLTV map is looked up by the channel's XMLTV id first, then by its cache key.
    val fallback = m3uXmlTvFallbackEpg[channel.epgChannelId.trim()] ?: m3uXmlTvFallbackEpg[key].orEmpty()
    val failedAt = m3uShortEpgUnavailableAt[key]
    // If a fetch failed at time T, the network is tried again only from T +
    // m3uShortEpgRetryMillis. Channels without a stream id or a portal never ask.
    val mayAsk = allowNetwork && portalUrl.isNotBlank() && channel.streamId.isNotBlank() &&
        (failedAt == null || System.currentTimeMillis() - failedAt >= m3uShortEpgRetryMillis)
    if (!mayAsk) return fallback
    val fetched = withContext(Dispatchers.IO) {
        // Any error becomes null. The requested hours are passed as the limit, raised to at least
        // 1.
        runCatching { fetchXtreamShortEpg(portalUrl, username, password, channel.streamId, hours.coerceAtLeast(1)) }.getOrNull()
    }
    // Failure and an empty answer are treated alike: the time is recorded and the XMLTV programmes
    // are used.
    if (fetched.isNullOrEmpty()) {
        m3uShortEpgUnavailableAt[key] = System.currentTimeMillis()
        return fallback
    }
    // A success clears the failure mark, so the next load may ask at once.
    m3uShortEpgUnavailableAt.remove(key)
    return fetched
}

/**
 * Loads one channel's programmes for the next [hours] into guideEpgCache under channelKey, marks
 * it loading meanwhile, counts it in the daily guide status and queues it for the smart-guide
 * file, whose write is (re)scheduled on scope.
 */
suspend fun loadPreviewEpg(
    guideEpgCache: SnapshotStateMap<String, List<EpgProgram>>,
    m3uXmlTvFallbackEpg: Map<String, List<EpgProgram>>,
    m3uShortEpgUnavailableAt: MutableMap<String, Long>,
    m3uShortEpgRetryMillis: Long,
    portalUrl: String,
    username: String,
    password: String,
    m3uGuideEpgMutex: Mutex,
    pendingGuideEpgResults: MutableMap<String, List<EpgProgram>>,
    loadingEpgIds: MutableState<Set<String>>,
    dailyGuideLoadedCount: MutableState<Int>,
    smartGuidePriorityKeys: List<String>,
    guideVerticalNavigationDirection: MutableState<Int>,
    dailyGuideStatus: MutableState<String>,
    smartGuideSaveJobHolder: Array<Job?>,
    scope: CoroutineScope,
    maxSmartGuideDiskChannels: Int,
    maxSmartGuideDiskProgrammesPerChannel: Int,
    smartGuideFile: File,
    maxXmlTvDiskChannels: Int,
    maxXmlTvDiskProgrammesPerChannel: Int,
    todaySmartGuideKey: String,
    channel: IptvChannel,
    hours: Int,
    allowNetwork: Boolean = !channel.streamId.startsWith("m3u:", ignoreCase = true),
) {
    val key = channelKey(channel)
    // The key stays in loadingEpgIds until the finally block removes it, even on an exception or
    // cancellation.
    loadingEpgIds.value = loadingEpgIds.value + key
    try {
        // All loads sharing this mutex run one at a time, including the network request.
        val programmes = m3uGuideEpgMutex.withLock {
            fetchGuideProgrammes(channel, m3uXmlTvFallbackEpg, m3uShortEpgUnavailableAt, m3uShortEpgRetryMillis, portalUrl, username, password, hours, allowNetwork)
        }
        guideEpgCache[key] = programmes
        // The count is recomputed over the whole cache and counts only channels with programmes.
        dailyGuideLoadedCount.value = guideEpgCache.count { it.value.isNotEmpty() }
        dailyGuideStatus.value = "Guide loaded for ${dailyGuideLoadedCount.value} channels"
        // An empty result is neither queued nor saved.
        if (programmes.isEmpty()) return
        pendingGuideEpgResults[key] = programmes
        // Saves wait until the list has stopped moving, and a newer load replaces a waiting save.
        smartGuideSaveJobHolder[0]?.cancel()
        // Slot 0 of the holder is the same job the listed-channel loader checks before it writes
        // directly.
        smartGuideSaveJobHolder[0] = scope.launch(Dispatchers.IO) {
            delay(1_500)
            while (guideVerticalNavigationDirection.value != 0) delay(250)
            // Pending results take precedence over cache entries with the same key, because the
            // right-hand map wins in +.
            val snapshot = orderedGuideSnapshot(guideEpgCache.toMap() + pendingGuideEpgResults, smartGuidePriorityKeys)
            writeSmartGuideSnapshot(smartGuideFile, snapshot, maxSmartGuideDiskChannels, maxSmartGuideDiskProgrammesPerChannel,
                maxXmlTvDiskChannels, maxXmlTvDiskProgrammesPerChannel, todaySmartGuideKey)
            // Only the keys this write included are cleared. Keys queued after the snapshot stay
            // pending for a later save.
            pendingGuideEpgResults.keys.removeAll(snapshot.keys)
        }
    } finally {
        loadingEpgIds.value = loadingEpgIds.value - key
    }
}

/** A listed (not previewed) row's programmes: the same sources, saved to the smart guide at once. */
suspend fun loadAndCacheGuideProgramsForListedChannel(
    channel: IptvChannel,
    guideEpgCache: SnapshotStateMap<String, List<EpgProgram>>,
    m3uXmlTvFallbackEpg: Map<String, List<EpgProgram>>,
    m3uShortEpgUnavailableAt: MutableMap<String, Long>,
    portalUrl: String,
    username: String,
    password: String,
    m3uGuideEpgMutex: Mutex,
    smartGuidePriorityKeys: List<String>,
    pendingGuideEpgResults: MutableMap<String, List<EpgProgram>>,
    smartGuideSaveJobHolder: Array<Job?>,
    todaySmartGuideKey: String,
    smartGuideFile: File,
    onStart: () -> Unit,
    onFinish: () -> Unit,
) {
    // onStart and onFinish bracket the whole load, and onFinish runs even on failure.
    onStart()
    try {
        val programmes = m3uGuideEpgMutex.withLock {
            // Always 48 as the limit, with the fixed ten-minute retry. Streams whose id starts
            // with "m3u:" never use the network.
            fetchGuideProgrammes(channel, m3uXmlTvFallbackEpg, m3uShortEpgUnavailableAt, M3U_SHORT_EPG_RETRY_MILLIS, portalUrl, username, password, 48,
                !channel.streamId.startsWith("m3u:", ignoreCase = true))
        }
        val key = channelKey(channel)
        guideEpgCache[key] = programmes
        // While a debounced save job is still active, the result is only queued for that job, so
        // two writes do not run at once.
        if (programmes.isEmpty() || smartGuideSaveJobHolder[0]?.isActive == true) {
            if (programmes.isNotEmpty()) pendingGuideEpgResults[key] = programmes
            return
        }
        // The snapshot joins the cache, the pending results and this result.
        val snapshot = orderedGuideSnapshot(guideEpgCache.toMap() + pendingGuideEpgResults + (key to programmes), smartGuidePriorityKeys)
        withContext(Dispatchers.IO) {
            writeSmartGuideSnapshot(smartGuideFile, snapshot, MAX_SMART_GUIDE_DISK_CHANNELS, MAX_SMART_GUIDE_DISK_PROGRAMMES_PER_CHANNEL,
                MAX_XMLTV_DISK_CHANNELS, MAX_XMLTV_DISK_PROGRAMMES_PER_CHANNEL, todaySmartGuideKey)
        }
        pendingGuideEpgResults.keys.removeAll(snapshot.keys)
    } finally {
        onFinish()
    }
}

// Non-empty entries, the priority keys first.
private fun orderedGuideSnapshot(source: Map<String, List<EpgProgram>>, priorityKeys: List<String>): Map<String, List<EpgProgram>> {
    // The first insertion keeps its place, so priority keys lead. Keys that are missing or empty
    // are skipped: priority [b] with source {a:[p], b:[q], c:[]} gives {b, a}.
    val ordered = LinkedHashMap<String, List<EpgProgram>>()
    (priorityKeys + source.keys).forEach { key -> source[key]?.takeIf { it.isNotEmpty() }?.let { ordered.putIfAbsent(key, it) } }
    return ordered
}

/** The guide cache kept for the rest of the app session, the priority channels first. */
data class SmartGuideSessionSnapshot(val programmes: Map<String, List<EpgProgram>>, val savedAtMs: Long)

/**
 * Keeps the first maxSessionChannels entries after ordering, for example 300, and stamps them with
 * the current time.
 */
fun buildSmartGuideSessionSnapshot(priorityKeys: List<String>, maxSessionChannels: Int, source: Map<String, List<EpgProgram>>) =
    SmartGuideSessionSnapshot(orderedGuideSnapshot(source, priorityKeys).entries.take(maxSessionChannels).associate { it.key to it.value }, System.currentTimeMillis())

/** Guide caches of this process, by provider and day. */
val tvGuideSessionEpgCaches: MutableMap<String, SmartGuideSessionSnapshot> = ConcurrentHashMap()

/**
 * Writes a channel -> programmes map as JSON, streaming, to a temporary file renamed over
 * guideFile: a header with the day and the time of writing, then the channels. "smart-daily"
 * files take the smart-guide caps, the others the XMLTV caps.
 */
fun tvGuideWriteEpgMapToDiskStreaming(
    guideFile: File,
    map: Map<String, List<EpgProgram>>,
    tag: String,
    maxXmlTvDiskChannels: Int,
    maxXmlTvDiskProgrammesPerChannel: Int,
    maxSmartGuideDiskChannels: Int,
    maxSmartGuideDiskProgrammesPerChannel: Int,
    todaySmartGuideKey: String,
) {
    // Only the exact tag "smart-daily" selects the smart-guide caps.
    val smart = tag == "smart-daily"
    val maxChannels = if (smart) maxSmartGuideDiskChannels else maxXmlTvDiskChannels
    val maxProgrammes = if (smart) maxSmartGuideDiskProgrammesPerChannel else maxXmlTvDiskProgrammesPerChannel
    // The document goes to a ".writing" sibling in the same directory, so the target is replaced
    // only after the whole document has been written.
    val temporary = File(guideFile.parentFile, guideFile.name + ".writing")
    JsonWriter(temporary.bufferedWriter()).use { writer ->
        writer.beginObject()
        writer.name("date").value(todaySmartGuideKey)
        writer.name("updatedAt").value(System.currentTimeMillis())
        writer.name("tag").value(tag)
        writer.name("channels").beginObject()
        // The channel cap keeps the first entries in map order, and the programme cap keeps the
        // first programmes of each channel.
        map.entries.take(maxChannels).forEach { (key, programmes) ->
            writer.name(key).beginArray()
            programmes.take(maxProgrammes).forEach { p ->
                writer.beginObject()
                writer.name("title").value(p.title).name("description").value(p.description)
                writer.name("startTime").value(p.startTime).name("endTime").value(p.endTime)
                writer.name("startDateTime").value(p.startDateTime).name("endDateTime").value(p.endDateTime)
                // archiveStart is written as a number, and only when present.
                p.archiveStartEpochSeconds?.let { writer.name("archiveStart").value(it) }
                writer.endObject()
            }
            writer.endArray()
        }
        writer.endObject()
        writer.endObject()
    }
    // If the rename fails, the temporary file is removed and an error is thrown to the caller.
    if (!temporary.renameTo(guideFile)) {
        temporary.delete()
        error("Could not publish ${guideFile.name}")
    }
}

/**
 * Reads a map written by tvGuideWriteEpgMapToDiskStreaming, or its .json.gz form that the XMLTV
 * migration leaves; a missing or unreadable file gives an empty map.
 */
fun readOverlayEpgMap(file: File): Map<String, List<EpgProgram>> {
    // The plain file is preferred over its .gz form.
    val gzip = File(file.path + ".gz")
    val stream = when {
        file.isFile -> file.inputStream()
        gzip.isFile -> GZIPInputStream(gzip.inputStream())
        else -> return emptyMap()
    }
    // Any malformed content gives an empty map, not a partial one, because the whole parse sits in
    // runCatching.
    return runCatching {
        JsonReader(stream.bufferedReader()).use { reader ->
            val map = LinkedHashMap<String, List<EpgProgram>>()
            reader.beginObject()
            while (reader.hasNext()) {
                // Header keys such as date, updatedAt and tag are skipped.
                if (reader.nextName() != "channels") { reader.skipValue(); continue }
                reader.beginObject()
                while (reader.hasNext()) {
                    val key = reader.nextName()
                    val programmes = mutableListOf<EpgProgram>()
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val fields = HashMap<String, String>()
                        reader.beginObject()
                        // nextString also returns numbers as text, so a numeric archiveStart comes
                        // back as a string and is parsed with toLongOrNull.
                        while (reader.hasNext()) fields[reader.nextName()] = reader.nextString()
                        reader.endObject()
                        programmes += EpgProgram(fields["title"].orEmpty(), fields["description"].orEmpty(), fields["startTime"].orEmpty(),
                            fields["endTime"].orEmpty(), fields["startDateTime"].orEmpty(), fields["endDateTime"].orEmpty(), fields["archiveStart"]?.toLongOrNull())
                    }
                    reader.endArray()
                    map[key] = programmes
                }
                reader.endObject()
            }
            reader.endObject()
            map
        }
    }.getOrDefault(emptyMap())
}

/**
 * Fourteen digits with an optional numeric zone offset. Any trailing text is ignored.
 */
private val xmlTvTime = Regex("^(\\d{14})\\s*([+-]\\d{4})?")

/**
 * Without an offset the time is read in the default time zone. With one, such as "+0100", it is
 * read in that zone. A value that does not match gives null.
 */
private fun parseXmlTvTime(value: String): Long? {
    val match = xmlTvTime.find(value.trim()) ?: return null
    val offset = match.groupValues[2]
    return runCatching {
        if (offset.isEmpty()) SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(match.groupValues[1])?.time
        else SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse("${match.groupValues[1]} $offset")?.time
    }.getOrNull()
}

/** The programmes of the wanted XMLTV channel ids that overlap the local day dayKey. */
fun parseXmlTvDay(input: InputStream, wantedChannelIds: Set<String>, dayKey: String): Map<String, List<EpgProgram>> {
    // The day runs from local midnight to the next local midnight. Calendar adds one calendar day,
    // so a daylight-saving day is 23 or 25 hours long. A dayKey not in yyyy-MM-dd form throws.
    val dayStart = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dayKey)!!.time
    val dayEnd = Calendar.getInstance().apply { timeInMillis = dayStart; add(Calendar.DAY_OF_YEAR, 1) }.timeInMillis
    val parser = Xml.newPullParser()
    // A null encoding lets the parser detect it from the document.
    parser.setInput(input, null)
    val map = LinkedHashMap<String, MutableList<Pair<Long, EpgProgram>>>()
    var channel = ""
    var start: Long? = null
    var stop: Long? = null
    var title = ""
    var description = ""
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
        when (parser.eventType) {
            XmlPullParser.START_TAG -> when (parser.name) {
                "programme" -> {
                    // Each programme start tag resets the fields for that programme.
                    channel = parser.getAttributeValue(null, "channel").orEmpty().trim()
                    start = parser.getAttributeValue(null, "start")?.let(::parseXmlTvTime)
                    stop = parser.getAttributeValue(null, "stop")?.let(::parseXmlTvTime)
                    title = ""
                    description = ""
                }
                "title" -> if (title.isEmpty()) title = parser.nextText().trim()
                "desc" -> if (description.isEmpty()) description = parser.nextText().trim()
            }
            XmlPullParser.END_TAG -> if (parser.name == "programme") {
                val from = start
                // A programme without a parsable start is dropped. One without a stop is given 30
                // minutes.
                val to = stop ?: from?.plus(30 * 60_000L)
                // Overlap test: a programme from 23:30 the previous night to 00:30 is kept,
                // because its end is after dayStart.
                if (from != null && to != null && channel in wantedChannelIds && from < dayEnd && to > dayStart) {
                    map.getOrPut(channel) { mutableListOf() } += from to epgProgramme(title, description, from, to)
                }
            }
        }
    }
    // Each channel's programmes are sorted by start time.
    return map.mapValues { (_, list) -> list.sortedBy { it.first }.map { it.second } }
}

/** The XMLTV address of a provider: its own setting, the M3U's url-tvg, or the Xtream portal's xmltv.php. */
fun guideXmlTvUrl(context: Context, profile: ProviderProfile): String = profile.xmlTvUrl.trim().ifBlank {
    if (profile.providerType == "M3U") {
        // A failure to read the playlist's guide address gives an empty address.
        runCatching { m3uPlaylistGuideUrl(context, profile) }.getOrDefault("")
    } else if (profile.portalUrl.isNotBlank()) {
        "${profile.portalUrl.trim().trimEnd('/')}/xmltv.php?username=${URLEncoder.encode(profile.username, "UTF-8")}" +
            "&password=${URLEncoder.encode(profile.password, "UTF-8")}"
    } else {
        ""
    }
}

private fun openGuideStream(context: Context, url: String): InputStream {
    // An "asset:" address is read from the app's bundled assets instead of the network.
    val raw = if (url.startsWith("asset:")) {
        context.assets.open(url.removePrefix("asset:"))
    } else {
        (URL(url).openConnection() as HttpURLConnection).apply { connectTimeout = 15_000; readTimeout = 60_000 }.inputStream
    }
    // Gzip is detected from the path before any query string.
    return if (url.substringBefore('?').endsWith(".gz")) GZIPInputStream(raw) else raw
}

/**
 * The day's XMLTV guide (XMLTV channel id -> programmes): from the one-day SQLite store when it
 * holds a complete build of this day, else from the day's XMLTV file, else downloaded, parsed and
 * written to the file; a map not from the store is then built into it.
 */
suspend fun loadGuideDayXmlTv(context: Context, profile: ProviderProfile, channels: List<IptvChannel>, dayKey: String): Map<String, List<EpgProgram>> =
    withContext(Dispatchers.IO) {
        val databaseName = epgD1DatabaseName(profile.id)
        // A store that cannot be read counts as empty.
        val stored = runCatching {
            EpgD1ShadowStore.loadComplete(context, databaseName, dayKey, EPG_D1_MAPPING_VERSION, MAX_XMLTV_DISK_CHANNELS, MAX_XMLTV_DISK_PROGRAMMES_PER_CHANNEL)
        }.getOrDefault(emptyMap())
        // A complete store build is returned as-is and is not rebuilt below.
        if (stored.isNotEmpty()) return@withContext stored
        val file = xmlTvGuideFile(context, profile.id, dayKey)
        val map = readOverlayEpgMap(file).ifEmpty {
            val url = guideXmlTvUrl(context, profile)
            // Only channels with an XMLTV id are wanted. If there are none, or there is no
            // address, nothing is downloaded.
            val wanted = channels.map { it.epgChannelId.trim() }.filter { it.isNotEmpty() }.toSet()
            if (url.isBlank() || wanted.isEmpty()) return@ifEmpty emptyMap()
            // Any download or parse error gives an empty map.
            val parsed = runCatching { openGuideStream(context, url).use { parseXmlTvDay(it, wanted, dayKey) } }.getOrDefault(emptyMap())
            if (parsed.isNotEmpty()) {
                // A failed file write is ignored, and the parsed map is still returned.
                runCatching {
                    tvGuideWriteEpgMapToDiskStreaming(file, parsed, "xmltv", MAX_XMLTV_DISK_CHANNELS, MAX_XMLTV_DISK_PROGRAMMES_PER_CHANNEL,
                        MAX_SMART_GUIDE_DISK_CHANNELS, MAX_SMART_GUIDE_DISK_PROGRAMMES_PER_CHANNEL, dayKey)
                }
            }
            parsed
        }
        // The store is not built while another build of the same database is running.
        if (map.isNotEmpty() && !EpgD1ShadowStore.isBuildInProgress(databaseName)) {
            val store = EpgD1ShadowStore(context, databaseName, dayKey, EPG_D1_MAPPING_VERSION, MAX_XMLTV_DISK_PROGRAMMES_PER_CHANNEL)
            // The store is filled with start, one add per programme and finish. Any throwable
            // aborts the build, and the map is still returned.
            try {
                store.start()
                map.forEach { (key, programmes) -> programmes.forEach { store.add(key.trim(), it) } }
                store.finish()
            } catch (error: Throwable) {
                store.abort(error)
            }
        }
        map
    }
