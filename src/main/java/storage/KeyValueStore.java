package storage;

import android.content.SharedPreferences;

/** Writes string values into the store's preferences, one key at a time. */
public final class KeyValueStore {
  public final SharedPreferences preferences;

  public KeyValueStore(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  public void write(String key, String value) {
    preferences.edit().putString(key, value).commit();
  }
}
