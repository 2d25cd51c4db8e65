package app.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/** The DataStore keys the reads look up, by the type each reads. */
object PreferenceKeys {
    fun stringKey(name: String): Preferences.Key<String> = stringPreferencesKey(name)

    fun intKey(name: String): Preferences.Key<Int> = intPreferencesKey(name)

    /** The typed read is the flag (boolean) read. */
    fun typedKey(name: String): Preferences.Key<Boolean> = booleanPreferencesKey(name)
}
