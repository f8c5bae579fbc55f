/*
 * Records announced ids as one newline-joined string in a Preferences DataStore, keeping only the
 * newest 300. ids() reads the current snapshot once, while markAnnounced rewrites the list inside
 * a single edit.
 */
package at.velravan.fahrtmix.data.settings

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal val Context.announcedStore by preferencesDataStore(name = "fahrtmix_announced")

/** Persists the set of ids we've already announced, across restarts. */
class AnnouncedIdStore(private val context: Context) {

    suspend fun ids(): Set<String> = context.announcedStore.data
        .map { decode(it[KEY_IDS]) }
        .first()
        .toSet()

    // Removing the id first moves a repeated id to the end, so it counts as newest and is never
    // stored twice; once the list reaches 301 entries, the oldest one is dropped.
    suspend fun markAnnounced(id: String) {
        context.announcedStore.edit { prefs ->
            val current = decode(prefs[KEY_IDS]).filterNot { it == id }
            // Keep only the most recent entries so the store doesn't grow forever.
            prefs[KEY_IDS] = (current + id).takeLast(MAX_IDS).joinToString("\n")
        }
    }

    // A missing key and blank lines both give an empty list.
    private fun decode(raw: String?): List<String> =
        (raw ?: "").lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()

    private companion object {
        const val MAX_IDS = 300
        val KEY_IDS = stringPreferencesKey("announced_ids")
    }
}
