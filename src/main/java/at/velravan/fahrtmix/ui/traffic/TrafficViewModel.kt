/*
 * Loads current traffic reports for the user's saved regions and routes, marks each one as
 * relevant or not, and publishes the outcome as a single UI state. The refresh path reads a
 * settings snapshot, queries the traffic repository, then runs the relevance filter on every
 * report. Monitoring start and stop are passed straight to the monitor controller. A companion
 * factory wires all three dependencies from the app container.
 */
package at.velravan.fahrtmix.ui.traffic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import at.velravan.fahrtmix.BuildConfig
import at.velravan.fahrtmix.FahrtmixApp
import at.velravan.fahrtmix.MonitorController
import at.velravan.fahrtmix.data.settings.SettingsRepository
import at.velravan.fahrtmix.domain.traffic.RelevanceFilter
import at.velravan.fahrtmix.domain.traffic.TrafficApiKey
import at.velravan.fahrtmix.domain.traffic.TrafficRepository
import at.velravan.fahrtmix.service.ServiceStatus

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TrafficViewModel(
    private val traffic: TrafficRepository,
    private val settingsRepository: SettingsRepository,
    private val monitor: MonitorController
) : ViewModel() {

    /**
     * Only refresh writes this; the UI reads it through the read-only state view below.
     */
    private val stateHolder = MutableStateFlow(TrafficUiState())
    val state: StateFlow<TrafficUiState> = stateHolder.asStateFlow()

    /** Reflektiert, ob der Dauerbetrieb derzeit laeuft. */
    val serviceRunning: MutableStateFlow<Boolean> = ServiceStatus.running

    /**
     * Ob die Live-Verkehrsabfrage nutzbar ist – also ob sich aus dem hinterlegten
     * Wert ein nicht leerer API-Key aufloesen laesst.
     */
    val liveTraffic: StateFlow<Boolean> = settingsRepository.tomTomApiKey
        .map { TrafficApiKey.resolve(it, BuildConfig.TRAFFIC_API_KEY).isNotEmpty() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = TrafficApiKey.resolve("", BuildConfig.TRAFFIC_API_KEY).isNotEmpty()
        )

    init {
        // Runs the first load at construction, so the screen gets data without an explicit call.
        refresh()
    }

    /** Ruft die aktuelle Verkehrslage ab und markiert jede Meldung als relevant oder nicht. */
    fun refresh() {
        // Each call starts its own coroutine, so overlapping refreshes run in parallel and
        // whichever finishes last sets the final state.
        viewModelScope.launch {
            // copy keeps the previously shown reports on screen while loading and clears any old
            // error.
            stateHolder.value = stateHolder.value.copy(isLoading = true, error = null)
            try {
                val settings = settingsRepository.current()
                val reports = traffic.currentReports(
                    regions = settings.regions,
                    routes = settings.routes
                )
                // Fetching and relevance checking use the same settings snapshot, so every row is
                // judged against the regions and routes that were queried.
                val rows = reports.map { report ->
                    ReportRow(
                        report = report,
                        relevant = RelevanceFilter.isRelevant(report, settings.regions, settings.routes)
                    )
                }
                stateHolder.value = TrafficUiState(isLoading = false, reports = rows)
            } catch (exception: Exception) {
                // Any exception, including a settings read failure, ends here; its details are
                // dropped and the other fields fall back to TrafficUiState defaults.
                stateHolder.value = TrafficUiState(
                    isLoading = false,
                    error = "Meldungen konnten nicht geladen werden."
                )
            }
        }
    }

    /** Startet den Dauerbetrieb. */
    fun startMonitoring() {
        monitor.start()
    }

    /** Beendet den Dauerbetrieb. */
    fun stopMonitoring() {
        monitor.stop()
    }

    companion object {
        /** Ein [ViewModelProvider.Factory], das das ViewModel aus den App-Diensten erzeugt. */
        fun factory(app: FahrtmixApp): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked because a TrafficViewModel is built whatever modelClass is
                // requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    TrafficViewModel(
                        traffic = app.container.traffic,
                        settingsRepository = app.container.settings,
                        monitor = app.container.monitor
                    ) as T
            }
    }
}
