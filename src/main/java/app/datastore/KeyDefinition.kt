/*
 * Turns one name-value pair into a change inside a DataStore edit; a value of any unlisted class,
 * such as a Float or a List, throws IllegalArgumentException naming the key and class.
 */
package app.datastore

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/** One key to apply: its value is stored under the key of the value's type; a null value removes the key. */
class KeyDefinition(val name: String, val value: Any?) {
    fun applyTo(preferences: MutablePreferences) {
        when (value) {
            // Removes keys of every type with this name, e.g. both a string and an int called "a";
            // filter first copies them into a list, so the map isn't changed while it is walked.
            null -> preferences.asMap().keys.filter { it.name == name }.forEach { preferences.remove(it) }
            is String -> preferences[stringPreferencesKey(name)] = value
            is Int -> preferences[intPreferencesKey(name)] = value
            is Long -> preferences[longPreferencesKey(name)] = value
            is Boolean -> preferences[booleanPreferencesKey(name)] = value
            is Double -> preferences[doublePreferencesKey(name)] = value
            else -> throw IllegalArgumentException("Unsupported value type for $name: ${value.javaClass.simpleName}")
        }
    }
}
