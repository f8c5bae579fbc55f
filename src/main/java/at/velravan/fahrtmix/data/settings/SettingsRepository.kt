package at.velravan.fahrtmix.data.settings

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.domain.traffic.UserSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Settings and credentials live in separate files, each edited independently.
 */
internal val Context.settingsStore by preferencesDataStore(name = "fahrtmix_settings")

internal val Context.credentialStore by preferencesDataStore(name = "fahrtmix_credentials")

/**
 * Persists [UserSettings] in a Preferences DataStore and exposes them as a [Flow].
 *
 * @param context context used to reach the settings and credential stores.
 */
class SettingsRepository(private val context: Context) {

    // Maps the persisted preferences to [UserSettings][at.velravan.fahrtmix.domain.traffic.UserSettings].
    val settings: Flow<UserSettings> = context.settingsStore.data.map { it.toSettings() }

    // Read from the separate credential store; empty when no key is saved.
    val tomTomApiKey: Flow<String> = context.credentialStore.data.map { it[Keys.TOMTOM_API_KEY].orEmpty() }

    /** Current value of [settings] (collects the first emission). */
    suspend fun current(): UserSettings = settings.first()

    /** Adds [region] when it is absent, and removes it otherwise. */
    suspend fun toggleRegion(region: AustrianState) {
        // Reads from the prefs handed to edit rather than current(), so the read and write form
        // one atomic DataStore update and concurrent toggles don't drop each other's changes.
        context.settingsStore.edit { prefs ->
            val next = prefs.toSettings().regions.toMutableSet()
            // add returns false when the region is already present, so that case removes it
            // instead.
            if (!next.add(region)) next.remove(region)
            // Stored as enum names, so renaming an AustrianState constant makes saved entries
            // unreadable. Removing the last region stores an empty set, which reads back as empty
            // rather than as the default.
            prefs[Keys.REGIONS] = next.map { it.name }.toSet()
        }
    }

    /** Adds [route] when it is absent, and removes it if already monitored. */
    suspend fun toggleRoute(route: Motorway) {
        context.settingsStore.edit { prefs ->
            val next = prefs.toSettings().routes.toMutableSet()
            // add returns false when the route is already monitored, so that case removes it
            // instead.
            if (!next.add(route)) next.remove(route)
            prefs[Keys.ROUTES] = next.map { it.name }.toSet()
        }
    }

    /** Sets the refresh cadence, clamped by [UserSettings.coerceInterval]. */
    suspend fun setInterval(minutes: Int) {
        context.settingsStore.edit { it[Keys.INTERVAL] = UserSettings.coerceInterval(minutes) }
    }

    /** Enables or disables announcements. */
    suspend fun setAnnouncementsEnabled(enabled: Boolean) {
        context.settingsStore.edit { it[Keys.ANNOUNCEMENTS] = enabled }
    }

    /**
     * Returns an empty string when no key is stored.
     */
    suspend fun currentTomTomApiKey(): String = tomTomApiKey.first()

    /** Saves a trimmed TomTom key, or removes the stored key when the input is blank. */
    suspend fun setTomTomApiKey(value: String) {
        context.credentialStore.edit { prefs ->
            val trimmed = value.trim()
            if (trimmed.isEmpty()) prefs.remove(Keys.TOMTOM_API_KEY) else prefs[Keys.TOMTOM_API_KEY] = trimmed
        }
    }

    /**
     * Missing keys fall back to UserSettings.default. The interval is clamped again here, so an
     * out-of-range stored value is never exposed.
     */
    private fun Preferences.toSettings(): UserSettings {
        val regionsRaw = this[Keys.REGIONS]
        val routesRaw = this[Keys.ROUTES]
        return UserSettings(
            // Unknown stored names are skipped instead of failing.
            regions = regionsRaw
                ?.mapNotNull { name -> runCatching { AustrianState.valueOf(name) }.getOrNull() }
                ?.toSet()
                ?: UserSettings.default.regions,
            routes = routesRaw
                ?.mapNotNull { name -> runCatching { Motorway.valueOf(name) }.getOrNull() }
                ?.toSet()
                ?: UserSettings.default.routes,
            intervalMinutes = UserSettings.coerceInterval(this[Keys.INTERVAL] ?: UserSettings.default.intervalMinutes),
            announcementsEnabled = this[Keys.ANNOUNCEMENTS] ?: UserSettings.default.announcementsEnabled,
        )
    }

    /**
     * These names are the persisted keys. Changing one orphans any value already saved under it.
     */
    private object Keys {
        val REGIONS = stringSetPreferencesKey("regions")
        val ROUTES = stringSetPreferencesKey("routes")
        val INTERVAL = intPreferencesKey("interval_minutes")
        val ANNOUNCEMENTS = booleanPreferencesKey("announcements_enabled")
        val TOMTOM_API_KEY = stringPreferencesKey("tomtom_api_key")
    }
}
