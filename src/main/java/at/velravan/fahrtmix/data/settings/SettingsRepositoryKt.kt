@file:JvmName("SettingsRepositoryKt")

package at.velravan.fahrtmix.data.settings

import android.content.Context

import androidx.datastore.preferences.preferencesDataStore

/**
 * Settings and credentials live in separate files, each edited independently.
 */
internal val Context.settingsStore by preferencesDataStore(name = "fahrtmix_settings")

internal val Context.credentialStore by preferencesDataStore(name = "fahrtmix_credentials")
