package at.velravan.fahrtmix.ui.favorites

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import at.velravan.fahrtmix.ui.ShareInbox

@Composable
fun FavoritesScreen(viewModel: FavoritesViewModel) {
    val favorites by viewModel.favorites.collectAsState()
    val editor by viewModel.editor.collectAsState()
    val shared by ShareInbox.pending.collectAsState()
    val context = LocalContext.current
    var openError by remember { mutableStateOf(false) }

    LaunchedEffect(shared) {
        shared?.let {
            viewModel.startShared(it)
            ShareInbox.consume()
        }
    }

    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 96.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { Text("Favoriten", style = MaterialTheme.typography.headlineSmall) }
            if (openError) {
                item { Text("Keine App kann diesen Favoriten öffnen.", color = MaterialTheme.colorScheme.error) }
            }
            if (favorites.isEmpty()) {
                item { Text("Noch keine Favoriten. Teile einen Spotify-Link mit Fahrtmix oder füge ihn hinzu.") }
            }
            items(favorites, key = { it.id }) { favorite ->
                Card(
                    Modifier.fillMaxWidth().clickable { openError = !SpotifyOpener.open(context, favorite) },
                ) {
                    Row(Modifier.padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f).padding(vertical = 12.dp)) {
                            Text(favorite.name, style = MaterialTheme.typography.titleMedium)
                            Text(favorite.type.defaultName, style = MaterialTheme.typography.bodySmall)
                        }
                        IconButton(onClick = { viewModel.startEdit(favorite) }) {
                            Icon(Icons.Filled.Edit, contentDescription = "Bearbeiten")
                        }
                        IconButton(onClick = { viewModel.delete(favorite) }) {
                            Icon(Icons.Filled.Delete, contentDescription = "Löschen")
                        }
                    }
                }
            }
        }
        ExtendedFloatingActionButton(
            onClick = viewModel::startNew,
            icon = { Icon(Icons.Filled.Add, contentDescription = null) },
            text = { Text("Hinzufügen") },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
        )
    }

    editor?.let { state -> FavoriteEditor(state, viewModel) }
}

@Composable
private fun FavoriteEditor(state: EditorState, viewModel: FavoritesViewModel) {
    AlertDialog(
        onDismissRequest = viewModel::cancel,
        title = { Text(if (state.existingId == null) "Favorit hinzufügen" else "Favorit bearbeiten") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(state.link, viewModel::updateLink, label = { Text("Spotify-Link") })
                OutlinedTextField(state.name, viewModel::updateName, label = { Text("Name") })
                state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { TextButton(onClick = viewModel::save) { Text("Speichern") } },
        dismissButton = { TextButton(onClick = viewModel::cancel) { Text("Abbrechen") } },
    )
}
