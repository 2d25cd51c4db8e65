/*
 * Read-only SharedPreferences view. contains, getAll and getString answer from a fixed snapshot
 * map, while the other getters and listener registration pass through to the original preferences.
 * edit returns a ReadOnlyEditor, so any write attempt throws.
 */
package app.call;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public final class SnapshotPreferences
  implements SharedPreferences
{
  /**
   * The map given to the constructor, held as Object and cast back to Map on each use.
   */
  public final Object snapshot;
  
  public final SharedPreferences original;
  
  public SnapshotPreferences(SharedPreferences original, Map snapshot)
  {
    this.original = original;
    this.snapshot = snapshot;
  }
  
  @Override
  public final boolean contains(String key)
  {
    // Presence follows the snapshot, so a key present only in original reports false here.
    return ((Map)snapshot).containsKey(key);
  }
  
  @Override
  public final SharedPreferences.Editor edit()
  {
    return new ReadOnlyEditor();
  }
  
  @Override
  public final Map getAll()
  {
    return kotlin.collections.MapsKt.toMap((Map)snapshot);
  }
  
  @Override
  public final boolean getBoolean(String key, boolean defValue)
  {
    // Unlike getString, this reads live values from original, not from the snapshot.
    return original.getBoolean(key, defValue);
  }
  
  @Override
  public final float getFloat(String key, float defValue)
  {
    return original.getFloat(key, defValue);
  }
  
  @Override
  public final int getInt(String key, int defValue)
  {
    return original.getInt(key, defValue);
  }
  
  @Override
  public final long getLong(String key, long defValue)
  {
    return original.getLong(key, defValue);
  }
  
  @Override
  public final String getString(String key, String defValue)
  {
    // A missing key, or one mapped to null, gives defValue. A non-String value, for example an
    // Integer, throws VALUE_UNAVAILABLE instead of being converted.
    Object local = ((Map)snapshot).get(key);
    if (local == null) {
      return defValue;
    }
    if ((local instanceof String)) {
      return (String)local;
    }
    throw new StorageException("VALUE_UNAVAILABLE");
  }
  
  @Override
  public final Set getStringSet(String key, Set defValues)
  {
    return original.getStringSet(key, defValues);
  }
  
  @Override
  public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    original.registerOnSharedPreferenceChangeListener(listener);
  }
  
  @Override
  public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    original.unregisterOnSharedPreferenceChangeListener(listener);
  }
}
