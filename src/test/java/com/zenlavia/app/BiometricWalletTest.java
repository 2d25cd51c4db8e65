/*
 * Robolectric tests that drive the biometric wallet channel through Dart, which plays the Dart
 * side of MainActivity's engine. Each test builds a fresh activity after registering the Android
 * keystore device, then calls storePassword, readPassword and deletePassword with maps made by
 * args and wallet. It checks the reply envelope and the preference entries and keystore keys
 * behind it. The static fields holdNext and nextError, and answer(), on BiometricPrompt steer how
 * the prompt ends before a call is made.
 */
package com.zenlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.biometric.BiometricPrompt;
import app.biometric.BiometricWalletPlugin;
import device.AndroidKeyStoreDevice;
import io.flutter.plugin.common.MethodCall;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BiometricWalletTest {
    static final String CHANNEL = "io.zenlavia/biometric_wallet";
    private MainActivity activity;
    private Dart dart;

    @Before
    public void setUp() {
        // Runs before the activity is built in every test; the later tests read and remove keys
        // straight from AndroidKeyStoreDevice.KEYS.
        AndroidKeyStoreDevice.register();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity);
    }

    /**
     * Arguments alternate key and value, so an odd count throws on pairs[i + 1]; for example
     * args("walletId", "w1") gives {walletId=w1}, kept in insertion order.
     */
    static Map<String, Object> args(String... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * The extra pairs are added after the base map, so a repeated key overrides it; wallet("1",
     * "password", "a") has five entries.
     */
    static Map<String, Object> wallet(String generation, String... more) {
        Map<String, Object> map = args("walletId", "w1", "reason", "Unlock", "publicKey", "pk1", "generation", generation);
        map.putAll(args(more));
        return map;
    }

    /**
     * The plugin keeps each wallet's ciphertext in this preference file, under
     * storageKey(walletId).
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("zenlavia_biometric_wallet_password_v2", Context.MODE_PRIVATE);
    }

    @Test
    public void storesReadsAndDeletesThePassword() throws Exception {
        assertEquals(true, dart.invoke(CHANNEL, "storePassword", wallet("1", "password", "hunter2")));
        // The default "" turns a missing entry into a failed startsWith rather than a null.
        assertTrue(prefs().getString(BiometricWalletPlugin.storageKey("w1"), "").startsWith("v2:"));
        assertEquals("hunter2", dart.invoke(CHANNEL, "readPassword", wallet("1")));
        assertEquals(true, dart.invoke(CHANNEL, "deletePassword", args("walletId", "w1")));
        // After a delete, a read answers null rather than an error.
        assertNull(dart.invoke(CHANNEL, "readPassword", wallet("1")));
    }

    @Test
    public void checksTheArgumentsInOrder() {
        // Each request adds one more valid argument than the one before, so each error names the
        // first bad argument; index 1 of an error envelope is its message and index 0 its code.
        assertEquals("Invalid wallet ID", dart.call(CHANNEL, "storePassword", args("walletId", "w\n1")).get(1));
        assertEquals("Invalid biometric prompt reason", dart.call(CHANNEL, "storePassword", args("walletId", "w1", "reason", " ")).get(1));
        // This request has a publicKey but no generation and gets the binding error.
        assertEquals("Invalid biometric wallet binding", dart.call(CHANNEL, "storePassword", args("walletId", "w1", "reason", "r", "publicKey", "pk")).get(1));
        List<?> noPassword = dart.call(CHANNEL, "storePassword", wallet("1", "password", ""));
        assertEquals("INVALID_ARGUMENT", noPassword.get(0));
        assertEquals("Invalid wallet password", noPassword.get(1));
    }

    @Test
    public void answersBusyWhileAPromptIsOpen() {
        // The first store's prompt stays open, so it gets no reply yet; its envelope lands in
        // first later.
        BiometricPrompt.holdNext = true;
        AtomicReference<Object> first = new AtomicReference<>();
        dart.executor.handleMessageFromDart(CHANNEL, new MethodCall("storePassword", wallet("1", "password", "a")), first::set);
        assertEquals("BUSY", dart.call(CHANNEL, "storePassword", wallet("1", "password", "b")).get(0));
        BiometricPrompt.answer();
        Dart.runUntil(() -> first.get() != null, 5000);
        assertEquals(List.of(true), first.get());
        // Reading "a" shows that the refused second store wrote nothing.
        assertEquals("a", dart.invoke(CHANNEL, "readPassword", wallet("1")));
    }

    @Test
    public void tellsCancelFromFailureAndClearsBusy() {
        BiometricPrompt.nextError = 10;
        assertEquals("AUTH_CANCELLED", dart.call(CHANNEL, "storePassword", wallet("1", "password", "a")).get(0));
        BiometricPrompt.nextError = 7;
        assertEquals("AUTH_FAILED", dart.call(CHANNEL, "storePassword", wallet("1", "password", "a")).get(0));
        // This third store succeeds, so neither error left the plugin busy.
        assertEquals(true, dart.invoke(CHANNEL, "storePassword", wallet("1", "password", "a")));
    }

    @Test
    public void removesACorruptCiphertext() throws Exception {
        dart.invoke(CHANNEL, "storePassword", wallet("1", "password", "a"));
        // The value keeps the stored "v2:" shape, but its parts do not decrypt under the wallet's
        // key.
        prefs().edit().putString(BiometricWalletPlugin.storageKey("w1"), "v2:AAAA:AAAA").commit();
        assertEquals("CORRUPT_ITEM", dart.call(CHANNEL, "readPassword", wallet("1")).get(0));
        assertFalse(prefs().contains(BiometricWalletPlugin.storageKey("w1")));
        assertFalse(AndroidKeyStoreDevice.KEYS.containsKey(BiometricWalletPlugin.keyAlias("w1")));
    }

    @Test
    public void reportsAKeyGoneSinceStoring() throws Exception {
        dart.invoke(CHANNEL, "storePassword", wallet("1", "password", "a"));
        // The key is dropped while its ciphertext stays, so the read answers KEY_INVALIDATED and
        // also removes the orphaned entry.
        AndroidKeyStoreDevice.KEYS.remove(BiometricWalletPlugin.keyAlias("w1"));
        assertEquals("KEY_INVALIDATED", dart.call(CHANNEL, "readPassword", wallet("1")).get(0));
        assertFalse(prefs().contains(BiometricWalletPlugin.storageKey("w1")));
    }

    @Test
    public void bindsTheCiphertextToItsGeneration() {
        dart.invoke(CHANNEL, "storePassword", wallet("1", "password", "a"));
        // A read with another generation than the store's answers CORRUPT_ITEM and removes the
        // item, so the read with the right generation that follows gives null, not "a".
        assertEquals("CORRUPT_ITEM", dart.call(CHANNEL, "readPassword", wallet("2")).get(0));
        assertNull(dart.invoke(CHANNEL, "readPassword", wallet("1")));
    }
}
