package com.sollenex.app

import android.content.Context
import android.content.SharedPreferences
import android.view.KeyEvent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.sollenex.stubs.provider.ProviderStubServer

// What the section tests do as a user would, from MainActivity.
typealias AppRule = AndroidComposeTestRule<*, MainActivity>

fun AppRule.prefs(): SharedPreferences = activity.getSharedPreferences(SOLLENEX_PREFS, Context.MODE_PRIVATE)

fun AppRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) = waitUntil(timeoutMs) {
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
}

fun AppRule.pressKey(keyCode: Int) = runOnUiThread {
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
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
