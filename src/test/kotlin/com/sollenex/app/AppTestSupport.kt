package com.sollenex.app

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.platform.app.InstrumentationRegistry
import com.sollenex.stubs.provider.ProviderStubServer
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.InputDeviceBuilder
import org.robolectric.shadows.ShadowViewRootImpl

// What the section tests do as a user would, from MainActivity.
typealias AppRule = AndroidComposeTestRule<*, MainActivity>

fun AppRule.prefs(): SharedPreferences = activity.getSharedPreferences(SOLLENEX_PREFS, Context.MODE_PRIVATE)

fun AppRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) = waitUntil(timeoutMs) {
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
}

// Makes the device a TV as the app reads it (the leanback feature), out of touch mode as a TV starts;
// call before the activity starts.
fun useTelevision() {
    shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
    InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
}

// The remote: a D-pad (not virtual), as the app's text fields and key handlers see its keys.
private val remote = InputDeviceBuilder.newBuilder().setId(1).setName("Remote").setSources(InputDevice.SOURCE_DPAD or InputDevice.SOURCE_KEYBOARD).build()

// A key as the remote sends it: through the input stages of the top focusable window (a dialog above
// the activity), which first gets the window focus as on a device (Robolectric leaves it with the activity).
fun AppRule.pressKey(keyCode: Int) = runOnUiThread {
    val root = WindowManagerGlobal.getInstance().windowViews
        .last { (it.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 }.viewRootImpl
    if (!root.view.hasWindowFocus()) Shadow.extract<ShadowViewRootImpl>(root).callWindowFocusChanged(true)
    val now = SystemClock.uptimeMillis()
    for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
        root.dispatchInputEvent(KeyEvent(now, now, action, keyCode, 0, 0, remote.id, 0, 0, remote.sources).also { shadowOf(it).setDevice(remote) })
    }
}

// First run -> ADD PROVIDER MANUALLY -> the stub's Xtream login -> the home menu, consent answered.
fun AppRule.addStubProvider(stub: ProviderStubServer) {
    onNodeWithText("ADD PROVIDER MANUALLY").performClick()
    onNode(hasSetTextAction() and hasText("Portal URL")).performTextInput(stub.baseUrl())
    onNode(hasSetTextAction() and hasText("Username")).performTextInput(stub.username())
    onNode(hasSetTextAction() and hasText("Password")).performTextInput(stub.password())
    onNodeWithText("SAVE & LOAD PROVIDER").performClick()
    waitForText("ESSENTIAL ONLY")
    onNodeWithText("ESSENTIAL ONLY").performClick()
}

// Stand-in for android.system.Os.rename, which does nothing under Robolectric: the one-day store
// publishes its build with it.
@Implements(android.system.Os::class)
class ShadowOsRename {
    companion object {
        @JvmStatic
        @Implementation
        fun rename(oldPath: String, newPath: String) = check(File(oldPath).renameTo(File(newPath)))
    }
}
