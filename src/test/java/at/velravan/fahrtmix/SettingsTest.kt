/*
 * Changes settings through SettingsViewModel, then reads them back through a second
 * SettingsRepository on the same app. The second repository sees only what the first wrote to the
 * preferences DataStore file. Key handling is checked through the hint and test messages the view
 * model exposes, and the stored key through app.container.settings.
 */
package at.velravan.fahrtmix

import androidx.test.core.app.ApplicationProvider

import at.velravan.fahrtmix.data.settings.SettingsRepository
import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.ui.settings.SettingsViewModel

import java.io.File

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app = ApplicationProvider.getApplicationContext<FahrtmixApp>()
    private val viewModel by lazy { SettingsViewModel.factory(app).create(SettingsViewModel::class.java) }

    @Test
    fun changedSettingsAreThereAfterARestart() {
        viewModel.setInterval(15)
        viewModel.setAnnouncementsEnabled(false)
        // A7 is added and A1 removed, as the expected route set shows.
        viewModel.toggleRoute(Motorway.A7)
        viewModel.toggleRoute(Motorway.A1)
        // Removing every region leaves none, not the defaults.
        listOf(AustrianState.WIEN, AustrianState.NIEDEROESTERREICH, AustrianState.OBEROESTERREICH)
            .forEach(viewModel::toggleRegion)
        // A fresh repository plays the restart. Writes are asynchronous, so the test waits until
        // the emptied regions show before reading the rest.
        val restarted = SettingsRepository(app)
        awaitUntil { runBlocking { restarted.current() }.regions.isEmpty() }
        val settings = runBlocking { restarted.current() }
        assertEquals(15, settings.intervalMinutes)
        assertEquals(false, settings.announcementsEnabled)
        assertEquals(setOf(Motorway.A2, Motorway.A4, Motorway.A7, Motorway.A22, Motorway.A23, Motorway.S1), settings.routes)
        // The settings live in datastore/fahrtmix_settings.preferences_pb under filesDir.
        assertTrue(File(app.filesDir, "datastore/fahrtmix_settings.preferences_pb").length() > 0)
    }

    @Test
    fun savingAndTestingTheKeyShowTheirMessages() {
        // The input field stays null until the stored key has loaded.
        awaitUntil { viewModel.apiKeyInput.value != null }
        // A blank key is saved as a removal, and the app falls back to sample data.
        viewModel.updateApiKey("   ")
        viewModel.saveApiKey()
        awaitUntil { viewModel.keyHint.value != null }
        assertEquals("Schlüssel entfernt. Es gelten Beispieldaten.", viewModel.keyHint.value)
        viewModel.testApiKey()
        awaitUntil { viewModel.keyTest.value?.message == "Kein Schlüssel eingegeben." }

        viewModel.updateApiKey(" abc123 ")
        viewModel.saveApiKey()
        awaitUntil { viewModel.keyHint.value != null }
        assertEquals("Schlüssel auf diesem Gerät gespeichert.", viewModel.keyHint.value)
        // The spaces around the entered key are trimmed before it is stored.
        assertEquals("abc123", runBlocking { app.container.settings.currentTomTomApiKey() })
    }
}
