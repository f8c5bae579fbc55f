package at.velravan.fahrtmix

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

import at.velravan.fahrtmix.ui.AppTab
import at.velravan.fahrtmix.ui.ShareInbox
import at.velravan.fahrtmix.ui.favorites.FavoritesScreen
import at.velravan.fahrtmix.ui.favorites.FavoritesViewModel
import at.velravan.fahrtmix.ui.settings.SettingsScreen
import at.velravan.fahrtmix.ui.settings.SettingsViewModel
import at.velravan.fahrtmix.ui.theme.FahrtmixTheme
import at.velravan.fahrtmix.ui.traffic.TrafficScreen
import at.velravan.fahrtmix.ui.traffic.TrafficViewModel

/** The launcher: a navigation bar with the three tabs; also takes texts shared from other apps. */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) offerShared(intent)
        val app = application as FahrtmixApp
        setContent { FahrtmixTheme { FahrtmixTabs(app) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        offerShared(intent)
    }

    private fun offerShared(intent: Intent?) {
        if (intent?.action != Intent.ACTION_SEND || intent.type != "text/plain") return
        val text = intent.getStringExtra(Intent.EXTRA_TEXT) ?: return
        ShareInbox.offer(text, intent.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}

@Composable
private fun FahrtmixTabs(app: FahrtmixApp) {
    var tab by rememberSaveable { mutableStateOf(AppTab.Favoriten) }
    val shared by ShareInbox.pending.collectAsState()
    // A shared text is taken by the favorites screen.
    LaunchedEffect(shared) { if (shared != null) tab = AppTab.Favoriten }

    Scaffold(
        bottomBar = {
            NavigationBar {
                AppTab.entries.forEach { entry ->
                    NavigationBarItem(
                        selected = tab == entry,
                        onClick = { tab = entry },
                        icon = { Icon(entry.icon, contentDescription = null) },
                        label = { Text(entry.label) },
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            when (tab) {
                AppTab.Favoriten -> FavoritesScreen(viewModel(factory = FavoritesViewModel.factory(app)))
                AppTab.Verkehr -> TrafficScreen(viewModel(factory = TrafficViewModel.factory(app)))
                AppTab.Einstellungen -> SettingsScreen(viewModel(factory = SettingsViewModel.factory(app)))
            }
        }
    }
}
