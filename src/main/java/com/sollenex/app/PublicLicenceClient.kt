package com.sollenex.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// The licence calls of the maker's public API (base URL in the setting PUBLIC_API_BASE_URL_KEY).
// The server decides: nothing on the device grants a licence by itself.
private const val LICENCE_FEATURE = "The licence check"
private const val LICENCE_SERVICE = "licence service"
private const val DEVICE_ID_KEY = "public_device_id"
private const val DEVICE_KEY_KEY = "public_device_key"
private const val CACHED_ACCESS_KEY = "public_cached_access_v1"

enum class LicenceToastTone { NEUTRAL, POSITIVE, NEGATIVE }

fun Context.showCentredLicenceToast(message: String, tone: LicenceToastTone) {
    if (message.isBlank()) return
    // Shown from the main thread whichever thread the licence call ends on. A refusal stays on
    // screen longer than a confirmation.
    Handler(Looper.getMainLooper()).post {
        Toast.makeText(this, message, if (tone == LicenceToastTone.NEGATIVE) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
        }.show()
    }
}

/** This install's identity at the licence service: a random id and key, made once, and a device fingerprint. */
data class PublicDeviceIdentity(val deviceId: String, val deviceKey: String, val fingerprint: String)

fun publicDeviceIdentity(context: Context, prefs: SharedPreferences): PublicDeviceIdentity {
    if (!prefs.contains(DEVICE_ID_KEY) || !prefs.contains(DEVICE_KEY_KEY)) {
        val key = ByteArray(24).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        prefs.edit().putString(DEVICE_ID_KEY, UUID.randomUUID().toString()).putString(DEVICE_KEY_KEY, key).commit()
    }
    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    val fingerprint = MessageDigest.getInstance("SHA-256")
        .digest("${Build.MANUFACTURER}|${Build.MODEL}|$androidId".toByteArray())
        .joinToString("") { "%02x".format(it) }
    return PublicDeviceIdentity(prefs.getString(DEVICE_ID_KEY, "")!!, prefs.getString(DEVICE_KEY_KEY, "")!!, fingerprint)
}

private suspend fun licenceRequest(baseUrl: String, path: String, body: JSONObject?): JSONObject =
    withContext(Dispatchers.IO) { publicApiRequest(baseUrl, path, body?.toString(), LICENCE_FEATURE, LICENCE_SERVICE) }

private inline fun <T> readLicenceAnswer(block: () -> T): T = readPublicAnswer(LICENCE_SERVICE, block)

private fun device(deviceId: String, deviceKey: String) = JSONObject().put("deviceId", deviceId).put("deviceKey", deviceKey)

/** The device check: registers the install on first call and answers its licence or trial. Throws PublicApiException. */
suspend fun checkPublicLicenceDevice(baseUrl: String, deviceId: String, deviceKey: String, fingerprint: String): PublicLicenceApiResult {
    val json = licenceRequest(baseUrl, "/v1/public/licence/device", device(deviceId, deviceKey).put("fingerprint", fingerprint))
    return readLicenceAnswer {
        PublicLicenceApiResult(
            status = json.getString("status"),
            activated = json.getBoolean("activated"),
            trialDaysRemaining = json.optLong("trialDaysRemaining", 0L),
            trialExpiresAt = json.optString("trialExpiresAt", ""),
            message = json.optString("message", "")
        )
    }
}

/** Has the server verify a Google Play purchase token for this device. Throws PublicApiException. */
suspend fun verifyPublicGooglePlayPurchase(baseUrl: String, deviceId: String, deviceKey: String, productId: String, purchaseToken: String): GooglePlayPurchaseVerificationResult {
    val json = licenceRequest(
        baseUrl, "/v1/public/licence/google-play/verify",
        device(deviceId, deviceKey).put("productId", productId).put("purchaseToken", purchaseToken)
    )
    return readLicenceAnswer {
        GooglePlayPurchaseVerificationResult(
            status = json.getString("status"),
            activated = json.getBoolean("activated"),
            purchaseState = json.optString("purchaseState", ""),
            consumptionState = json.optString("consumptionState", ""),
            consumptionPending = json.optBoolean("consumptionPending", false),
            message = json.optString("message", "")
        )
    }
}

/** Opens a web checkout for a lifetime licence on this device. Throws PublicApiException. */
suspend fun createPublicCheckout(baseUrl: String, deviceId: String, deviceKey: String): PublicCheckoutResult {
    val json = licenceRequest(baseUrl, "/v1/public/licence/checkout", device(deviceId, deviceKey))
    return readLicenceAnswer { PublicCheckoutResult(json.getString("checkoutUrl"), json.getString("orderReference")) }
}

/** Issues a recovery token that moves this device's entitlement to a new install. Throws PublicApiException. */
suspend fun issuePublicLicenceRecovery(baseUrl: String, deviceId: String, deviceKey: String): PublicLicenceRecoveryIssueResult {
    val json = licenceRequest(baseUrl, "/v1/public/licence/recovery", device(deviceId, deviceKey))
    return readLicenceAnswer { PublicLicenceRecoveryIssueResult(json.getString("recoveryToken"), json.getLong("entitlementId")) }
}

/** The latest app build for this device's ABI. Throws PublicApiException. */
suspend fun fetchAppUpdateInfo(baseUrl: String): AppUpdateInfo {
    val is64 = Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()
    val json = licenceRequest(baseUrl, "/v1/public/app/update?versionCode=${BuildConfig.VERSION_CODE}&abi64=$is64&channel=" +
        URLEncoder.encode(if (BuildConfig.IS_PLAY_BUILD) "play" else "direct", "UTF-8"), null)
    return readLicenceAnswer {
        AppUpdateInfo(
            versionName = json.getString("versionName"),
            versionCode = json.getInt("versionCode"),
            downloadUrl = json.getString("downloadUrl"),
            downloaderCode = json.optString("downloaderCode", ""),
            uses64BitBuild = json.optBoolean("uses64BitBuild", is64),
            releaseNotes = json.optString("releaseNotes", ""),
            mandatory = json.optBoolean("mandatory", false)
        )
    }
}

/** The last answer the server gave, kept for when it cannot be reached; no access until it has answered. */
fun readPublicCachedAccessState(prefs: SharedPreferences): PublicCachedAccessState {
    val json = runCatching { JSONObject(prefs.getString(CACHED_ACCESS_KEY, null) ?: "{}") }.getOrDefault(JSONObject())
    return PublicCachedAccessState(
        hasAccess = json.optBoolean("hasAccess", false),
        trialDaysRemaining = json.optLong("trialDaysRemaining", 0L),
        status = json.optString("status", ""),
        activated = json.optBoolean("activated", false)
    )
}

/** Puts a device-check answer into the licence state and the cached access. */
fun applyPublicLicenceResult(
    prefs: SharedPreferences,
    licenceStatus: MutableState<String>,
    licenceActivated: MutableState<Boolean>,
    trialDaysRemaining: MutableState<Long>,
    effectiveLicenceAccess: MutableState<Boolean>,
    licenceMessage: MutableState<String>,
    licenceConfirmedActiveGeneration: MutableState<Long>,
    result: PublicLicenceApiResult
) {
    val access = result.activated || result.trialDaysRemaining > 0
    licenceStatus.value = result.status
    licenceActivated.value = result.activated
    trialDaysRemaining.value = result.trialDaysRemaining
    effectiveLicenceAccess.value = access
    licenceMessage.value = result.message
    if (result.activated) licenceConfirmedActiveGeneration.value += 1
    val cached = PublicCachedAccessState(access, result.trialDaysRemaining, result.status, result.activated)
    prefs.edit().putString(
        CACHED_ACCESS_KEY,
        JSONObject().put("hasAccess", cached.hasAccess).put("trialDaysRemaining", cached.trialDaysRemaining)
            .put("status", cached.status).put("activated", cached.activated).toString()
    ).apply()
}

/** The app's licence state, seeded from the cached access. */
class PublicLicenceState(cached: PublicCachedAccessState) {
    val status = mutableStateOf(cached.status)
    val activated = mutableStateOf(cached.activated)
    val trialDaysRemaining = mutableStateOf(cached.trialDaysRemaining)
    val effectiveAccess = mutableStateOf(cached.hasAccess)
    val message = mutableStateOf("")
    val confirmedActiveGeneration = mutableStateOf(0L)
    val busy = mutableStateOf(false)

    fun apply(prefs: SharedPreferences, result: PublicLicenceApiResult) =
        applyPublicLicenceResult(prefs, status, activated, trialDaysRemaining, effectiveAccess, message, confirmedActiveGeneration, result)

    /** The home's licence line. */
    fun statusText(): String = when {
        activated.value -> "Licence active"
        effectiveAccess.value -> "Trial: ${trialDaysRemaining.value} days left"
        status.value.isBlank() -> "Licence not confirmed"
        else -> "No licence"
    }
}
