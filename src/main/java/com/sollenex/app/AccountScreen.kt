/*
 * Builds the account page as a lazy list: logo, a header with the licence card, an editor-or-empty
 * slot, then one entry per saved provider, shown either as a full summary card or as a short
 * profile row. Provider data is read synchronously from preferences and caches into summaries,
 * which are rebuilt whenever a revision counter or the active provider id changes. Every change to
 * providers goes through one callback that bumps that counter and notifies the caller. Network
 * work runs in coroutines on a main-thread dispatcher, and playlist reloads and licence calls are
 * each gated so only one runs at a time.
 */
package com.sollenex.app

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The shop page's paths at the public API's base URL.
private const val PRIVACY_POLICY_PATH = "/privacy-policy"
/**
 * Appended to publicApiBaseUrl by openPolicy; a blank base URL shows a message instead of opening
 * anything.
 */
private const val TERMS_PATH = "/terms"
/**
 * The browser package openUrl asks for first when its silk flag is set; if no activity handles it,
 * openUrl retries with no package.
 */
private const val SILK_BROWSER_PACKAGE = "com.amazon.cloud9"

/**
 * Zero or any negative time is treated as never updated, so 0L gives "Never". A new formatter is
 * made on each call and uses the JVM's default time zone with UK month names.
 */
fun formatPlaylistUpdateTime(updatedMs: Long): String =
    if (updatedMs <= 0L) "Never" else SimpleDateFormat("dd MMM yyyy HH:mm", Locale.UK).format(Date(updatedMs))

// The activity's main thread as a dispatcher, made with the screen.
@Composable
private fun rememberMainDispatcher(): CoroutineDispatcher {
    val context = LocalContext.current
    // Keyed on the context, so recompositions reuse one Handler-backed dispatcher and a new one is
    // made only when the context changes.
    return remember(context) { Handler(context.mainLooper).asCoroutineDispatcher() }
}

/**
 * Counts come from the provider's cached channel list, cached movie and series category scans, and
 * the favourites summed over every FAVOURITE_KINDS entry, all read on the calling thread.
 */
private fun providerAccountSummary(context: Context, prefs: SharedPreferences, profile: ProviderProfile) = ProviderAccountSummary(
    profile = profile,
    channelCount = loadCachedChannels(context, profile.id).size,
    movieCount = scanCachedMovieCategories(context, profile.id).totalCount,
    seriesCount = scanCachedSeriesCategories(context, profile.id).totalCount,
    favouriteCount = FAVOURITE_KINDS.sumOf { loadFavouriteIds(prefs, profile.id, it).size },
    recentCount = loadRecentItems(prefs, profile.id).size,
    lastPlaylistUpdateMs = lastPlaylistUpdateMs(prefs, profile.id)
)

/**
 * PROVIDERS & LICENCE: the logo, the licence card, the provider editor card (item 2), then one
 * card a provider (items 3...) with its counts, expiry and actions; PROVIDER PROFILES shows the
 * short list of profiles instead. [onProvidersChanged] is called after any change to the saved
 * providers, the active one or a provider's favourites and history.
 */
@Composable
fun AccountScreen(
    prefs: SharedPreferences,
    licence: PublicLicenceState,
    activeProviderId: String,
    onProvidersChanged: () -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Work that ends off the main thread comes back to it before it touches the screen's state.
    val main = rememberMainDispatcher()
    // Coroutines launched here resume on the main-thread dispatcher and are cancelled when the
    // screen leaves the composition.
    val scope = rememberCoroutineScope { main }
    val mobilePortrait = rememberMobilePortrait()
    // Compact covers both a portrait phone and a short landscape phone; it picks narrower cards
    // and smaller action buttons.
    val compactMobile = mobilePortrait || rememberCompactMobileLandscape()
    val listState = rememberLazyListState()
    // 12dp converted to whole pixels, passed to keepItemTopVisible as the space kept above an
    // item's top.
    val headerClearancePx = with(LocalDensity.current) { 12.dp.roundToPx() }
    // Indexes are list positions: 0 logo, 1 header, 2 editor slot, 3 onward providers, which is
    // why the editor callers pass 2.
    val keepTopVisible: (Int) -> Unit = { index -> scope.launch { keepItemTopVisible(listState, index, headerClearancePx) } }
    // Bumped by changed(); any bump makes the summaries below be reloaded from storage.
    var revision by remember { mutableIntStateOf(0) }
    // The reload runs during composition, so every revision bump or active-provider change reads
    // each provider's caches again.
    val summaries = remember(revision, activeProviderId) { loadProviderProfiles(prefs).map { providerAccountSummary(context, prefs, it) } }
    val profiles = summaries.map { it.profile }
    // Cached expiry text per provider id; it outlives revisions, so each provider is fetched once
    // unless a save removes its entry.
    val expiryById = remember { mutableStateOf(emptyMap<String, String>()) }
    // Restarts whenever the profile list changes; cancellation stops the remaining fetches.
    LaunchedEffect(profiles) {
        withContext(main) {
            // Built-in demo providers and ids already cached are skipped, and the rest are fetched
            // one after another.
            profiles.filter { !it.isBuiltInDemoProvider() && it.id !in expiryById.value }.forEach {
                // Each result is merged into a new map as soon as it arrives, so cards fill in one
                // by one rather than all at the end.
                expiryById.value = expiryById.value + (it.id to fetchProviderExpiry(it))
            }
        }
    }
    // An empty string means no action is pending.
    val pendingActionKey = remember { mutableStateOf("") }
    // Null means no delete is awaiting confirmation.
    val pendingDeleteId = remember { mutableStateOf<String?>(null) }
    var updatingProviderId by remember { mutableStateOf("") }
    // Any non-empty id means a reload is running; it disables every reload, not just that
    // provider's.
    val isAllPlaylistsLoading = updatingProviderId.isNotEmpty()
    val updateButtonPulseOn = remember { mutableStateOf(false) }
    // Keyed on the loading flag, so the loop runs only in the effect started while loading and
    // ends when the flag changes and the effect is cancelled.
    LaunchedEffect(isAllPlaylistsLoading) {
        while (isAllPlaylistsLoading) {
            delay(450)
            // Flips every 450 ms; after loading ends the value is left as it was.
            updateButtonPulseOn.value = !updateButtonPulseOn.value
        }
    }
    var editorOpen by remember { mutableStateOf(false) }
    // Null opens the editor for a new provider; a profile opens it for that provider.
    var editing by remember { mutableStateOf<ProviderProfile?>(null) }
    var showProfiles by remember { mutableStateOf(false) }
    var accountMessage by remember { mutableStateOf("") }
    BackHandler(onBack = onBack)

    // Every change path calls this so the summaries reload and the caller is told about the
    // change.
    val changed = { revision++; onProvidersChanged() }
    val onUseProvider: (ProviderProfile) -> Unit = { setActiveProviderId(prefs, it.id); changed() }
    val onEditProvider: (ProviderProfile) -> Unit = {
        editing = it
        editorOpen = true
        keepTopVisible(2)
    }
    val onDeleteProvider: (ProviderProfile) -> Unit = { deleteProviderProfile(prefs, it.id); changed() }
    val onClearHistory: (ProviderProfile) -> Unit = { clearRecentItems(prefs, it.id); changed() }
    val onClearFavourites: (ProviderProfile) -> Unit = { clearFavouriteIds(prefs, it.id); changed() }
    // One playlist loads at a time; [before] runs first, off the main thread.
    fun reloadPlaylist(profile: ProviderProfile, before: () -> Unit = {}) {
        if (isAllPlaylistsLoading) return
        // Set before launching so the guard above and the pulse take effect at once, even before
        // the coroutine runs.
        updatingProviderId = profile.id
        scope.launch {
            // before runs to completion on the IO pool before the reload starts.
            withContext(Dispatchers.IO) { before() }
            // A null result clears the message; any other text is shown with the provider's name
            // in front.
            accountMessage = reloadProviderPlaylist(context, prefs, profile)?.let { "${profile.name}: $it" }.orEmpty()
            // Cleared only after the reload returns, which re-enables every update button.
            updatingProviderId = ""
            changed()
        }
    }
    // The demo's own state is every setting keyed by its id (favourites, history, categories, player).
    val onResetDemo: (ProviderProfile) -> Unit = { demo ->
        reloadPlaylist(demo) {
            val editor = prefs.edit()
            // Removes every preference whose key contains the demo id anywhere in it.
            prefs.all.keys.filter { it.contains(demo.id) }.forEach(editor::remove)
            // commit writes synchronously, so the removal is finished before the reload reads
            // preferences.
            editor.commit()
        }
    }
    // Returns null on success, or an error text that the form shows.
    val onSaveProvider: suspend (ProviderProfile) -> String? = { profile ->
        saveAndLoadProvider(context, prefs, profile).also {
            // Only a successful save closes the editor; the state writes are moved onto the main
            // dispatcher because the form may call this from another context.
            if (it == null) withContext(main) {
                editorOpen = false
                // Dropping the cached expiry lets the expiry effect fetch it again for the saved
                // profile.
                expiryById.value = expiryById.value - profile.id
                changed()
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // The artwork at half opacity under a 0.6 black scrim, keeping text readable.
        BrandedBackgroundImage(alpha = 0.5f, scrimAlpha = 0.6f)
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item { brandLogoItem() }
            item {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("PROVIDERS & LICENCE", color = brandSecondary, fontSize = 20.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        FocusOrangeButton(onClick = onBack, colors = darkButtonColors()) { accountBackLabel(this) }
                        // Clearing editing first makes the editor open empty for a new provider.
                        FocusOrangeButton(onClick = { editing = null; editorOpen = true; keepTopVisible(2) }) { addProviderLabel(this) }
                        FocusOrangeButton(onClick = { showProfiles = !showProfiles }, colors = darkButtonColors(), isSelected = showProfiles) {
                            Text("PROVIDER PROFILES", fontSize = 11.sp)
                        }
                    }
                    // Shows the last playlist reload's error text, if any.
                    if (accountMessage.isNotBlank()) Text(accountMessage, color = brandText, fontSize = 12.sp, textAlign = TextAlign.Center)
                    LicenceCard(prefs, licence, compactMobile)
                }
            }
            // This item is always emitted, even with nothing in it, so provider entries stay at
            // index 3 onward.
            item {
                if (editorOpen) {
                    Card(
                        modifier = Modifier.fillMaxWidth(if (compactMobile) 0.96f else 0.9f),
                        colors = CardDefaults.cardColors(containerColor = brandCard.copy(alpha = 0.96f)),
                        border = BorderStroke(2.dp, brandSecondary)
                    ) {
                        // Keyed on the edited id, so switching providers or switching to a new one
                        // resets the form's remembered state.
                        key(editing?.id) {
                            ProviderFormScreen(onSaveProvider, onBack = { editorOpen = false }, editing = editing, keepEditorCardTopVisible = keepTopVisible)
                        }
                    }
                } else if (profiles.isEmpty()) {
                    Column { noProvidersContent() }
                }
            }
            // The toggle switches between short profile rows and full summary cards; both use the
            // provider id as the item key.
            if (showProfiles) {
                items(
                    profiles.size,
                    key = ProviderItemKey({ _, item -> (item as ProviderProfile).id }, profiles),
                    contentType = ProviderItemContentType(profiles)
                ) { index ->
                    ProviderProfilesItemContent(profiles, activeProviderId, expiryById, onUseProvider, onEditProvider, onDeleteProvider, pendingDeleteId)(this, index)
                }
            } else {
                // Button width, height and text size shrink on compact and portrait phones.
                items(
                    summaries.size,
                    key = ProviderItemKey({ _, item -> (item as ProviderAccountSummary).profile.id }, summaries),
                    contentType = ProviderItemContentType(summaries)
                ) { index ->
                    AccountLicenceItemContent(
                        items = summaries,
                        activeProviderId = activeProviderId,
                        compactMobile = compactMobile,
                        mobilePortrait = mobilePortrait,
                        isAllPlaylistsLoading = isAllPlaylistsLoading,
                        actionButtonWidth = if (compactMobile) 150.dp else 180.dp,
                        actionButtonHeight = if (compactMobile) 34.dp else 40.dp,
                        onResetDemo = onResetDemo,
                        keepItemTopVisible = keepTopVisible,
                        accountProviderExpiryById = expiryById,
                        onUseProvider = onUseProvider,
                        onEditProvider = onEditProvider,
                        onDeleteProvider = onDeleteProvider,
                        updatingProviderId = updatingProviderId,
                        onUpdateProvider = { reloadPlaylist(it) },
                        pendingActionKey = pendingActionKey,
                        actionButtonTextSize = if (mobilePortrait) 9.sp else 11.sp,
                        updateButtonPulseOn = updateButtonPulseOn,
                        onClearProviderHistory = onClearHistory,
                        onClearProviderFavourites = onClearFavourites
                    )(this, index)
                }
            }
        }
    }
}

/**
 * The licence card: the licence state and the server's last word, with the device check (REFRESH
 * LICENCE), the purchase (Google Play through the billing bridge, else the web checkout), recovery,
 * the app update check and the policy pages. Every answer comes from the public API.
 */
@Composable
private fun LicenceCard(prefs: SharedPreferences, licence: PublicLicenceState, compactMobile: Boolean) {
    val context = LocalContext.current
    val main = rememberMainDispatcher()
    val scope = rememberCoroutineScope { main }
    // The identity is made once per prefs instance and reused by every licence and purchase call.
    val identity = remember(prefs) { publicDeviceIdentity(context, prefs) }
    // Empty hides the link row; a checkout or an available update fills it.
    var browserUrl by remember { mutableStateOf("") }
    // Made once per composition of the card and shared by both effects below.
    val bridge = remember { createPlayBillingBridge(context) }
    var billingSnapshot by remember { mutableStateOf(PlayBillingSnapshot()) }
    DisposableEffect(bridge) {
        // The listener is set before start, so the first snapshot reaches the card.
        bridge.listener = { billingSnapshot = it }
        bridge.start()
        BillingBridgeDisposable(bridge)
    }
    DisposableEffect(bridge) {
        bridge.purchaseListener = { event ->
            licence.busy.value = true
            scope.launch {
                processGooglePlayPurchase(
                    identity.deviceId, identity.deviceKey, event, createAppAnalyticsBridge(context), identity.fingerprint, context,
                    licence.message, prefs, licence.status, licence.activated, licence.trialDaysRemaining, licence.effectiveAccess,
                    licence.confirmedActiveGeneration, licence.busy
                )
            }
        }
        PurchaseListenerDisposable(bridge)
    }
    // One call at a time; its text (or the error's) becomes the licence message, with a toast when asked.
    fun licenceCall(toast: Boolean, call: suspend (String) -> Pair<String, LicenceToastTone>) {
        // A second call while one is running is dropped.
        if (licence.busy.value) return
        licence.busy.value = true
        scope.launch {
            val (text, tone) = try {
                // The base URL is read again for each call, so a changed service address applies
                // at once.
                call(publicApiBaseUrl(prefs))
            } catch (error: PublicApiException) {
                // A PublicApiException becomes a negative message built from its text.
                error.message.orEmpty() to LicenceToastTone.NEGATIVE
            }
            licence.message.value = text
            if (toast) context.showCentredLicenceToast(text, tone)
            // Cleared only after the message is set and any toast is shown.
            licence.busy.value = false
        }
    }
    val refreshLicence = { toast: Boolean ->
        licenceCall(toast) { base ->
            val result = checkPublicLicenceDevice(base, identity.deviceId, identity.deviceKey, identity.fingerprint)
            // The device check result is applied to both the shown licence state and the stored
            // preferences.
            licence.apply(prefs, result)
            result.message to if (result.activated) LicenceToastTone.POSITIVE else LicenceToastTone.NEUTRAL
        }
    }
    // Runs once when the card first shows, silently, with no toast.
    LaunchedEffect(Unit) { refreshLicence(false) }
    val buyLicence = {
        val activity = context as? Activity
        if (activity == null || !bridge.launchLifetimePurchase(activity)) {
            licenceCall(true) { base ->
                val checkout = createPublicCheckout(base, identity.deviceId, identity.deviceKey)
                // Shows the checkout link and its open button on the card.
                browserUrl = checkout.checkoutUrl
                "Order ${checkout.orderReference}: complete the purchase in a browser." to LicenceToastTone.NEUTRAL
            }
        }
    }
    val recoverLicence = {
        licenceCall(true) { base ->
            val recovery = issuePublicLicenceRecovery(base, identity.deviceId, identity.deviceKey)
            "Recovery code ${recovery.recoveryToken} (entitlement ${recovery.entitlementId})." to LicenceToastTone.POSITIVE
        }
    }
    val checkAppUpdate = {
        licenceCall(true) { base ->
            val update = fetchAppUpdateInfo(base)
            // Only a higher version code counts as an update; an equal or lower code reports up to
            // date.
            if (update.versionCode > BuildConfig.VERSION_CODE) {
                browserUrl = update.downloadUrl
                // The trailing trim removes the space left when there are no release notes.
                val downloader = if (update.downloaderCode.isNotBlank()) " Downloader code ${update.downloaderCode}." else ""
                "Version ${update.versionName}${if (update.mandatory) " (required)" else ""} is available.$downloader ${update.releaseNotes}".trim() to
                    LicenceToastTone.POSITIVE
            } else {
                "SOLLENEX ${BuildConfig.VERSION_NAME} is up to date." to LicenceToastTone.NEUTRAL
            }
        }
    }
    fun openUrl(url: String, silk: Boolean) {
        // NEW_TASK lets the start succeed when the context is not an Activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // The silk request uses a copy of the intent, so the fallback call builds a plain one.
            context.startActivity(if (silk) Intent(intent).setPackage(SILK_BROWSER_PACKAGE) else intent)
        } catch (error: ActivityNotFoundException) {
            // The retry passes silk as false, so it recurses at most once before showing the
            // message.
            if (silk) openUrl(url, false) else licence.message.value = "Open $url in a web browser."
        }
    }
    // A blank service address shows a message instead of opening a partial URL.
    val openPolicy = { path: String ->
        val base = publicApiBaseUrl(prefs)
        if (base.isBlank()) licence.message.value = "The page is not available: no service address is set." else openUrl(base + path, false)
    }
    // Read here so the buttons recompose when busy changes.
    val busy = licence.busy.value
    Card(
        modifier = Modifier.fillMaxWidth(if (compactMobile) 0.96f else 0.9f),
        colors = CardDefaults.cardColors(containerColor = brandSurface.copy(alpha = 0.92f)),
        border = BorderStroke(2.dp, brandSecondary)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Green only while effective access is granted.
            Text("LICENCE: ${licence.statusText()}", color = if (licence.effectiveAccess.value) activeProviderGreen else brandText, fontSize = 14.sp)
            // The billing status and the licence message each get a line, and blank ones are
            // skipped.
            listOf(billingSnapshot.statusMessage, licence.message.value).filter { it.isNotBlank() }.forEach {
                Text(it, color = brandMutedText, fontSize = 11.sp, textAlign = TextAlign.Center)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only the refresh button shows the spinner while any licence call is running.
                FocusOrangeButton(onClick = { refreshLicence(true) }, enabled = !busy, isLoading = busy) { RefreshLicenceLabel() }
                FocusOrangeButton(onClick = buyLicence, enabled = !busy) { Text("BUY LICENCE", fontSize = 10.sp) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FocusOrangeButton(onClick = recoverLicence, enabled = !busy, colors = darkButtonColors()) { Text("RECOVER LICENCE", fontSize = 10.sp) }
                FocusOrangeButton(onClick = checkAppUpdate, enabled = !busy, colors = darkButtonColors()) { AppUpdateLabel() }
            }
            if (browserUrl.isNotBlank()) {
                Text(browserUrl, color = brandText, fontSize = 11.sp, maxLines = 1)
                FocusOrangeButton(onClick = { openUrl(browserUrl, true) }) { OpenInSilkLabel() }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FocusOrangeButton(onClick = { openPolicy(PRIVACY_POLICY_PATH) }, colors = darkButtonColors()) {
                    // Compact phones use the shorter labels.
                    if (compactMobile) PrivacyPolicySmallLabel() else PrivacyPolicyLabel()
                }
                FocusOrangeButton(onClick = { openPolicy(TERMS_PATH) }, colors = darkButtonColors()) {
                    if (compactMobile) TermsAndConditionsSmallLabel() else TermsAndConditionsLabel()
                }
            }
        }
    }
}
