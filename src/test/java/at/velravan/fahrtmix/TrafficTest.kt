/*
 * Checks TrafficViewModel on the sample reports, with no key stored, and with a repository that
 * always throws. relevance() waits for loading to end and maps each report id to its relevant
 * mark, so tests compare the marks by id.
 */
package at.velravan.fahrtmix

import androidx.test.core.app.ApplicationProvider

import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.domain.traffic.TrafficReport
import at.velravan.fahrtmix.domain.traffic.TrafficRepository
import at.velravan.fahrtmix.ui.settings.SettingsViewModel
import at.velravan.fahrtmix.ui.traffic.TrafficViewModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrafficTest {

    private val app = ApplicationProvider.getApplicationContext<FahrtmixApp>()

    private fun TrafficViewModel.relevance(): Map<String, Boolean> {
        awaitUntil { !state.value.isLoading }
        return state.value.reports.associate { it.report.id to it.relevant }
    }

    @Test
    fun sampleReportsAreMarkedForTheSettingsAndTheMarksFollowAChange() {
        val traffic = TrafficViewModel.factory(app).create(TrafficViewModel::class.java)
        // No key is stored, so live traffic is off and the sample catalog is used.
        assertFalse(traffic.liveTraffic.value)
        val marks = traffic.relevance()
        // The catalog holds 14 reports. Under the default settings the Graz A9 and Innsbruck A12
        // reports are not relevant.
        assertEquals(14, marks.size)
        assertTrue(marks.getValue("sample-a1-linz-stau"))
        assertTrue(marks.getValue("sample-a2-graz-baustelle"))
        assertFalse(marks.getValue("sample-a9-graz-dicht"))
        assertFalse(marks.getValue("sample-a12-innsbruck"))

        val settings = SettingsViewModel.factory(app).create(SettingsViewModel::class.java)
        // Adding Steiermark and the A12 route should make both reports relevant. The view model
        // may not see the change at once, so each try refreshes and reads the marks again.
        settings.toggleRegion(AustrianState.STEIERMARK)
        settings.toggleRoute(Motorway.A12)
        awaitUntil {
            traffic.refresh()
            val next = traffic.relevance()
            next.getValue("sample-a9-graz-dicht") && next.getValue("sample-a12-innsbruck")
        }
    }

    @Test
    fun aFailedLoadShowsItsError() {
        // An object repository that always throws, passed straight into the constructor along with
        // the app's settings and monitor.
        val failing = object : TrafficRepository {
            override suspend fun currentReports(regions: Set<AustrianState>, routes: Set<Motorway>): List<TrafficReport> =
                throw java.io.IOException("offline")
        }
        val traffic = TrafficViewModel(failing, app.container.settings, app.container.monitor)
        awaitUntil { !traffic.state.value.isLoading }
        // The exception's own text is not shown; the error is a fixed message.
        assertEquals("Meldungen konnten nicht geladen werden.", traffic.state.value.error)
    }
}
