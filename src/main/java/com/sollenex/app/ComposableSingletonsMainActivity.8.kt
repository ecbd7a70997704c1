package com.sollenex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Holder of composable lambdas for MainActivity: the lambda properties and the
// content functions that draw the button and label texts.
object ComposableSingletonsMainActivity {
    /**
     * Kept as vals in a singleton so each lambda is created once and the same instance is reused
     * on every recomposition. RowScope is the receiver material3 Button gives its content.
     */
    internal val lambda1030891229: @Composable RowScope.() -> Unit = {
        lambda1030891229Content()
    }

    /**
     * The LazyItemScope receiver means this lambda can only run as an item of a lazy list.
     */
    internal val lambda1245929680: @Composable LazyItemScope.() -> Unit = {
        lambda1245929680Content()
    }

    internal val lambda104141509: @Composable RowScope.() -> Unit = {
        lambda104141509Content()
    }

    internal val lambda1326103815: @Composable RowScope.() -> Unit = {
        lambda1326103815Content()
    }

    internal val lambda1251327106: @Composable ColumnScope.() -> Unit = {
        lambda1251327106Content()
    }

    internal val lambda1303491158: @Composable RowScope.() -> Unit = {
        lambda1303491158Content()
    }

    internal val lambda1142309754: @Composable RowScope.() -> Unit = {
        lambda1142309754Content()
    }

    internal val lambda1076813996: @Composable RowScope.() -> Unit = {
        lambda1076813996Content()
    }

    internal val lambda1241757617: @Composable RowScope.() -> Unit = {
        lambda1241757617Content()
    }

    internal val lambda1263832543: @Composable RowScope.() -> Unit = {
        lambda1263832543Content()
    }

    internal val lambda1074890270: @Composable RowScope.() -> Unit = {
        lambda1074890270Content()
    }

    /**
     * The 50 ms here is only label text; nothing in this file sets the step size.
     */
    @Composable
    fun RowScope.lambda457888286Content() {
        Text("AUDIO EARLIER -50 ms", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1702274649Content() {
        Text("RESET TO 0", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda135207654Content() {
        Text("AUDIO LATER +50 ms", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1972689957Content() {
        Text("EXIT", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1724013539Content() {
        Text("BACK", fontSize = 10.sp)
    }

    /**
     * maxLines = 1 keeps the label from wrapping; text that does not fit is clipped instead.
     */
    @Composable
    fun RowScope.lambda1795506440Content() {
        Text("AUDIO", fontSize = 9.sp, maxLines = 1)
    }

    /**
     * This BACK is 11 sp, unlike the 10 sp BACK in lambda1724013539Content; the lambda1241757617
     * property draws this one.
     */
    @Composable
    fun RowScope.lambda1241757617Content() {
        Text("BACK", fontSize = 11.sp)
    }

    @Composable
    fun RowScope.lambda2086747415Content() {
        Text("CH -", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1452774816Content() {
        Text("LAST", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1263832543Content() {
        Text("GUIDE", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1074890270Content() {
        Text("CH +", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1130890215Content() {
        Text("RW", fontSize = 8.sp)
    }

    @Composable
    fun RowScope.lambda202598305Content() {
        Text("AUDIO", fontSize = 8.sp, maxLines = 1)
    }

    /**
     * With no fontSize, the size comes from the surrounding text style instead of a fixed sp
     * value.
     */
    @Composable
    fun RowScope.lambda617591839Content() {
        Text("REFRESH")
    }

    @Composable
    fun RowScope.lambda507567434Content() {
        Text("CLOSE")
    }
}
