package at.velravan.fahrtmix.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/** Starts monitoring (asking for the notification permission first) or stops it. */
@Composable
fun MonitorButton(running: Boolean, onStart: () -> Unit, onStop: () -> Unit) {
    var denied by remember { mutableStateOf(false) }
    val start = rememberStartMonitor(
        onStart = {
            denied = false
            onStart()
        },
        onDenied = { denied = true },
    )
    Column {
        if (running) {
            OutlinedButton(onClick = onStop) { Text("Überwachung beenden") }
        } else {
            Button(onClick = start) { Text("Überwachung starten") }
        }
        if (denied) {
            Text(
                "Ohne Erlaubnis für Benachrichtigungen kann die Überwachung nicht starten.",
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}
