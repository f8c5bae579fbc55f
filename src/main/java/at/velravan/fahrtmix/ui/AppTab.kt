/*
 * Defines the three app tabs, each pairing its displayed label with a filled Material icon.
 */
package at.velravan.fahrtmix.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The declaration order fixes each tab's ordinal and the order in which entries lists them.
 */
enum class AppTab(val label: String, val icon: ImageVector) {
    Favoriten("Favoriten", Icons.Filled.Favorite),
    Verkehr("Verkehr", Icons.Filled.Place),
    Einstellungen("Einstellungen", Icons.Filled.Settings),
}
