/*
 * Editor whose every operation, including apply and commit, throws StorageException with
 * READ_ONLY_STORAGE, so nothing can be written through it. SnapshotPreferences returns it from
 * edit.
 */
package app.call;

import android.content.SharedPreferences;

import java.util.Set;

public final class ReadOnlyEditor
  implements SharedPreferences.Editor
{
  /**
   * Always throws and never returns normally.
   */
  public static void failReadOnly()
  {
    throw new StorageException("READ_ONLY_STORAGE");
  }
  
  @Override
  public final void apply()
  {
    failReadOnly();
    // This throw is never reached, because failReadOnly always throws; it only meets Java's rule
    // that a non-void method must end in a return or a throw.
    throw null;
  }
  
  @Override
  public final SharedPreferences.Editor clear()
  {
    failReadOnly();
    throw null;
  }
  
  @Override
  public final boolean commit()
  {
    failReadOnly();
    throw null;
  }
  
  @Override
  public final SharedPreferences.Editor putBoolean(String key, boolean value)
  {
    failReadOnly();
    throw null;
  }
  
  @Override
  public final SharedPreferences.Editor putFloat(String key, float value)
  {
    failReadOnly();
    throw null;
  }
  
  @Override
  public final SharedPreferences.Editor putInt(String key, int value)
  {
    failReadOnly();
    throw null;
  }
  
  @Override
  public final SharedPreferences.Editor putLong(String key, long value)
  {
    failReadOnly();
    throw null;
  }
  
  @Override
  public final SharedPreferences.Editor putString(String key, String value)
  {
    failReadOnly();
    throw null;
  }
  
  @Override
  public final SharedPreferences.Editor putStringSet(String key, Set values)
  {
    failReadOnly();
    throw null;
  }
  
  @Override
  public final SharedPreferences.Editor remove(String key)
  {
    failReadOnly();
    throw null;
  }
}
