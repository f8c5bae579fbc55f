/*
 * Supplies the app's Material 3 theme. Two fixed color schemes are built once, and FahrtmixTheme
 * picks one from the system dark-mode setting each time it composes. It pairs that scheme with
 * default typography around the given content.
 */
package at.velravan.fahrtmix.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Ink is both onBackground and onSurface in the light scheme, so content on Paper and on Card gets
 * the same color.
 */
private val Ink = Color(0xFF1C1915)
private val Paper = Color(0xFFF6F3EC)

/**
 * Teal and Amber feed only the light scheme's primary and secondary; the dark scheme uses its own
 * literals.
 */
private val Card = Color(0xFFFFFCF7)
private val Teal = Color(0xFF0F3D4C)
private val Amber = Color(0xFF8A4B08)

/**
 * Roles not set here keep lightColorScheme's defaults.
 */
private val LightColors = lightColorScheme(
    primary = Teal,
    onPrimary = Color(0xFFF7F4EE),
    primaryContainer = Color(0xFFD5E8EC),
    onPrimaryContainer = Color(0xFF06242C),
    secondary = Amber,
    onSecondary = Color(0xFFFFF8EF),
    secondaryContainer = Color(0xFFF8E2C4),
    onSecondaryContainer = Color(0xFF3D2200),
    background = Paper,
    onBackground = Ink,
    surface = Card,
    onSurface = Ink,
    surfaceVariant = Color(0xFFE7E1D6),
    onSurfaceVariant = Color(0xFF514C45),
    error = Color(0xFF9B2335),
    onError = Color(0xFFFFF7F7),
    outline = Color(0xFFC8C0B4),
)

/**
 * Sets the same roles as the light scheme, so switching modes changes every role set there.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF8FDBE0),
    onPrimary = Color(0xFF00363D),
    primaryContainer = Color(0xFF144854),
    onPrimaryContainer = Color(0xFFC7F4F6),
    secondary = Color(0xFFF0B429),
    onSecondary = Color(0xFF3D2800),
    secondaryContainer = Color(0xFF5C3B07),
    onSecondaryContainer = Color(0xFFFFE3B3),
    background = Color(0xFF10161A),
    onBackground = Color(0xFFE7E2D8),
    surface = Color(0xFF182126),
    onSurface = Color(0xFFE7E2D8),
    surfaceVariant = Color(0xFF2A343A),
    onSurfaceVariant = Color(0xFFC9C2B6),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    outline = Color(0xFF5C564C),
)

@Composable
fun FahrtmixTheme(content: @Composable () -> Unit) {
    // No theme state is stored; the scheme follows the system setting whenever this recomposes.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        typography = Typography(),
        content = content,
    )
}
