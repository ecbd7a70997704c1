/*
 * Shows a QR code for a pairing's setup page and polls the public pairing API until a provider has
 * been submitted there. The pairing is created elsewhere and passed in, with any creation error as
 * text; the screen shows either that error or the code. A LaunchedEffect keyed on the pairing
 * drives the polling every few seconds on the IO dispatcher and ends on submission, expiry or an
 * API error, the last two by replacing the code with a message. Back and the cancel button both
 * call onCancel.
 */
package com.sollenex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The wait before each status check, including the first.
 */
private const val PAIR_POLL_INTERVAL_MS = 3_000L

/**
 * Shows the pairing's setup page as a QR code (or the error that creating it gave) and polls until
 * the user has submitted a provider there (onProviderSubmitted) or the pairing expires.
 */
@Composable
fun QrProviderSetupScreen(
    pair: PublicPairCreateResult?,
    error: String?,
    onCancel: () -> Unit,
    onProviderSubmitted: () -> Unit
) {
    // The system back action cancels the same way as the cancel button.
    BackHandler(onBack = onCancel)
    val context = LocalContext.current
    // Lets the running poll loop call the newest callback without restarting the effect when the
    // caller passes a new lambda.
    val currentOnProviderSubmitted by rememberUpdatedState(onProviderSubmitted)
    // Starts as the creation error; the poll loop replaces it on expiry or on an API failure,
    // which hides the QR code.
    var message by remember { mutableStateOf(error) }

    // A new pairing restarts polling and cancels the old loop; leaving the screen cancels it at
    // the next delay.
    LaunchedEffect(pair) {
        // Without a pairing there is nothing to poll, so only the error text is shown.
        val created = pair ?: return@LaunchedEffect
        val baseUrl = publicApiBaseUrl(context.getSharedPreferences(SOLLENEX_PREFS, Context.MODE_PRIVATE))
        try {
            while (true) {
                delay(PAIR_POLL_INTERVAL_MS)
                // fetchPublicPairStatus blocks on the network, so it runs off the main thread.
                val status = withContext(Dispatchers.IO) { fetchPublicPairStatus(baseUrl, created.pairToken) }
                // Calling the callback ends the loop; polling never continues after a submission.
                if (status.submitted) return@LaunchedEffect currentOnProviderSubmitted()
                if (status.status == "expired") {
                    message = "The QR code has expired."
                    return@LaunchedEffect
                }
            }
        } catch (e: PublicApiException) {
            message = e.message
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        BrandedBackgroundImage(scrimAlpha = 0.85f)
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth(0.78f)
                .background(brandSurface.copy(alpha = 0.90f), RoundedCornerShape(22.dp))
                .border(2.dp, brandSecondary.copy(alpha = 0.98f), RoundedCornerShape(22.dp))
                .padding(horizontal = 22.dp, vertical = 18.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("ADD PROVIDER BY QR CODE", color = brandSecondary, fontSize = 20.sp, textAlign = TextAlign.Center)
            when {
                // With neither a message nor a pairing an empty line is shown, leaving only the
                // cancel button below.
                message != null || pair == null -> Text(message.orEmpty(), color = brandText, fontSize = 13.sp, textAlign = TextAlign.Center)
                else -> {
                    QrCode(pair.setupUrl, Modifier.size(220.dp))
                    Text("Scan with your phone to add your provider", color = brandText, fontSize = 14.sp, textAlign = TextAlign.Center)
                    // The address in text, for opening it without scanning.
                    Text(pair.setupUrl, color = brandMutedText, fontSize = 11.sp, textAlign = TextAlign.Center)
                    FocusOrangeButton(
                        onClick = {
                            runCatching {
                                // NEW_TASK lets the view intent start from this context;
                                // runCatching keeps a missing browser from crashing the screen.
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(pair.setupUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(44.dp),
                        content = openSetupPageLabel
                    )
                }
            }
            // Shown in every state, so the user can always leave.
            FocusOrangeButton(
                onClick = onCancel,
                colors = darkButtonColors(),
                modifier = Modifier.fillMaxWidth().height(44.dp),
                content = cancelSetupLabel
            )
        }
    }
}

/** Black modules on white, drawn square by square so the code stays sharp at any size. */
@Composable
private fun QrCode(content: String, modifier: Modifier) {
    // Encoded once per setup address; width and height 0 give the smallest matrix, plus a 2-module
    // quiet margin.
    val matrix: BitMatrix = remember(content) {
        QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 2))
    }
    Canvas(modifier.semantics { contentDescription = "QR code of the setup page" }) {
        drawRect(Color.White)
        // Cells fill the shorter side: e.g. a 25-module matrix on a 550 px canvas gives 22 px
        // cells.
        val cell = size.minDimension / matrix.width
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            // Each cell is drawn half a pixel larger so fractional cell edges leave no light seams
            // between adjacent dark modules.
            if (matrix.get(x, y)) drawRect(Color.Black, Offset(x * cell, y * cell), Size(cell + 0.5f, cell + 0.5f))
        }
    }
}
