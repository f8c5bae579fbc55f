package at.velravan.fahrtmix.ui.favorites

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import at.velravan.fahrtmix.data.favorites.Favorite

/**
 * Öffnet einen Favoriten über seine Spotify-URI, mit Fallback auf den HTTPS-Link,
 * wenn für die Spotify-URI kein Handler existiert.
 */
object SpotifyOpener {

    /** Liefert `true`, wenn irgendein passender Handler gefunden wurde. */
    fun open(context: Context, favorite: Favorite): Boolean {
        // Uri.parse does not validate, so a malformed spotifyUri surfaces only at startActivity.
        val appIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(favorite.spotifyUri),
        )
        // Only ActivityNotFoundException leads to the HTTPS fallback; other exceptions propagate.
        try {
            context.startActivity(appIntent)
            return true
        } catch (e: ActivityNotFoundException) {
            // Fallback: HTTPS-Link öffnen
        }
        return openHttps(context, favorite.httpsUrl)
    }

    /**
     * Returns false instead of throwing when no installed app handles the URL.
     */
    private fun openHttps(context: Context, url: String): Boolean {
        return try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
