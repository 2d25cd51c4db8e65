/*
 * Drives MainActivity's legacy-data migration channel through the Dart harness. Each test first
 * seeds a legacy SQLite database, an MMKV store or the secure storage with Start or
 * SecureStorageTest helpers. It then calls channel methods and checks the returned maps, lists or
 * error codes. The tests pin down the order the channel needs: a probe must come before
 * readLegacyWallets, and a database changed after the probe is refused. Large answers come back as
 * a marker holding a token. nextBoundedPage drains that token page by page into flat events, and
 * decode turns the events back into values.
 */
package com.zenlavia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    /**
     * Every call in these tests goes through this channel, by way of invoke and errorCode.
     */
    static final String CHANNEL = "io.zenlavia/native_migration";
    /**
     * The row inserted later with IS_WATCH 1 and DELETED 1 is expected back with archived and
     * readOnly both true.
     */
    static final String TABLE = "CREATE TABLE WALLET_INFO (_id INTEGER PRIMARY KEY, ALIAS TEXT, ETH_ADDRESS TEXT,"
            + " ENCRYPTED_PRI_KEY BLOB, COMPRESSED_PUB_KEY BLOB, IS_WATCH INTEGER, DELETED INTEGER)";
    /**
     * The encrypted key is the two bytes 0a 0b and is expected back as the hex "0a0b". The public
     * key is 33 bytes: 03 followed by 32 bytes of ab. It is expected back as "pubkey:03ab…ab" with
     * canSign true.
     */
    static final String ROW = "INSERT INTO WALLET_INFO (ALIAS, ETH_ADDRESS, ENCRYPTED_PRI_KEY, COMPRESSED_PUB_KEY, IS_WATCH)"
            + " VALUES ('Main', '0x52908400098527886E0F7030069857D2E4169EE7', X'0a0b', X'03" + "ab".repeat(32) + "', 0)";
    Dart dart;

    @Before
    public void setUp() {
        dart = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    Object invoke(String method, Object args) {
        return dart.invoke(CHANNEL, method, args);
    }

    /**
     * The first element of dart.call's reply is what these tests compare with the error code of a
     * failed call.
     */
    Object errorCode(String method, Object args) {
        return dart.call(CHANNEL, method, args).get(0);
    }

    @Test
    public void probesThenReadsWalletsAndMmkvDefaults() throws Exception {
        // The two rows give the expected probe counts: Main is active and Old is watch-only and
        // deleted, so 2 total, 1 active and 1 archived.
        Start.runSql("zenlavia.db", TABLE, ROW, "INSERT INTO WALLET_INFO (ALIAS, IS_WATCH, DELETED) VALUES ('Old', 1, 1)");
        // The store uses the legacy key names. readMmkvDefaults is expected to answer them under
        // defaultWallet, defaultNativeId and currency, with the absent defaultChain and language
        // filled as "".
        Start.writeMmkv(Map.of("defaultWalletExtra", "1", "defaultNativeIdExtraKey", 60, "currencyExtra", "EUR"));
        Map<?, ?> probe = (Map<?, ?>) invoke("probeLegacyData", null);
        // The counts arrive as Long values, so the expected list uses 2L and 1L.
        assertEquals(List.of(2L, 1L, 1L, true), List.of(probe.get("totalWalletCount"), probe.get("activeWalletCount"),
                probe.get("archivedWalletCount"), probe.get("hasWalletMaterial")));
        List<?> wallets = (List<?>) invoke("readLegacyWallets", null);
        Map<?, ?> main = (Map<?, ?>) wallets.get(0);
        assertEquals(List.of("Main", "0a0b", "pubkey:03" + "ab".repeat(32), true, "public_key"), List.of(main.get("alias"),
                main.get("encryptedPriKeyHex"), main.get("publicIdentity"), main.get("canSign"), main.get("identityStrength")));
        // The Old row has no key columns, so its identityStrength is "row" where Main's is
        // "public_key".
        assertEquals(List.of(true, true, "row"), List.of(((Map<?, ?>) wallets.get(1)).get("archived"),
                ((Map<?, ?>) wallets.get(1)).get("readOnly"), ((Map<?, ?>) wallets.get(1)).get("identityStrength")));
        assertEquals(Map.of("defaultWallet", "1", "defaultChain", "", "defaultNativeId", 60, "currency", "EUR", "language", ""),
                invoke("readMmkvDefaults", null));
    }

    @Test
    public void readsWalletsOnlyWhileTheProbedDatabaseIsUnchanged() {
        Start.runSql("zenlavia.db", TABLE, ROW);
        // No probe has run yet, so the read is refused.
        assertEquals("NATIVE_MIGRATION_DATABASE_NOT_PROBED", errorCode("readLegacyWallets", null));
        invoke("probeLegacyData", null);
        // A row added after the probe changes the database, so the next read reports
        // SOURCE_CHANGED. The read after that reports NOT_PROBED, which shows that the failed read
        // discarded the earlier probe.
        Start.runSql("zenlavia.db", ROW);
        assertEquals("NATIVE_MIGRATION_DATABASE_SOURCE_CHANGED", errorCode("readLegacyWallets", null));
        assertEquals("NATIVE_MIGRATION_DATABASE_NOT_PROBED", errorCode("readLegacyWallets", null));
        // readLegacyInventory also serves as a probe, and the read afterwards sees both rows.
        invoke("readLegacyInventory", null);
        assertEquals(2, ((List<?>) invoke("readLegacyWallets", null)).size());
    }

    @Test
    public void emergencyReadRefusesAHotJournalAndAMissingTable() throws Exception {
        Start.runSql("zenlavia.db", "CREATE TABLE OTHER (x INTEGER)");
        // Without a WALLET_INFO table, the probe reports no wallet table and the normal read
        // answers an empty list. The emergency read refuses with SCHEMA_UNSUPPORTED instead.
        assertEquals(false, ((Map<?, ?>) invoke("probeLegacyData", null)).get("hasWalletTable"));
        assertEquals(List.of(), invoke("readLegacyWallets", null));
        assertEquals("NATIVE_MIGRATION_EMERGENCY_SCHEMA_UNSUPPORTED", errorCode("readEmergencyLegacyWallets", null));
        Start.runSql("zenlavia.db", TABLE, ROW);
        assertEquals(1, ((List<?>) invoke("readEmergencyLegacyWallets", null)).size());
        byte[] journal = new byte[1024];
        journal[0] = (byte) 0xd9;
        File database = RuntimeEnvironment.getApplication().getDatabasePath("zenlavia.db");
        // A 1024-byte file with its first byte set is written next to the database under the
        // "-journal" suffix. With it present, the emergency read is expected to refuse.
        Files.write(new File(database.getPath() + "-journal").toPath(), journal);
        assertEquals("NATIVE_MIGRATION_DATABASE_RECOVERY_REQUIRED", errorCode("readEmergencyLegacyWallets", null));
        // The refused emergency read must leave nothing behind in the cache directory.
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().list().length);
    }

    @Test
    public void pagesALargeAnswerUnderAOneTimeTokenThatExpires() throws Exception {
        // The value ends in a surrogate pair, so the decoded text matches only if paging keeps the
        // pair whole.
        String big = "x".repeat(70_000) + "\uD83D\uDE00";
        Start.writeMmkv(Map.of("chat_relays_v1_abc", big, "chat_bookmarks_v1_abc", "b"));
        // Only keys ending in "_abc" are expected back, with that suffix removed. The reply is a
        // marker carrying a token rather than the data itself.
        Map<?, ?> marker = (Map<?, ?>) invoke("readMmkvChatKeys", Map.of("mnemonicPrefix", "abc"));
        Object token = marker.get("token");
        List<List<?>> events = new ArrayList<>();
        // Pages are requested until one reports done true. Their events are appended in order
        // because decode reads them as a single stream.
        for (Map<?, ?> page = null; page == null || !(Boolean) page.get("done"); ) {
            page = (Map<?, ?>) invoke("nextBoundedPage", Map.of("token", token));
            events.addAll((List<List<?>>) page.get("events"));
        }
        assertEquals(Map.of("chat_relays_v1", big, "chat_bookmarks_v1", "b"), decode(events.iterator()));
        // The token is single-use: once the last page has been read, it is rejected.
        assertEquals("BOUNDED_RESULT_INVALID_TOKEN", errorCode("nextBoundedPage", Map.of("token", token)));
        token = ((Map<?, ?>) invoke("readMmkvChatKeys", Map.of("mnemonicPrefix", "abc"))).get("token");
        // A fresh token is left unused while 61 seconds of main-looper time pass. It is expected
        // to be rejected afterwards, so it expires within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Dart.runUntil(() -> false, 200);
        assertEquals("BOUNDED_RESULT_INVALID_TOKEN", errorCode("nextBoundedPage", Map.of("token", token)));
    }

    /** The Dart side's reading of the page events. */
    static Object decode(Iterator<List<?>> events) {
        // Each call consumes exactly one value's events from the shared iterator, leaving it at
        // the next sibling.
        List<?> event = events.next();
        switch ((String) event.get(0)) {
            case "map": {
                Map<Object, Object> map = new java.util.LinkedHashMap<>();
                // Each of the n entries takes one event whose element 1 is the key, followed by
                // the events of the value, read recursively.
                for (int i = 0; i < (Integer) event.get(1); i++) map.put(events.next().get(1), decode(events));
                return map;
            }
            case "list": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < (Integer) event.get(1); i++) list.add(decode(events));
                return list;
            }
            // A text event carries one piece of a string, and the rest follows as the next value.
            // For example, text "ab" followed by a leaf "c" decodes to "abc". The chain must end
            // in a leaf that holds a string.
            case "text": return event.get(1) + (String) decode(events);
            default: return event.get(1);
        }
    }

    @Test
    public void readsTheLegacySecureStorageAndItsWalletState() throws Exception {
        // setUp seeds the secure-storage key material, after which put can write entries in the
        // plugin's format.
        SecureStorageTest storage = new SecureStorageTest();
        storage.setUp();
        storage.put("wallet_state_pointer", "g1");
        // The generation key is the prefix plus the pointer value "g1". The wallet whose id is
        // blank is expected to be dropped from records.
        storage.put("wallet_state_generation_v3_g1", "{\"version\":3,\"wallets\":[{\"id\":\"a\"},{\"id\":\" \"}]}");
        // Only the requested keys are answered.
        assertEquals(java.util.Collections.singletonMap("wallet_state_pointer", "g1"), invoke("readSecureStorage", Map.of("keys", List.of("wallet_state_pointer"))));
        assertEquals(Map.of("pointer", "g1", "records", List.of(Map.of("id", "a"))), invoke("readWalletState", Map.of("pointerKey", "wallet_state_pointer")));
        // A pointer value containing "/" is refused with pointer_invalid.
        storage.put("wallet_state_pointer", "no/pointer");
        assertEquals("pointer_invalid", errorCode("readWalletState", Map.of("pointerKey", "wallet_state_pointer")));
    }

    @Test
    public void readsMmkvPrefsByAliasAndReportsBadStores() throws Exception {
        // The boolean fingerIsOpen is expected back as "1" under fingerIsOpenKey. When both
        // patternIsOpenKey and patternIsOpen exist, the answer holds patternIsOpenKey's value.
        Start.writeMmkv(Map.of("fingerIsOpen", true, "patternIsOpenKey", "yes", "patternIsOpen", "no",
                "encryptMnemonicCacheKey", "[{\"walletName\":\"Main\"}]"));
        assertEquals(Map.of("fingerIsOpenKey", "1", "patternIsOpenKey", "yes"), invoke("readMmkvUserPrefs", null));
        // The mnemonic cache written here is answered as an empty list, and the probe lists
        // MMKV_FORMAT_INVALID among its sourceErrors.
        assertEquals(List.of(), invoke("readMmkvMnemonicCache", null));
        assertEquals(List.of("NATIVE_MIGRATION_MMKV_FORMAT_INVALID"), ((Map<?, ?>) invoke("probeLegacyData", null)).get("sourceErrors"));

        // A fresh activity is built over the same files. With the .crc file deleted, MMKV is
        // reported as incomplete and retryable, and its defaults read as empty.
        setUp();
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "mmkv/mmkv.default.crc").delete();
        Map<?, ?> probe = (Map<?, ?>) invoke("probeLegacyData", null);
        assertEquals(List.of("error:NATIVE_MIGRATION_MMKV_INCOMPLETE:retryable=true", true),
                List.of(((Map<?, ?>) probe.get("sourceStatuses")).get("mmkv"), probe.get("hasWalletMaterial")));
        assertEquals(Map.of(), invoke("readMmkvDefaults", null));
    }
}
