package at.velravan.fahrtmix.ui.traffic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import at.velravan.fahrtmix.ui.MonitorButton

@Composable
fun TrafficScreen(viewModel: TrafficViewModel) {
    val state by viewModel.state.collectAsState()
    val live by viewModel.liveTraffic.collectAsState()
    val running by viewModel.serviceRunning.collectAsState()

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Verkehr", style = MaterialTheme.typography.headlineSmall)
                    Text(
                        if (live) "Live-Daten von TomTom" else "Beispieldaten (kein TomTom-Schlüssel)",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (state.isLoading) CircularProgressIndicator()
                IconButton(onClick = viewModel::refresh) {
                    Icon(Icons.Filled.Refresh, contentDescription = "Aktualisieren")
                }
            }
        }
        item { MonitorButton(running, viewModel::startMonitoring, viewModel::stopMonitoring) }
        state.error?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
        items(state.reports, key = { it.report.id }) { row -> ReportCard(row) }
    }
}

@Composable
private fun ReportCard(row: ReportRow) {
    val colors = if (row.relevant) {
        CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
    } else {
        CardDefaults.cardColors()
    }
    Card(Modifier.fillMaxWidth(), colors = colors) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                row.report.severity.label + if (row.relevant) " · relevant" else " · nicht relevant",
                style = MaterialTheme.typography.labelMedium,
                color = if (row.relevant) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(row.report.title, style = MaterialTheme.typography.titleMedium)
            Text(row.report.description, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
