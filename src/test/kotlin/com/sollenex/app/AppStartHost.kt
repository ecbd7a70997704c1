package com.sollenex.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.sollenex.stubs.licence.LicenceStubServer
import com.sollenex.stubs.provider.ProviderStubServer
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start's host (not a test; surefire runs it only when named): launches MainActivity under
 * Robolectric as a TV (landscape, the leanback feature, keys as a remote's), or a phone held upright with
 * -Dstart.portrait=true, then follows the steps file given as -Dstart.steps, one action a line:
 *   click TEXT | type LABEL=VALUE | key DPAD_DOWN | wait MS | screenshot FILE.png | texts
 * The provider and licence stubs run on loopback meanwhile, the app's public API setting pointing
 * at the latter: ${PROVIDER_URL}, ${PROVIDER_USER}, ${PROVIDER_PASS} and ${LICENCE_URL} name them; any other ${NAME} is the environment variable NAME. The
 * screen's texts are printed after each step.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowOsRename::class])
class AppStartHost {
    init {
        val portrait = System.getProperty("start.portrait") == "true"
        RuntimeEnvironment.setQualifiers(if (portrait) "w411dp-h891dp-port" else "w960dp-h540dp-land-television")
        if (!portrait) useTelevision()
    }

    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val stub = ProviderStubServer.start(0)
        val licence = LicenceStubServer.start(0)
        val names = mapOf(
            "PROVIDER_URL" to stub.baseUrl(), "PROVIDER_USER" to stub.username(), "PROVIDER_PASS" to stub.password(),
            "LICENCE_URL" to licence.baseUrl()
        )
        names.forEach { (name, value) -> println("$name=$value") }
        composeRule.waitForIdle()
        // The setting that points the app's public API at the licence stand-in; written after the
        // first screen, so the install still counts as fresh.
        composeRule.activity.getSharedPreferences(SOLLENEX_PREFS, Context.MODE_PRIVATE).edit()
            .putString(PUBLIC_API_BASE_URL_KEY, licence.baseUrl()).commit()
        printScreen("start")
        val steps = System.getProperty("start.steps").orEmpty()
        if (steps.isNotBlank()) File(steps).readLines().map(String::trim)
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEach { line ->
                val step = Regex("\\$\\{(\\w+)}").replace(line) { names[it.groupValues[1]] ?: System.getenv(it.groupValues[1]).orEmpty() }
                val verb = step.substringBefore(' ')
                val argument = step.substringAfter(' ', "")
                when (verb) {
                    // A node below the fold of a scrolling list is scrolled into view first, as a user would.
                    "click" -> composeRule.onAllNodesWithText(argument).onFirst().apply {
                        if (hasAnyAncestor(hasScrollAction()).matches(fetchSemanticsNode())) performScrollTo()
                    }.performClick()
                    "type" -> composeRule.onAllNodes(hasSetTextAction() and hasText(argument.substringBefore('='), substring = true))
                        .onFirst().performTextInput(argument.substringAfter('='))
                    "key" -> composeRule.pressKey(KeyEvent.keyCodeFromString("KEYCODE_$argument"))
                    "wait" -> repeat((argument.toLong() / 50).toInt().coerceAtLeast(1)) {
                        Thread.sleep(50)
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                        // The app's own timers (its effects' delays) run on the compose test clock.
                        composeRule.mainClock.advanceTimeBy(50)
                    }
                    "screenshot" -> screenshot(File(argument))
                    "texts" -> Unit
                    else -> error("unknown step: $step")
                }
                composeRule.waitForIdle()
                printScreen(step)
            }
        stub.stop()
        licence.stop()
    }

    private fun printScreen(step: String) {
        println("== $step")
        if (composeRule.activity.isFinishing) {
            println("   (the app has finished)")
            return
        }
        val texts = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
            node.children.forEach(::collect)
        }
        composeRule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::collect)
        texts.forEach { println("   $it") }
        // What a remote's keys act on.
        composeRule.onAllNodes(isFocused()).fetchSemanticsNodes().forEach { node ->
            println("   (focus: ${node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" / ").orEmpty()})")
        }
    }

    private fun screenshot(file: File) {
        val view = composeRule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        composeRule.runOnUiThread { view.draw(Canvas(bitmap)) }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: ${file.absolutePath}")
    }
}
