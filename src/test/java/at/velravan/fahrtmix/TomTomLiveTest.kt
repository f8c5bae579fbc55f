/*
 * Runs the live traffic path against a local HTTP server from TomTomStub that serves
 * ../stubs/incidents.json. It answers stub-key and rejects wrong-key. Before each test the server
 * starts and the fahrtmix.tomtom.endpoint system property is pointed at it; after each test it
 * stops. The tests then go through SettingsViewModel's key test and TrafficViewModel's report
 * list.
 */
package at.velravan.fahrtmix

import androidx.test.core.app.ApplicationProvider

import at.velravan.fahrtmix.ui.settings.SettingsViewModel
import at.velravan.fahrtmix.ui.traffic.TrafficViewModel

import com.sun.net.httpserver.HttpServer

import java.nio.file.Path

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import stubs.TomTomStub

/** Live traffic through the app's own HttpTomTomClient, against the stand-in in stubs/. */
@RunWith(RobolectricTestRunner::class)
class TomTomLiveTest {

    private val app = ApplicationProvider.getApplicationContext<FahrtmixApp>()
    private lateinit var standIn: HttpServer

    @Before
    fun startStandIn() {
        // The file path is relative to the test working directory, one level up. The port the
        // server ends up on is read back from its address.
        standIn = TomTomStub.start(0, "stub-key", Path.of("../stubs/incidents.json"))
        System.setProperty(
            "fahrtmix.tomtom.endpoint",
            "http://localhost:${standIn.address.port}/traffic/services/5/incidentDetails",
        )
    }

    @After
    fun stopStandIn() = standIn.stop(0)

    @Test
    fun keyTestCountsMatchingIncidentsInWienAndRejectsAWrongKey() {
        val settings = SettingsViewModel.factory(app).create(SettingsViewModel::class.java)
        awaitUntil { settings.apiKeyInput.value != null }
        settings.updateApiKey("stub-key")
        settings.testApiKey()
        // Waits out the interim "Wird geprüft…" message, whatever result follows.
        awaitUntil { settings.keyTest.value?.message != "Wird geprüft…" }
        // Two incidents from the file count as matching in the Wien test area.
        assertEquals("TomTom antwortet. Im Testgebiet Wien sind 2 passende Meldungen.", settings.keyTest.value?.message)

        settings.updateApiKey("wrong-key")
        settings.testApiKey()
        awaitUntil { settings.keyTest.value?.message == "Schlüssel ungültig." }
    }

    @Test
    fun trafficTabShowsLiveReportsAndKeepsTheLastGoodListWhenTheServiceIsGone() {
        runBlocking { app.container.settings.setTomTomApiKey("stub-key") }
        val traffic = TrafficViewModel.factory(app).create(TrafficViewModel::class.java)
        // The view model starts loading when created, so the test waits until loading ends.
        awaitUntil { !traffic.state.value.isLoading }
        val reports = traffic.state.value.reports.map { it.report }
        // Live reports get motorways from their road numbers, and the file yields A1, A22, A23 and
        // S6.
        assertEquals(setOf("A1", "A22", "A23", "S6"), reports.map { it.motorway.code }.toSet())
        val a23 = reports.single { it.id == "tomtom:stub-a23-inzersdorf" }
        assertEquals("Stau auf der A23", a23.title)
        // Delay and length are rounded into minutes and kilometers, and two differing places give
        // "zwischen".
        assertEquals(
            "Auf der A23 Südosttangente zwischen Inzersdorf und Gürtel. Die Verzögerung beträgt etwa 12 Minuten. " +
                "Betroffen sind rund 3 Kilometer.",
            a23.description,
        )
        assertTrue(traffic.state.value.reports.all { it.relevant })

        // With the server gone the refresh fails, and the list must stay the last good one instead
        // of emptying.
        standIn.stop(0)
        traffic.refresh()
        awaitUntil { !traffic.state.value.isLoading }
        assertEquals(reports, traffic.state.value.reports.map { it.report })
    }
}
