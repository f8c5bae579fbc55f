/*
 * Launches MainActivity under Robolectric and clicks the selectable tabs Verkehr, Einstellungen
 * and Favoriten in turn. After each click it checks for a text that belongs to that tab.
 */
package at.velravan.fahrtmix

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun switchesThroughTheThreeTabs() {
        // This check runs before any click, so the app must open on the Favoriten tab with an
        // empty list. Substring matching lets the rest of the hint text change.
        app.onNodeWithText("Noch keine Favoriten", substring = true).assertExists()
        app.onNode(isSelectable() and hasText("Verkehr")).performClick()
        app.onNodeWithText("Beispieldaten (kein TomTom-Schlüssel)").assertExists()
        app.onNode(isSelectable() and hasText("Einstellungen")).performClick()
        app.onNodeWithText("Ansagen").assertExists()
        app.onNode(isSelectable() and hasText("Favoriten")).performClick()
        app.onNodeWithText("Noch keine Favoriten", substring = true).assertExists()
    }
}
