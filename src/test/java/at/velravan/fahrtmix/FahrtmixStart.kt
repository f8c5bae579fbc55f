/*
 * Runs each AppTab, in declaration order, through the same loop: click, let the UI settle,
 * capture. The screen is fixed at 400 by 800 dp. Native graphics mode makes the drawn bitmap hold
 * real pixels.
 */
package at.velravan.fahrtmix

import android.graphics.Bitmap

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performClick
import androidx.core.view.drawToBitmap

import at.velravan.fahrtmix.ui.AppTab

import java.io.File

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts Fahrtmix in its host, Robolectric: FahrtmixApp and MainActivity, then opens each tab and
 * writes a screenshot of it under target/screenshots. Run by name (see the README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class FahrtmixStart {

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The path is relative to the working directory of the test run, and mkdirs leaves an
        // existing folder as it is.
        val folder = File("target/screenshots").apply { mkdirs() }
        for (tab in AppTab.entries) {
            app.onNode(isSelectable() and hasText(tab.label)).performClick()
            app.waitForIdle()
            // The sleep between two idle waits gives work that starts after the first wait time to
            // finish before the capture.
            Thread.sleep(500)
            app.waitForIdle()
            // Names files by one-based position, then enum name, so the first entry gives
            // 1-<name>.png and a folder listing shows them in tab order.
            val file = File(folder, "${tab.ordinal + 1}-${tab.name}.png")
            // Draws the whole decor view, not only the Compose content, as a PNG. The use block
            // closes the stream even if compression throws.
            file.outputStream().use { app.activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }
    }
}
