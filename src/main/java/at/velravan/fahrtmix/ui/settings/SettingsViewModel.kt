package at.velravan.fahrtmix.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import at.velravan.fahrtmix.BuildConfig
import at.velravan.fahrtmix.FahrtmixApp
import at.velravan.fahrtmix.MonitorController
import at.velravan.fahrtmix.data.settings.SettingsRepository
import at.velravan.fahrtmix.data.traffic.KeyTestResult
import at.velravan.fahrtmix.data.traffic.TomTomKeyCheck
import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.domain.traffic.TrafficApiKey
import at.velravan.fahrtmix.domain.traffic.UserSettings
import at.velravan.fahrtmix.service.AnnouncementSpeaker
import at.velravan.fahrtmix.service.ServiceStatus
import at.velravan.fahrtmix.service.SpeakOutcome

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * UI state and intents for the settings screen.
 *
 * Persistence is delegated to [SettingsRepository]; start/stop of monitoring
 * goes through [MonitorController].
 */
class SettingsViewModel(
    private val repository: SettingsRepository,
    private val speaker: AnnouncementSpeaker,
    private val monitor: MonitorController,
    private val keyCheck: TomTomKeyCheck,
) : ViewModel() {

    /** The saved settings as a state flow for the UI. */
    val settings: StateFlow<UserSettings> = repository.settings.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        UserSettings.default,
    )

    /** Whether the monitoring service is running right now. */
    val serviceRunning: MutableStateFlow<Boolean> = ServiceStatus.running

    private val _testPlayback = MutableStateFlow<TestPlayback>(TestPlayback.Idle)

    /** The state of the test announcement. */
    val testPlayback: StateFlow<TestPlayback> = _testPlayback

    /** Whether the German voice data is missing. */
    val germanDataMissing: MutableStateFlow<Boolean> = speaker.germanDataMissing

    /** Whether this build was set up with a TomTom key. */
    val buildConfigKeyPresent: Boolean = BuildConfig.TRAFFIC_API_KEY.isNotBlank()

    /** The key field as the user has edited it. Null until the saved key is loaded. */
    private val _apiKeyInput = MutableStateFlow<String?>(null)
    val apiKeyInput: StateFlow<String?> = _apiKeyInput

    /** The latest result of checking that key, or null if it has not been tested. */
    private val _keyTest = MutableStateFlow<KeyTestResult?>(null)
    val keyTest: StateFlow<KeyTestResult?> = _keyTest

    /** A short note about the last save, shown next to the key field. */
    private val _keyHint = MutableStateFlow<String?>(null)
    val keyHint: StateFlow<String?> = _keyHint

    private var checkingKey = false

    init {
        // Loads the saved key once; until then the field is null and save and test are no-ops.
        viewModelScope.launch { _apiKeyInput.value = repository.currentTomTomApiKey() }
    }

    fun updateApiKey(value: String) {
        _apiKeyInput.value = value
        // Editing clears the last save note so it never describes an older value.
        _keyHint.value = null
    }

    /** Saves the entered key and reports the result in [keyHint]. */
    fun saveApiKey() {
        // Null means the saved key has not loaded yet; saving then would do nothing useful, so the
        // call is dropped.
        val key = _apiKeyInput.value ?: return
        viewModelScope.launch {
            repository.setTomTomApiKey(key)
            // Whitespace-only input counts as clearing the key, although the untrimmed value is
            // what gets saved.
            _keyHint.value = when {
                key.trim().isNotEmpty() -> "Schlüssel auf diesem Gerät gespeichert."
                buildConfigKeyPresent ->
                    "Feld geleert. Der Schlüssel aus der Build-Konfiguration bleibt aktiv."
                else -> "Schlüssel entfernt. Es gelten Beispieldaten."
            }
        }
    }

    /** Checks the entered key and publishes the result in [keyTest]. */
    fun testApiKey() {
        val key = _apiKeyInput.value ?: return
        // Drops a second check while one is in flight.
        if (checkingKey) return
        viewModelScope.launch {
            checkingKey = true
            // A placeholder result with success false is shown until the check returns.
            _keyTest.value = KeyTestResult(false, "Wird geprüft…")
            try {
                val candidate = TrafficApiKey.resolve(key, BuildConfig.TRAFFIC_API_KEY)
                _keyTest.value = keyCheck.check(candidate)
            } finally {
                // Cleared in finally, so a check that throws does not block later tests.
                checkingKey = false
            }
        }
    }

    fun toggleRegion(region: AustrianState) {
        viewModelScope.launch { repository.toggleRegion(region) }
    }

    /** Toggles one road in or out of the watch list. */
    fun toggleRoute(route: Motorway) {
        viewModelScope.launch { repository.toggleRoute(route) }
    }

    /**
     * The value goes to the repository unchanged; no range check happens here.
     */
    fun setInterval(minutes: Int) {
        viewModelScope.launch { repository.setInterval(minutes) }
    }

    fun setAnnouncementsEnabled(enabled: Boolean) {
        viewModelScope.launch { repository.setAnnouncementsEnabled(enabled) }
    }

    /** Starts monitoring. */
    fun startMonitoring() {
        monitor.start()
    }

    /** Stops monitoring. */
    fun stopMonitoring() {
        monitor.stop()
    }

    /**
     * Speaks a test announcement. Updates [testPlayback] to
     * [TestPlayback.Running] while it speaks and [TestPlayback.Finished] with the
     * [SpeakOutcome] when it ends.
     */
    fun playTest() {
        // A tap while a test is already speaking is ignored; a finished result does not block a
        // new test.
        if (_testPlayback.value == TestPlayback.Running) return
        viewModelScope.launch {
            _testPlayback.value = TestPlayback.Running
            val outcome = speaker.speak(
                "Dies ist eine Testmeldung von Fahrtmix. " +
                    "Auf der A1 bei Wien stockt der Verkehr. " +
                    "Die Musik sollte danach wieder in voller Lautstärke laufen.",
            )
            // The outcome stays published until the UI calls consumeTestResult.
            _testPlayback.value = TestPlayback.Finished(outcome)
        }
    }

    /** Called by the UI after it has reported a test result; resets it to idle. */
    fun consumeTestResult() {
        // Only a finished result is cleared, so a test still speaking keeps its Running state.
        if (_testPlayback.value is TestPlayback.Finished) {
            _testPlayback.value = TestPlayback.Idle
        }
    }

    companion object {
        fun factory(app: FahrtmixApp): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked because this factory builds a SettingsViewModel whatever
                // class is requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    SettingsViewModel(
                        app.container.settings,
                        app.container.speaker,
                        app.container.monitor,
                        app.container.keyCheck,
                    ) as T
            }
    }
}
