package at.velravan.fahrtmix.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.domain.traffic.UserSettings
import at.velravan.fahrtmix.ui.MonitorButton

@Composable
fun SettingsScreen(viewModel: SettingsViewModel) {
    val settings by viewModel.settings.collectAsState()
    val running by viewModel.serviceRunning.collectAsState()
    val playback by viewModel.testPlayback.collectAsState()
    val germanMissing by viewModel.germanDataMissing.collectAsState()
    val apiKey by viewModel.apiKeyInput.collectAsState()
    val keyHint by viewModel.keyHint.collectAsState()
    val keyTest by viewModel.keyTest.collectAsState()
    var testResult by remember { mutableStateOf<String?>(null) }

    // The outcome is kept here once shown, so the view model can go back to idle.
    LaunchedEffect(playback) {
        (playback as? TestPlayback.Finished)?.let {
            testResult = it.outcome.message
            viewModel.consumeTestResult()
        }
    }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        item { Text("Einstellungen", style = MaterialTheme.typography.headlineSmall) }
        item { MonitorButton(running, viewModel::startMonitoring, viewModel::stopMonitoring) }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Ansagen", Modifier.weight(1f))
                Switch(settings.announcementsEnabled, viewModel::setAnnouncementsEnabled)
            }
        }
        item {
            Button(onClick = viewModel::playTest, enabled = playback != TestPlayback.Running) {
                Text(if (playback == TestPlayback.Running) "Testmeldung läuft…" else "Testmeldung abspielen")
            }
            testResult?.let { Text(it) }
            if (germanMissing) {
                Text(
                    "Die deutsche Sprachausgabe fehlt. Bitte die Sprachdaten für Deutsch installieren.",
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
        item { Section("Abfrage alle") }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                UserSettings.AllowedIntervals.forEach { minutes ->
                    FilterChip(
                        selected = settings.intervalMinutes == minutes,
                        onClick = { viewModel.setInterval(minutes) },
                        label = { Text("$minutes min") },
                    )
                }
            }
        }
        item { Section("TomTom-Schlüssel") }
        item {
            OutlinedTextField(
                apiKey.orEmpty(),
                viewModel::updateApiKey,
                Modifier.fillMaxWidth(),
                label = { Text("API-Schlüssel") },
                singleLine = true,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = viewModel::saveApiKey) { Text("Speichern") }
                OutlinedButton(onClick = viewModel::testApiKey) { Text("Testen") }
            }
            keyHint?.let { Text(it) }
            keyTest?.let {
                Text(it.message, color = if (it.success) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
            }
        }
        item { Section("Bundesländer") }
        toggles(AustrianState.entries, { it.label }, { it in settings.regions }, viewModel::toggleRegion)
        item { Section("Strecken") }
        toggles(Motorway.entries, { it.label }, { it in settings.routes }, viewModel::toggleRoute)
    }
}

@Composable
private fun Section(title: String) {
    Text(title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
}

private fun <T> LazyListScope.toggles(
    entries: List<T>,
    label: (T) -> String,
    checked: (T) -> Boolean,
    onToggle: (T) -> Unit,
) {
    items(entries) { entry ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked(entry), { onToggle(entry) })
            Text(label(entry))
        }
    }
}
