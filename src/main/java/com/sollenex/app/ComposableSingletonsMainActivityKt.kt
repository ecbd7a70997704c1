package com.sollenex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.sollenex.app.ui.theme.SOLLENEXTheme

// Composable lambdas from MainActivity.kt that capture nothing and are shared as singletons.
internal object ComposableSingletonsMainActivityKt {
    private val mainAppLambda: @Composable () -> Unit = { SolleNexApp() }

    private val televisionDensityLambda: @Composable () -> Unit = { MspTelevisionVisualDensity(mainAppLambda) }

    /**
     * Nesting order sets what each layer sees: the theme is outermost, so the television density
     * adjustment and the app both run inside it.
     */
    val themedAppLambda: @Composable () -> Unit = { SOLLENEXTheme(content = televisionDensityLambda) }

    /**
     * Static consent wording that captures no state, so one instance is shared by every caller.
     */
    val analyticsConsentLambda: @Composable () -> Unit = {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text("Allow anonymous app usage analytics and Google Ads measurement to help us understand how the app is used and improve our advertising.")
            // Keeps the two consent paragraphs visually separate.
            Spacer(modifier = Modifier.height(12.dp))
            Text("Personalised advertising is not enabled. You can change this choice later in Settings.")
        }
    }

    /**
     * The ColumnScope receiver means this can only be placed inside a Column; fillMaxSize with
     * center alignment puts the message in the middle of that space.
     */
    val noMatchingChannelsLambda: @Composable ColumnScope.() -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.fillMaxSize()
        ) {
            EmptyText("No matching TV channels.")
        }
    }

    val noMatchingMoviesLambda: @Composable ColumnScope.() -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.fillMaxSize()
        ) {
            EmptyText("No matching movies in this category.")
        }
    }

    val noMovieSelectedLambda: @Composable ColumnScope.() -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.fillMaxSize()
        ) {
            EmptyText("No movie selected.")
        }
    }

    // Content of a FocusOrangeButton.
    val focusOrangeButtonLambda: @Composable RowScope.() -> Unit = { Text("1080p Player", fontWeight = FontWeight.ExtraBold) }
}
