/*
 * Exercises the favorites flow through a FavoritesViewModel built by the app's own factory, then
 * reads what was stored straight from app.container.favorites. A save goes through the editor:
 * startNew or startEdit opens it, the update calls fill it, and save either closes it (editor
 * becomes null) or sets an error. The UI tests launch MainActivity themselves, and the empty
 * compose rule attaches to whichever activity is running.
 */
package at.velravan.fahrtmix

import android.content.Intent

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import at.velravan.fahrtmix.domain.spotify.SpotifyContentType
import at.velravan.fahrtmix.domain.spotify.SpotifyLinkParser
import at.velravan.fahrtmix.ui.favorites.FavoritesViewModel

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A share text with prose before the link and a query after it. The parser must find the playlist
 * link inside the text and store it without the query.
 */
private const val SHARE = "Listen to Road Trip on Spotify https://open.spotify.com/playlist/37i9dQZF1DX9wC1KY45plY?si=abc"
/**
 * A bare album link with no surrounding text, so no name can be suggested from it.
 */
private const val ALBUM = "https://open.spotify.com/album/4aawyAB9vmqN3uQ7FjRGTy"

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<FahrtmixApp>()
    /**
     * Lazy, so the view model is only created when a test uses it; the two tests that launch the
     * activity never build it.
     */
    private val viewModel by lazy { FavoritesViewModel.factory(app).create(FavoritesViewModel::class.java) }

    /**
     * Blocks until the favorites flow emits once and returns that snapshot.
     */
    private fun stored() = runBlocking { app.container.favorites.observe().first() }

    private fun save(link: String, name: String = "") {
        viewModel.startNew()
        viewModel.updateLink(link)
        viewModel.updateName(name)
        viewModel.save()
        // Saving is asynchronous. Waiting for either an error or a closed editor covers both
        // outcomes, so callers can then check the error or the stored list.
        awaitUntil { viewModel.editor.value?.error != null || viewModel.editor.value == null }
    }

    @Test
    fun pastedShareTextWithBlankNameIsListedUnderItsSuggestedName() {
        save(SHARE)
        val saved = stored().single()
        assertEquals("Road Trip", saved.name)
        assertEquals("spotify:playlist:37i9dQZF1DX9wC1KY45plY", saved.spotifyUri)
    }

    @Test
    fun blankNameWithoutSuggestionTakesTheTypesDefaultName() {
        save(ALBUM, "  ")
        assertEquals("Album", stored().single().name)
    }

    @Test
    fun textWithoutLinkAndLinkAlreadySavedShowTheirErrors() {
        save("Road Trip ohne Link")
        assertEquals("Kein Spotify-Link gefunden.", viewModel.editor.value?.error)
        save(SHARE)
        // The same playlist id under an intl-de path, with another name, still counts as already
        // saved. Duplicates are therefore found by the parsed link, not by the raw text or the
        // name.
        save("https://open.spotify.com/intl-de/playlist/37i9dQZF1DX9wC1KY45plY", "Nochmal")
        assertEquals("Dieser Link ist schon gespeichert.", viewModel.editor.value?.error)
        assertEquals(1, stored().size)
    }

    @Test
    fun editsRenamesRelinksAndDeletes() {
        save(SHARE)
        viewModel.startEdit(stored().single())
        viewModel.updateName("Urlaub")
        viewModel.save()
        // Each edit waits for the stored value to change before the next startEdit, because
        // startEdit takes the item as currently stored.
        awaitUntil { stored().single().name == "Urlaub" }
        viewModel.startEdit(stored().single())
        viewModel.updateLink(ALBUM)
        viewModel.save()
        awaitUntil { stored().single().type == SpotifyContentType.ALBUM }
        viewModel.delete(stored().single())
        awaitUntil { stored().isEmpty() }
    }

    @Test
    fun tappingOpensTheSpotifyUriOrSaysThatNoAppCan() {
        // Inserted straight into the repository before launch, so the list shows it on first
        // composition. The !! also asserts that SHARE parses.
        runBlocking { app.container.favorites.add("Road Trip", SpotifyLinkParser.parse(SHARE)!!) }
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Road Trip").performClick()
        // Robolectric records started activities instead of running them. The recorded intent is a
        // VIEW intent that carries the spotify: URI, not the https link.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("spotify:playlist:37i9dQZF1DX9wC1KY45plY", opened.dataString)

        // With checkActivities(true), starting an activity that nothing resolves throws. That
        // drives the app into showing its no-app message.
        shadowOf(app).checkActivities(true)
        compose.onNodeWithText("Road Trip").performClick()
        compose.onNodeWithText("Keine App kann diesen Favoriten öffnen.").assertExists()
    }

    @Test
    fun sharedTextOpensTheFilledEditor() {
        val share = Intent(app, MainActivity::class.java)
            .setAction(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, SHARE)
        // An ACTION_SEND text/plain intent must open the add dialog with the shared text as the
        // link and the suggested name already filled in.
        ActivityScenario.launch<MainActivity>(share)
        compose.onNodeWithText("Favorit hinzufügen").assertExists()
        compose.onNodeWithText(SHARE).assertExists()
        compose.onNodeWithText("Road Trip").assertExists()
        compose.onNodeWithText("Speichern").performClick()
        awaitUntil { stored().singleOrNull()?.name == "Road Trip" }
    }
}
