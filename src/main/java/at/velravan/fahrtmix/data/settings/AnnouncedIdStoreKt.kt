@file:JvmName("AnnouncedIdStoreKt")

package at.velravan.fahrtmix.data.settings

import android.content.Context

import androidx.datastore.preferences.preferencesDataStore

/**
 * A separate file, kept apart from the settings and credential stores.
 */
internal val Context.announcedStore by preferencesDataStore(name = "fahrtmix_announced")
