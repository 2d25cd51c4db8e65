/*
 * Checks MainActivity's shared_preferences channel. apply writes a whole map in one call, then the
 * per-key getters and getKeys read the values back. A corrupt DataStore file makes getAll fail,
 * with the exception's class name as the error code.
 */
package com.zenlavia.app;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private static final String CHANNEL = "io.zenlavia/shared_preferences";

    @Test
    public void writesTwoKeysAndReadsEachAndTheKeySetBack() {
        Dart dart = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("greeting", "hello");
        values.put("count", 3);
        // apply answers true. getInt and readInt both return the stored Integer 3.
        assertEquals(true, dart.invoke(CHANNEL, "apply", values));
        assertEquals("hello", dart.invoke(CHANNEL, "getString", Map.of("key", "greeting")));
        assertEquals(3, dart.invoke(CHANNEL, "getInt", Map.of("key", "count")));
        assertEquals(3, dart.invoke(CHANNEL, "readInt", Map.of("key", "count")));
        // getKeys answers a List; it is compared as a set because its order is not checked.
        assertEquals(Set.of("greeting", "count"), Set.copyOf((List<?>) dart.invoke(CHANNEL, "getKeys", null)));
    }

    @Test
    public void rethrowsTheReadFailureOfACorruptStore() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "datastore/FlutterSharedPreferences.preferences_pb");
        file.getParentFile().mkdirs();
        // A one-byte file at the store's path is expected to fail to parse. The reply's first
        // element then names CorruptionException.
        Files.write(file.toPath(), new byte[] {0x0f});
        List<?> reply = new Dart(activity).call(CHANNEL, "getAll", null);
        assertEquals("CorruptionException", reply.get(0));
    }
}
