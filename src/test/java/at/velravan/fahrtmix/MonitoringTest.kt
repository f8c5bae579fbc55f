/*
 * Covers spoken announcements and the foreground monitoring service under Robolectric. The test
 * plays the device: it completes the text-to-speech engine's init, idles the main looper, and
 * reads notifications, audio focus and service starts from shadows. Robolectric only records
 * started services. So startService takes the intent recorded by app.container.monitor.start() and
 * builds MonitorService from it by hand. ServiceStatus.running is read as the flag for whether the
 * service is alive.
 */
package at.velravan.fahrtmix

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Looper
import android.speech.tts.TextToSpeech

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import at.velravan.fahrtmix.data.traffic.SampleTrafficSource
import at.velravan.fahrtmix.domain.traffic.RelevanceFilter
import at.velravan.fahrtmix.domain.traffic.UserSettings
import at.velravan.fahrtmix.service.MonitorService
import at.velravan.fahrtmix.service.ServiceStatus
import at.velravan.fahrtmix.service.SpeakOutcome
import at.velravan.fahrtmix.ui.settings.SettingsViewModel
import at.velravan.fahrtmix.ui.settings.TestPlayback

import java.time.Duration
import java.util.Locale

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class MonitoringTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<FahrtmixApp>()

    /** Plays the device's part: the engine reports ready, with or without German. */
    private fun engineReady(german: Boolean = true): ShadowTextToSpeech {
        // The shadow engine only reports registered locales as available, so leaving German out
        // makes the app find no German voice.
        if (german) ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN)
        // The app creates its engine on its own schedule, so this waits for an instance before
        // calling its init listener by hand.
        awaitUntil { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).apply { onInitListener.onInit(TextToSpeech.SUCCESS) }
    }

    /**
     * Idles the main looper 50 times with 10 ms pauses, about half a second in all, so work posted
     * from background threads reaches the main thread and runs.
     */
    private fun settle() = repeat(50) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    /**
     * Gives the text "null" when there is no notification or title, because toString is called on
     * the nullable result without a safe call.
     */
    private fun title(notification: Notification?) = notification?.extras?.getCharSequence(Notification.EXTRA_TITLE).toString()

    private fun shownTitle() = title(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1))

    /**
     * start() only requests the service, and nextStartedService consumes that recorded request.
     * The service is then created and given startCommand with startId 1. The controller is
     * returned so tests can reach the service, send more commands or destroy it.
     */
    private fun startService() = run {
        app.container.monitor.start()
        Robolectric.buildService(MonitorService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    }

    @Test
    fun testAnnouncementIsSpokenWhileTheMusicIsDucked() {
        val settings = SettingsViewModel.factory(app).create(SettingsViewModel::class.java)
        // playTest creates the engine, so engineReady must come after it or there is no instance
        // to wait for.
        settings.playTest()
        val engine = engineReady()
        awaitUntil { settings.testPlayback.value is TestPlayback.Finished }
        assertEquals(TestPlayback.Finished(SpeakOutcome.SPOKEN), settings.testPlayback.value)
        assertTrue(engine.lastSpokenText.startsWith("Dies ist eine Testmeldung von Fahrtmix."))
        val audio = shadowOf(app.getSystemService(AudioManager::class.java))
        // Speaking asks for transient focus that lets other audio duck, and gives the focus back
        // afterwards.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, audio.lastAudioFocusRequest.durationHint)
        assertTrue(audio.lastAbandonedAudioFocusRequest != null)
    }

    @Test
    fun missingGermanVoiceIsReported() {
        val settings = SettingsViewModel.factory(app).create(SettingsViewModel::class.java)
        settings.playTest()
        val engine = engineReady(german = false)
        awaitUntil { settings.testPlayback.value is TestPlayback.Finished }
        assertEquals(TestPlayback.Finished(SpeakOutcome.NO_GERMAN_VOICE), settings.testPlayback.value)
        assertTrue(settings.germanDataMissing.value)
        // Without a German voice nothing is spoken at all, and the view model flags the missing
        // voice data.
        assertNull(engine.lastSpokenText)
    }

    @Test
    fun startAsksForNotificationsFirstAndARefusalShowsAMessage() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNode(isSelectable() and hasText("Verkehr")).performClick()
        compose.onNodeWithText("Überwachung starten").performClick()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            // The start button first asks for exactly one permission, the notification permission.
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            // Refuses by calling the result callback directly, as the system dialog would.
            activity.onRequestPermissionsResult(
                request.requestCode,
                request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED),
            )
        }
        compose.onNodeWithText("Ohne Erlaubnis für Benachrichtigungen", substring = true).assertExists()
        // After a refusal no service start was recorded.
        assertNull(shadowOf(app).nextStartedService)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        compose.onNodeWithText("Überwachung starten").performClick()
        assertEquals(MonitorService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun monitoringSpeaksEachNewRelevantReportOnceAcrossRestarts() {
        // Records the current 900_000 ms (15-minute) window. If the window changes during the
        // test, one extra spoken report is allowed at the end.
        val bucket = System.currentTimeMillis() / 900_000
        val service = startService()
        assertTrue(ServiceStatus.running.value)
        assertEquals("Fahrtmix überwacht den Verkehr", title(shadowOf(service.get()).lastForegroundNotification))
        // Notification 1 shows this title while speaking is pending, so the first poll has found
        // something to say before the engine is made ready.
        awaitUntil { shownTitle() == "Fahrtmix liest eine Meldung vor" }

        val engine = engineReady()
        val defaults = UserSettings.default
        val relevant = SampleTrafficSource.catalog.filter { RelevanceFilter.isRelevant(it, defaults.regions, defaults.routes) }
        // The rolling A1 report in Niederösterreich is relevant too.
        val expected = relevant.map { it.spokenText() } + ("Neue Lage auf der A1 bei Pressbaum. " +
            "Auf der Westautobahn A1 im Bereich Pressbaum Richtung Wien stockt der Verkehr auf etwa drei Kilometern.")
        // The title returning to the monitoring text marks the end of the spoken queue.
        awaitUntil { shownTitle() == "Fahrtmix überwacht den Verkehr" }
        assertEquals(expected.toSet(), engine.spokenTextList.toSet())
        // Equal sets plus equal sizes show that each expected text was spoken and none twice, in
        // any order.
        assertEquals(expected.size, engine.spokenTextList.size)

        // The next poll and a restarted service find nothing new, unless the rolling report's id moved on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        settle()
        // Destroying and starting again checks that the announced ids outlive the service
        // instance.
        service.destroy()
        assertFalse(ServiceStatus.running.value)
        startService()
        settle()
        val rolled = if (System.currentTimeMillis() / 900_000 != bucket) 1 else 0
        // For example, 5 expected texts and 6 spoken pass only if the 15-minute window changed.
        assertTrue(engine.spokenTextList.size - expected.size <= rolled)
    }

    @Test
    fun announcementsOffSpeakNothing() {
        // Switched off before the service starts, so the first poll already sees it.
        runBlocking { app.container.settings.setAnnouncementsEnabled(false) }
        startService()
        settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        settle()
        // No engine instance was ever created, not merely nothing spoken.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals("Fahrtmix überwacht den Verkehr", shownTitle())
        runBlocking { app.container.settings.setAnnouncementsEnabled(true) }
    }

    @Test
    fun stopActionAndStopEndTheService() {
        val service = startService()
        // The foreground notification carries exactly one action.
        val stop = shadowOf(service.get()).lastForegroundNotification.actions.single()
        assertEquals("Beenden", stop.title)
        // savedIntent is the intent inside the action's PendingIntent. Sending it through
        // startCommand with startId 2 acts like tapping Beenden.
        val stopIntent = shadowOf(stop.actionIntent).savedIntent
        service.withIntent(stopIntent).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)

        // stop() goes through stopService, which the shadow records. Destroy still has to be
        // called by hand, and after it running is false.
        app.container.monitor.stop()
        assertEquals(MonitorService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        service.destroy()
        assertFalse(ServiceStatus.running.value)
    }
}
