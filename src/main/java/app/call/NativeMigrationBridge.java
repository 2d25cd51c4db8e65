/*
 * Answers Flutter method-channel calls by reading legacy wallet data, without writing to it, from
 * an on-device SQLite database and from the default MMKV store, with every call handed to one
 * background thread. Probe and inventory calls fingerprint the SQLite files before and after
 * building their report and keep the fingerprint in probedSource. readLegacyWallets refuses to run
 * until such a fingerprint exists, and it fails if the files no longer match it. The emergency
 * path copies the database, WAL and rollback journal into a private cache folder, checks each
 * copy's length and SHA-256 digest, and reads only the copy. MMKV is read from a copied snapshot,
 * and the first loaded result or failure is cached in volatile fields whose slow path is guarded
 * by mmkvLock. Failures are raised as LegacyStorageException, whose source field carries a stable
 * code string that callers log and report.
 */
package app.call;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenlavia.app.MainActivity;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import app.wallet.CursorCloser;
import app.wallet.FileStateReader;
import app.wallet.ProbeParamsBuilder;
import app.wallet.SqlIdentifiers;
import app.wallet.StreamCopier;

import lambdas.ByteFormatter;
import functions.ConfigReader;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import model.ColumnInfo;
import tasks.DispatchTask;
import threading.BridgeThreadFactory;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** Read-only native migration bridge owned by MainActivity. */
public final class NativeMigrationBridge implements MethodChannel.MethodCallHandler {
    private static final String TAG = "NativeMigrationBridge";
    /**
     * Used both to locate the live database and to name the emergency copy, so the copy's -wal and
     * -journal siblings carry the same base name as the originals.
     */
    private static final String DATABASE_NAME = "zenlavia.db";
    /**
     * Preference keys copied into userPrefs, in this order, by readMmkvSnapshot; keys absent from
     * the store are left out of the result.
     */
    public static final List<String> DEFAULT_PREF_KEYS = CollectionsKt.listOf(
        "fingerIsOpenKey",
        "patternIsOpenKey",
        "welcomeIsEndKey",
        "currencyExtra",
        "languageExtra",
        "defaultChainExtra",
        "defaultNativeIdExtraKey",
        "defaultWalletExtra"
    );

    /**
     * Alternate stored names for three preference keys, consulted only when the primary key is
     * missing and the alternate is present; the value is still reported under the primary key.
     */
    public static final Map<String, String> PREF_KEY_ALIASES = MapsKt.mapOf(
        new Pair<>("fingerIsOpenKey", "fingerIsOpen"),
        new Pair<>("patternIsOpenKey", "patternIsOpen"),
        new Pair<>("welcomeIsEndKey", "welcomeIsFinish")
    );

    /**
     * Base names of per-wallet chat entries; readMmkvChatKeys looks each one up with "_" plus the
     * mnemonic prefix appended and reports it under the base name.
     */
    public static final List<String> CHAT_STORE_KEYS = CollectionsKt.listOf(
        "chat_conversations_v1",
        "chat_relays_v1",
        "chat_own_profile_v1",
        "chat_following_list_v1",
        "chat_bookmarks_v1",
        "chat_group_meta_v1",
        "chat_custom_lists_v1",
        "chat_mute_list_v1",
        "chat_private_groups_v1",
        "chat_peer_aliases_v1",
        "chat_relay_group_list_v1",
        "chat_pending_relay_group_join_v1",
        "chat_relay_group_membership_confirmed_v1",
        "chat_channel_list_v1",
        "chat_file_server_url_v1",
        "chat_failed_outgoing_v1"
    );

    public String label;
    public boolean flagged;
    public final MainActivity activity;
    /**
     * Guards the slow path of loadMmkvData so that at most one thread builds an MMKV snapshot at a
     * time.
     */
    public final Object mmkvLock = new Object();
    /**
     * Bound to the main looper, so timeoutRunnable runs on the main thread whichever thread calls
     * rescheduleTimer.
     */
    public final Handler timerHandler;
    /**
     * A single thread, so channel calls run one after another in arrival order and never overlap
     * on the legacy files.
     */
    public final ExecutorService executor;
    /**
     * The deadlines of this session and the next one decide when rescheduleTimer posts
     * timeoutRunnable.
     */
    public final BoundedResultSession storageChangeSession = new BoundedResultSession();
    public final BoundedResultSession notificationChangeSession = new BoundedResultSession();
    public final DatabaseMaintenanceTask timeoutRunnable;
    /**
     * Only the thread already holding mmkvLock can see this as true, because the lock is
     * reentrant; a nested load on that thread then gets null instead of recursing into another
     * snapshot.
     */
    public volatile boolean mmkvLoading;
    /**
     * Set by the first successful load; from then on loadMmkvData returns it without touching
     * disk.
     */
    public volatile LegacyMmkvData mmkvCache;
    /**
     * Set by the first failed load; from then on loadMmkvData rethrows it, so an MMKV failure
     * lasts for the life of the bridge.
     */
    public volatile LegacyStorageException mmkvError;
    /**
     * Fingerprint recorded by the last probe or inventory that saw no change; null means
     * readLegacyWallets must refuse to read.
     */
    public volatile LegacySqliteSnapshot probedSource;
    /**
     * Serializes probe, inventory and wallet reads so that probedSource and the before/after
     * fingerprints belong to one operation.
     */
    public final Object probeLock = new Object();

    public NativeMigrationBridge(MainActivity activity) {
        this.activity = activity;
        this.timerHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor(new BridgeThreadFactory(3));
        this.timeoutRunnable = new DatabaseMaintenanceTask(this, 0);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Returns at once; the DispatchTask receives the call, this bridge and the result, and
        // runs on the single worker thread.
        executor.execute(new DispatchTask(call, this, result, 23));
    }

    /**
     * Clearing probedSource first means a probe that throws leaves no stale fingerprint behind for
     * readLegacyWallets to trust.
     */
    public final Map<String, Object> probeLegacySource() throws NoSuchAlgorithmException {
        var database = databaseFile();
        synchronized (probeLock) {
            probedSource = null;
            var source = FileStateReader.readSnapshot(database, "probeLegacyData");
            var report = buildProbeMap(database);
            // The report is discarded if the database files changed while it was being built, so
            // probedSource only ever holds a fingerprint taken while the files held still.
            if (!source.equals(FileStateReader.readSnapshot(database, "probeLegacyData"))) {
                probedSource = null;
                throw new LegacyStorageException(
                    "NATIVE_MIGRATION_DATABASE_SOURCE_CHANGED",
                    "probeLegacyData",
                    new IllegalStateException("legacy SQLite source changed during probe"),
                    true
                );
            }
            probedSource = source;
            return report;
        }
    }

    /**
     * An MMKV failure does not abort the probe; its code is logged and carried into sourceStatuses
     * and sourceErrors alongside the SQLite result.
     */
    public final Map<String, Object> buildProbeMap(File database) {
        String siblings = listSiblingNames(database);

        LegacyMmkvData mmkv = null;
        String mmkvError = null;
        try {
            mmkv = loadMmkvData("probeLegacyData");
        } catch (LegacyStorageException e) {
            mmkvError = e.source;
            logFailure("probeLegacyData.mmkv", mmkvError, e.getCause() != null ? e.getCause() : e);
        }
        // A blank mnemonic cache counts as valid; only non-blank text that fails the JSON checks
        // marks the store as malformed.
        boolean mmkvFormatInvalid = mmkv != null &&
            !StringsKt.isBlank(mmkv.mnemonicCacheRaw) &&
            !isValidMnemonicCache(mmkv.mnemonicCacheRaw);
        // A load error takes precedence, so sourceErrors lists at most one MMKV code.
        if (mmkvError == null && mmkvFormatInvalid) {
            mmkvError = "NATIVE_MIGRATION_MMKV_FORMAT_INVALID";
        }
        // A format error alone makes this true even when no MMKV data was loaded, so an unreadable
        // store still counts as possible wallet material.
        boolean hasWalletMaterial = (mmkv != null && mmkv.isDefaultWalletOnly()) || mmkvError != null;

        // For example, a malformed cache yields the mmkv status
        // "error:NATIVE_MIGRATION_MMKV_FORMAT_INVALID:retryable=true", and a missing store yields
        // "absent".
        Map<String, String> sourceStatuses = MapsKt.mapOf(
            new Pair<>("sqlite", database.exists() ? "present" : "absent"),
            new Pair<>("mmkv", mmkvError != null ? "error:" + mmkvError + ":retryable=true" : mmkv != null ? "readable" : "absent")
        );

        // With no database file the report is built without opening SQLite, with zero counts and
        // schema version 0.
        if (!database.exists()) {
            return buildProbeReport(database, siblings, false, 0, hasWalletMaterial, sourceStatuses, CollectionsKt.listOfNotNull(mmkvError));
        }

        return (Map<String, Object>) openReadOnlyAndRun(database, "probeLegacyData", null,
            new LegacyDatabaseProbe(this, database, siblings, hasWalletMaterial, sourceStatuses, mmkvError, 1));
    }

    /**
     * Needs no earlier probe and leaves probedSource untouched; it compares both the main
     * fingerprint and the journal fingerprint taken before the read with those taken after it.
     */
    public final List readEmergencyLegacyWallets() throws NoSuchAlgorithmException {
        var database = databaseFile();
        synchronized (probeLock) {
            var start = FileStateReader.readSnapshot(database, "readEmergencyLegacyWallets");
            var startJournal = journalFingerprint(database);
            // An absent database gives an empty list, and the after-read comparison still runs, so
            // a file appearing mid-call is reported as a change.
            List wallets = database.exists()
                ? (List) readEmergencyCopy(database, start, startJournal, new LegacyWalletReader(this, 0))
                : CollectionsKt.emptyList();
            var end = FileStateReader.readSnapshot(database, "readEmergencyLegacyWallets");
            var endJournal = journalFingerprint(database);
            if (!start.equals(end) || !startJournal.equals(endJournal)) {
                throw new LegacyStorageException(
                    "NATIVE_MIGRATION_DATABASE_SOURCE_CHANGED",
                    "readEmergencyLegacyWallets",
                    new IllegalStateException("legacy SQLite source changed during emergency read"),
                    true
                );
            }
            return wallets;
        }
    }

    /**
     * Works like probeLegacySource but returns the inventory, wallets included; on success it also
     * records probedSource for readLegacyWallets.
     */
    public final Map<String, Object> readLegacyInventory() throws NoSuchAlgorithmException {
        var database = databaseFile();
        synchronized (probeLock) {
            probedSource = null;
            var source = FileStateReader.readSnapshot(database, "readLegacyInventory");
            var report = buildInventoryMap(database);
            if (!source.equals(FileStateReader.readSnapshot(database, "readLegacyInventory"))) {
                probedSource = null;
                throw new LegacyStorageException(
                    "NATIVE_MIGRATION_DATABASE_SOURCE_CHANGED",
                    "readLegacyInventory",
                    new IllegalStateException("legacy SQLite source changed during inventory"),
                    true
                );
            }
            probedSource = source;
            return report;
        }
    }

    /**
     * MMKV handling matches buildProbeMap; the difference is that this result also holds a wallet
     * list.
     */
    public final Map<String, Object> buildInventoryMap(File database) {
        String siblings = listSiblingNames(database);

        LegacyMmkvData mmkv = null;
        String mmkvError = null;
        try {
            mmkv = loadMmkvData("readLegacyInventory");
        } catch (LegacyStorageException e) {
            mmkvError = e.source;
            logFailure("readLegacyInventory.mmkv", mmkvError, e.getCause() != null ? e.getCause() : e);
        }
        boolean mmkvFormatInvalid = mmkv != null &&
            !StringsKt.isBlank(mmkv.mnemonicCacheRaw) &&
            !isValidMnemonicCache(mmkv.mnemonicCacheRaw);
        if (mmkvError == null && mmkvFormatInvalid) {
            mmkvError = "NATIVE_MIGRATION_MMKV_FORMAT_INVALID";
        }
        boolean hasWalletMaterial = (mmkv != null && mmkv.isDefaultWalletOnly()) || mmkvError != null;

        Map<String, String> sourceStatuses = MapsKt.mapOf(
            new Pair<>("sqlite", database.exists() ? "present" : "absent"),
            new Pair<>("mmkv", mmkvError != null ? "error:" + mmkvError + ":retryable=true" : mmkv != null ? "readable" : "absent")
        );

        if (!database.exists()) {
            // An absent database gives the empty probe report paired with an empty wallet list,
            // keeping the same shape as the SQLite path.
            return ProbeParamsBuilder.wrapProbeAndWallets(
                buildProbeReport(database, siblings, false, 0, hasWalletMaterial, sourceStatuses, CollectionsKt.listOfNotNull(mmkvError)),
                CollectionsKt.emptyList()
            );
        }

        return (Map<String, Object>) openReadOnlyAndRun(database, "readLegacyInventory", null,
            new LegacyDatabaseProbe(this, database, siblings, hasWalletMaterial, sourceStatuses, mmkvError, 0));
    }

    /**
     * Copies the files into a fresh UUID-named cache folder and runs read against the copy; on
     * every path the folder is deleted before the method returns or throws.
     */
    public final Object readEmergencyCopy(
        File database,
        LegacySqliteSnapshot snapshot,
        LegacySqliteFileSnapshot journal,
        LegacyWalletReader read
    ) throws NoSuchAlgorithmException {
        File tempDir = null;
        Object result;
        try {
            try {
                File snapshotDir = new File(activity.getCacheDir(), "emergency_legacy_sqlite_" + UUID.randomUUID());
                // mkdir fails if the folder already exists, so two calls never share a snapshot
                // folder.
                if (!snapshotDir.mkdir()) {
                    throw new IOException("could not create private SQLite snapshot");
                }
                tempDir = snapshotDir;
                var copy = new File(snapshotDir, DATABASE_NAME);
                // Each copy must match its fingerprint byte for byte; a file that did not exist
                // when fingerprinted, such as a missing WAL, is skipped and not copied.
                copyVerifiedSnapshot(database, copy, snapshot.database);
                copyVerifiedSnapshot(new File(database.getPath() + "-wal"), new File(copy.getPath() + "-wal"), snapshot.wal);
                copyVerifiedSnapshot(new File(database.getPath() + "-journal"), new File(copy.getPath() + "-journal"), journal);
                var copyJournal = new File(copy.getPath() + "-journal");
                // The live files are checked again after copying, so a change that happened
                // between two of the copies is still caught.
                if (!snapshot.equals(FileStateReader.readSnapshot(database, "readEmergencyLegacyWallets")) ||
                    !journal.equals(journalFingerprint(database))) {
                    throw sourceChangedError();
                }
                // Checked on the copy, which was verified to match the fingerprinted journal, so
                // the check describes the same bytes that SQLite will open.
                checkJournalRecovery(copyJournal, journal);
                result = openReadOnlyAndRun(copy, "readEmergencyLegacyWallets", new SilentCorruptionHandler(), read);
            } catch (LegacyStorageException exception) {
                throw exception;
            } catch (Exception snapshotError) {
                if (snapshot.equals(FileStateReader.readSnapshot(database, "readEmergencyLegacyWallets")) &&
                    journal.equals(journalFingerprint(database))) {
                    throw new LegacyStorageException(
                        "NATIVE_MIGRATION_DATABASE_SNAPSHOT_FAILED",
                        "readEmergencyLegacyWallets",
                        snapshotError,
                        true
                    );
                }
                throw sourceChangedError();
            }
        } catch (Throwable failure) {
            // If the cleanup fails, its error replaces the original failure; tempDir stays null
            // when mkdir failed, so no cleanup is tried then.
            if (tempDir != null && !FilesKt.deleteRecursively(tempDir)) {
                throw new LegacyStorageException(
                    "NATIVE_MIGRATION_DATABASE_SNAPSHOT_CLEANUP_FAILED",
                    "readEmergencyLegacyWallets",
                    new IOException("could not remove private SQLite snapshot"),
                    true
                );
            }
            throw failure;
        }
        // A cleanup failure after a successful read turns the call into an error and the result is
        // dropped.
        if (!FilesKt.deleteRecursively(tempDir)) {
            throw new LegacyStorageException(
                "NATIVE_MIGRATION_DATABASE_SNAPSHOT_CLEANUP_FAILED",
                "readEmergencyLegacyWallets",
                new IOException("could not remove private SQLite snapshot"),
                true
            );
        }
        return result;
    }

    /**
     * Requires a fingerprint from an earlier probe or inventory, and checks the live files against
     * it both before and after reading.
     */
    public final List readLegacyWallets() throws NoSuchAlgorithmException {
        var database = databaseFile();
        synchronized (probeLock) {
            var expected = probedSource;
            if (expected == null) {
                throw new LegacyStorageException(
                    "NATIVE_MIGRATION_DATABASE_NOT_PROBED",
                    "readLegacyWallets",
                    new IllegalStateException("legacy SQLite source was not probed"),
                    true
                );
            }
            requireSameSource(expected, FileStateReader.readSnapshot(database, "readLegacyWallets"));
            // The fingerprint already matched, so an absent file here means the probe also saw
            // none; the second check catches a file created in between.
            if (!database.exists()) {
                requireSameSource(expected, FileStateReader.readSnapshot(database, "readLegacyWallets"));
                return CollectionsKt.emptyList();
            }
            List wallets = (List) openReadOnlyAndRun(database, "readLegacyWallets", null, new LegacyWalletReader(this, 1));
            requireSameSource(expected, FileStateReader.readSnapshot(database, "readLegacyWallets"));
            return wallets;
        }
    }

    /**
     * Objects.equals handles null snapshots; on a mismatch the stored fingerprint is cleared, so a
     * new probe is needed before wallets can be read again.
     */
    public final void requireSameSource(LegacySqliteSnapshot expected, LegacySqliteSnapshot actual) {
        if (!Objects.equals(expected, actual)) {
            probedSource = null;
            throw new LegacyStorageException(
                "NATIVE_MIGRATION_DATABASE_SOURCE_CHANGED",
                "readLegacyWallets",
                new IllegalStateException("legacy SQLite source changed during migration"),
                true
            );
        }
    }

    /**
     * Never throws: a missing or failed store is logged by readMmkvSafely and gives an empty map.
     */
    public final Map<String, Object> readMmkvDefaults() {
        LegacyMmkvData mmkv = readMmkvSafely("readMmkvDefaults");
        return mmkv != null ? (Map<String, Object>) mmkv.defaults : MapsKt.emptyMap();
    }

    public final Map<String, String> readUserPrefs() {
        LegacyMmkvData mmkv = readMmkvSafely("readMmkvUserPrefs");
        return mmkv != null ? (Map<String, String>) mmkv.userPrefs : MapsKt.emptyMap();
    }

    /**
     * Throws on MMKV failure, unlike the other MMKV readers. A blank prefix returns an empty map
     * without touching storage.
     */
    public final Map<String, String> readMmkvChatKeys(String mnemonicPrefix) throws IOException {
        if (StringsKt.isBlank(mnemonicPrefix)) return MapsKt.emptyMap();
        // Returns a cached failure, or finds out whether a store exists at all, before a second
        // snapshot is made with the prefix; the cached data always holds empty chatValues.
        LegacyMmkvData mmkv = loadMmkvData("readMmkvChatKeys");
        if (mmkv == null) return MapsKt.emptyMap();
        try {
            // The store was present when first loaded, so finding no files now is treated as a
            // change of source.
            var source = locateMmkvSource();
            if (source == null) {
                throw new LegacyStorageException(
                    "NATIVE_MIGRATION_MMKV_SOURCE_CHANGED",
                    "readMmkvChatKeys",
                    new IllegalStateException("known MMKV source disappeared"),
                    false
                );
            }
            mmkv = readMmkvSnapshot("readMmkvChatKeys", mnemonicPrefix, source);
        } catch (LegacyStorageException e) {
            logFailure("readMmkvChatKeys.mmkv", e.source, e.getCause() != null ? e.getCause() : e);
            throw e;
        }
        // With the prefix "abc", the stored key "chat_relays_v1_abc" is reported as
        // "chat_relays_v1".
        var suffix = "_" + mnemonicPrefix;
        var result = new LinkedHashMap<String, String>();
        for (String key : CHAT_STORE_KEYS) {
            String raw = (String) mmkv.chatValues.get(key + suffix);
            // Empty stored values are left out, just like missing ones.
            if (raw != null && !raw.isEmpty()) {
                result.put(key, raw);
            }
        }
        return result;
    }

    /**
     * Each entry gets its position in the JSON array as sourceIndex. One malformed item makes the
     * whole result empty, with the failure logged, and no partial list is returned.
     */
    public final List<Map<String, Object>> readMmkvMnemonicCache() {
        LegacyMmkvData mmkv = readMmkvSafely("readMmkvMnemonicCache");
        String raw = mmkv != null ? mmkv.mnemonicCacheRaw : "";
        if (StringsKt.isBlank(raw)) return CollectionsKt.emptyList();
        try {
            JSONArray arr = new JSONArray(raw);
            var result = new ArrayList<Map<String, Object>>(arr.length());
            for (int i = 0; i < arr.length(); ++i) {
                Object item = arr.opt(i);
                // The same checks as isValidMnemonicCache, but they throw here so the catch below
                // logs them under the format-invalid code.
                if (!(item instanceof JSONObject object)) {
                    throw new IllegalArgumentException("mnemonic cache item is not an object");
                }
                Object walletName = object.opt("walletName");
                Object encryptMnemonic = object.opt("encryptMnemonic");
                if (!(walletName instanceof String) || !(encryptMnemonic instanceof String) ||
                    StringsKt.isBlank((String) walletName) || StringsKt.isBlank((String) encryptMnemonic)) {
                    throw new IllegalArgumentException("mnemonic cache item is incomplete");
                }
                result.add(MapsKt.mapOf(
                    new Pair<>("walletName", walletName),
                    new Pair<>("encryptMnemonic", encryptMnemonic),
                    new Pair<>("sourceIndex", i)
                ));
            }
            return result;
        } catch (Exception e) {
            logFailure("readMmkvMnemonicCache", "NATIVE_MIGRATION_MMKV_FORMAT_INVALID", e);
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Turns a storage failure into null after logging it; a store that does not exist also gives
     * null, because loadMmkvData returns null.
     */
    public final LegacyMmkvData readMmkvSafely(String operation) {
        try {
            return loadMmkvData(operation);
        } catch (LegacyStorageException e) {
            logFailure(operation + ".mmkv", e.source, e.getCause() != null ? e.getCause() : e);
            return null;
        }
    }

    /**
     * Double-checked caching: the volatile cache and error are read first without the lock, then
     * read again under mmkvLock before any snapshot is built.
     */
    public final LegacyMmkvData loadMmkvData(String operation) {
        var cached = mmkvCache;
        if (cached != null) {
            return cached;
        }
        var error = mmkvError;
        if (error != null) {
            throw error;
        }

        synchronized (mmkvLock) {
            cached = mmkvCache;
            if (cached != null) {
                return cached;
            }
            error = mmkvError;
            if (error != null) {
                throw error;
            }
            if (mmkvLoading) {
                return null;
            }
            mmkvLoading = true;

            try {
                var source = locateMmkvSource();
                // With no store on disk nothing is cached, so a later call looks for the files
                // again.
                if (source == null) {
                    return null;
                }
                var loaded = readMmkvSnapshot(operation, null, source);
                mmkvCache = loaded;
                return loaded;
            } catch (LegacyStorageException e) {
                mmkvError = e;
                throw e;
            } catch (Exception e) {
                var wrapped = new LegacyStorageException(
                    "NATIVE_MIGRATION_MMKV_READ_FAILED",
                    operation,
                    e,
                    false
                );
                mmkvError = wrapped;
                throw wrapped;
            } finally {
                mmkvLoading = false;
            }
        }
    }

    /**
     * Copies the MMKV data and checksum files into a private cache folder and opens only that
     * copy. A non-null chatMnemonicPrefix returns only the chat values; otherwise it returns
     * defaults, preferences and the mnemonic cache.
     */
    public final LegacyMmkvData readMmkvSnapshot(String operation, String chatMnemonicPrefix, List<File> source) throws IOException {
        // File descriptions taken before the copy; they are compared with fresh ones afterwards to
        // detect writes made during the copy.
        var expected = new ArrayList<>();
        for (File file : source) {
            expected.add(SqlIdentifiers.describe(file));
        }
        // The process id plus System.nanoTime makes the folder name unique, and the fixed prefix
        // is what cleanupMmkvSnapshot requires before it will delete.
        var snapshot = new File(activity.getCacheDir(),
            "native_migration_mmkv_snapshot_" + android.os.Process.myPid() + "_" + System.nanoTime());
        if (!snapshot.mkdir()) {
            throw new LegacyStorageException(
                "NATIVE_MIGRATION_MMKV_SNAPSHOT_FAILED",
                operation,
                new IllegalStateException("could not create MMKV snapshot directory"),
                false
            );
        }
        MMKV mmkv = null;
        try {
            for (File file : source) {
                try (var input = new FileInputStream(file);
                     var output = new FileOutputStream(new File(snapshot, file.getName()))) {
                    StreamCopier.copy(input, output, 8192);
                }
            }
            var actual = new ArrayList<>();
            for (File file : source) {
                actual.add(SqlIdentifiers.describe(file));
            }
            if (!expected.equals(actual)) {
                throw new LegacyStorageException(
                    "NATIVE_MIGRATION_MMKV_SOURCE_CHANGED",
                    operation,
                    new IllegalStateException("legacy MMKV source changed during snapshot"),
                    false
                );
            }
            // The library is rooted at the snapshot folder, so defaultMMKV below opens the copied
            // files and not the live ones.
            MMKV.initialize(activity, snapshot.getAbsolutePath(), MMKVLogLevel.LevelNone);
            if (!MMKV.isFileValid("mmkv.default", snapshot.getAbsolutePath())) {
                throw new LegacyStorageException(
                    "NATIVE_MIGRATION_MMKV_INVALID",
                    operation,
                    new IllegalStateException("legacy MMKV snapshot validation failed"),
                    false
                );
            }
            mmkv = MMKV.defaultMMKV();
            if (chatMnemonicPrefix != null) {
                return new LegacyMmkvData(
                    MapsKt.emptyMap(),
                    "",
                    MapsKt.emptyMap(),
                    ProbeParamsBuilder.loadWalletConfig(chatMnemonicPrefix, new ConfigReader(15, mmkv))
                );
            }
            // Missing keys fall back to fixed defaults: empty strings, 0 for the native id and
            // "USD" for currency.
            Map<String, Object> defaults = MapsKt.mapOf(
                new Pair<>("defaultWallet", mmkv.decodeString("defaultWalletExtra", "")),
                new Pair<>("defaultChain", mmkv.decodeString("defaultChainExtra", "")),
                new Pair<>("defaultNativeId", mmkv.decodeInt("defaultNativeIdExtraKey", 0)),
                new Pair<>("currency", mmkv.decodeString("currencyExtra", "USD")),
                new Pair<>("language", mmkv.decodeString("languageExtra", ""))
            );
            var userPrefs = new LinkedHashMap<String, String>();
            for (String key : DEFAULT_PREF_KEYS) {
                String lookupKey = PREF_KEY_ALIASES.get(key);
                // The primary key is used when it is present; otherwise the alias is used if it is
                // present; otherwise the primary key is used anyway. For example, with only
                // "fingerIsOpen" stored, its value is read and reported under "fingerIsOpenKey".
                String selectedKey = mmkv.containsKey(key) || lookupKey == null || !mmkv.containsKey(lookupKey) ? key : lookupKey;
                // When no string comes back but the key exists, the value is read as an int and
                // stored as decimal text, so 1 becomes "1"; an absent key gets no entry.
                String text = mmkv.decodeString(selectedKey, null);
                if (text != null) {
                    userPrefs.put(key, text);
                } else if (mmkv.containsKey(selectedKey)) {
                    userPrefs.put(key, String.valueOf(mmkv.decodeInt(selectedKey, 0)));
                }
            }
            String mnemonicCache = mmkv.decodeString("encryptMnemonicCacheKey", "");
            return new LegacyMmkvData(
                defaults,
                mnemonicCache != null ? mnemonicCache : "",
                userPrefs,
                MapsKt.emptyMap()
            );
        } catch (LegacyStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new LegacyStorageException(
                "NATIVE_MIGRATION_MMKV_SNAPSHOT_FAILED",
                operation,
                e,
                false
            );
        } finally {
            // The nested finally deletes the snapshot folder even when closing the MMKV instance
            // throws.
            try {
                if (mmkv != null) {
                    mmkv.close();
                }
            } finally {
                cleanupMmkvSnapshot(snapshot);
            }
        }
    }

    /**
     * Resolves canonical paths and deletes only a folder that sits directly in the cache directory
     * and carries the snapshot prefix; any other path raises an error and nothing is deleted.
     */
    public final void cleanupMmkvSnapshot(File snapshot) throws IOException {
        var root = activity.getCacheDir().getCanonicalFile();
        var target = snapshot.getCanonicalFile();
        if (!Objects.equals(target.getParentFile(), root) ||
            !StringsKt.startsWith(target.getName(), "native_migration_mmkv_snapshot_", false)) {
            throw new LegacyStorageException(
                "NATIVE_MIGRATION_MMKV_SNAPSHOT_CLEANUP_FAILED",
                "cleanupMmkvSnapshot",
                new IllegalStateException("refusing to clean an unexpected snapshot path"),
                false
            );
        }
        // A folder that is already gone counts as cleaned.
        if (target.exists() && !FilesKt.deleteRecursively(target)) {
            throw new LegacyStorageException(
                "NATIVE_MIGRATION_MMKV_SNAPSHOT_CLEANUP_FAILED",
                "cleanupMmkvSnapshot",
                new IllegalStateException("could not remove MMKV cache snapshot"),
                false
            );
        }
    }

    /**
     * Returns null only when both files are missing, meaning there is no legacy store. If only one
     * of them exists, or either is not a regular file, an INCOMPLETE error is thrown. The order is
     * data then checksum, and both description lists rely on it.
     */
    public final List<File> locateMmkvSource() {
        var directory = new File(activity.getFilesDir(), "mmkv");
        var data = new File(directory, "mmkv.default");
        var crc = new File(directory, "mmkv.default.crc");
        if (!data.exists() && !crc.exists()) {
            return null;
        }
        if (!data.isFile() || !crc.isFile()) {
            throw new LegacyStorageException(
                "NATIVE_MIGRATION_MMKV_INCOMPLETE",
                "locateMmkvSource",
                new IllegalStateException("legacy MMKV data/checksum pair is incomplete"),
                false
            );
        }
        return CollectionsKt.listOf(data, crc);
    }

    /**
     * Opens the file read-only, passes the handle to block and returns what block returns; the
     * database is closed through CursorCloser whether block succeeds or throws.
     */
    public static Object openReadOnlyAndRun(
        File database,
        String operation,
        DatabaseErrorHandler errorHandler,
        Function1 block
    ) {
        SQLiteDatabase db;
        try {
            db = errorHandler == null
                ? SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY)
                : SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY, errorHandler);
        } catch (LegacyStorageException e) {
            // An exception that is already a LegacyStorageException keeps its own code, and any
            // other exception raised while opening is wrapped as READ_FAILED.
            throw e;
        } catch (Exception e) {
            throw new LegacyStorageException(
                "NATIVE_MIGRATION_DATABASE_READ_FAILED",
                operation,
                e,
                false
            );
        }
        try {
            Object result;
            try {
                // The open flag is confirmed on the handle itself, and block never runs on a
                // handle that is not read-only.
                if (!db.isReadOnly()) {
                    throw new IllegalStateException("legacy database was not opened read-only");
                }
                result = block.invoke(db);
            } catch (Throwable e) {
                // The failure is passed to the closer, and then the original throwable is
                // rethrown. Exceptions are wrapped below, while Errors propagate as they are.
                CursorCloser.close(db, e);
                throw e;
            }
            CursorCloser.close(db, null);
            return result;
        } catch (LegacyStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new LegacyStorageException(
                "NATIVE_MIGRATION_DATABASE_READ_FAILED",
                operation,
                e,
                false
            );
        }
    }

    /**
     * Fingerprints the rollback journal that sits beside the database; a missing journal gives a
     * fingerprint whose exists flag is false.
     */
    public static LegacySqliteFileSnapshot journalFingerprint(File database) throws NoSuchAlgorithmException {
        return FileStateReader.readJournal(new File(database.getPath() + "-journal"), "readEmergencyLegacyWallets");
    }

    /**
     * Copies exactly expected.length bytes while hashing them. Running out early, or finding even
     * one extra byte, means the file changed, as does a digest that differs from expected.sha256.
     * For example, a 20000-byte file is read as 8192, 8192 and 3616 bytes.
     */
    public static void copyVerifiedSnapshot(File source, File target, LegacySqliteFileSnapshot expected) throws IOException, NoSuchAlgorithmException {
        if (!expected.exists) return;
        var digest = MessageDigest.getInstance("SHA-256");
        try (var input = new FileInputStream(source);
             var output = new FileOutputStream(target)) {
            var buffer = new byte[8192];
            long remaining = expected.length;
            while (remaining > 0) {
                int read = input.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read <= 0) throw sourceChangedError();
                output.write(buffer, 0, read);
                digest.update(buffer, 0, read);
                remaining -= read;
            }
            if (input.read() != -1) throw sourceChangedError();
        }
        var copied = ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", new ByteFormatter(18));
        if (!Objects.equals(copied, expected.sha256)) {
            throw sourceChangedError();
        }
    }

    /**
     * Builds the exception without throwing it, so callers can write throw sourceChangedError().
     */
    public static LegacyStorageException sourceChangedError() {
        return new LegacyStorageException(
            "NATIVE_MIGRATION_DATABASE_SOURCE_CHANGED",
            "readEmergencyLegacyWallets",
            new IllegalStateException("legacy SQLite source changed during emergency copy"),
            true
        );
    }

    /**
     * Skips journals that are absent or 512 bytes or shorter. Otherwise it reads the first 28
     * bytes of the copy, which was verified at the same length, so readFully always gets them; any
     * non-zero byte there makes the copy unreadable without rollback recovery.
     */
    public static void checkJournalRecovery(File journal, LegacySqliteFileSnapshot fingerprint) throws IOException {
        if (!fingerprint.exists || fingerprint.length <= 512) return;
        var buffer = new byte[28];
        try (var input = new DataInputStream(new FileInputStream(journal))) {
            input.readFully(buffer);
        }
        for (byte value : buffer) {
            if (value != 0) {
                throw new LegacyStorageException(
                    "NATIVE_MIGRATION_DATABASE_RECOVERY_REQUIRED",
                    "readEmergencyLegacyWallets",
                    new IllegalStateException("legacy SQLite rollback recovery is required"),
                    "Legacy database requires rollback recovery before it can be read safely.",
                    true
                );
            }
        }
    }

    /**
     * Cancels any pending timeout and posts one for the earliest remaining deadline; for example,
     * remaining times of 3000 ms and 1200 ms post after 1200 ms. With no active session nothing is
     * posted.
     */
    public final void rescheduleTimer() {
        timerHandler.removeCallbacks(timeoutRunnable);
        long next = Long.MAX_VALUE;
        if (storageChangeSession.isActive()) {
            next = storageChangeSession.remainingMillis();
        }
        if (notificationChangeSession.isActive()) {
            next = Math.min(next, notificationChangeSession.remainingMillis());
        }
        if (next != Long.MAX_VALUE) {
            timerHandler.postDelayed(timeoutRunnable, next);
        }
    }

    /** At teardown: both paging sessions forget their tokens on the bridge thread, which then ends. */
    public final void dispose() {
        // Both tasks are queued before shutdown, and shutdown still runs tasks that are already
        // queued, so they execute on the bridge thread before it stops.
        executor.execute(new ResultRunnable(this, 0));
        executor.execute(new FlushTask(this, 1));
        executor.shutdown();
        // Also cancels a timeout already posted on the main looper, so it cannot fire after
        // teardown.
        timerHandler.removeCallbacks(timeoutRunnable);
    }

    public final File databaseFile() {
        return activity.getDatabasePath(DATABASE_NAME);
    }

    /**
     * Matches the table name case-insensitively, so a table named wallet_info also counts.
     */
    public static boolean hasWalletTable(SQLiteDatabase db) {
        var cursor = db.rawQuery(
            "SELECT 1 FROM sqlite_master WHERE type='table' AND lower(name)=lower(?) LIMIT 1",
            new String[]{"WALLET_INFO"}
        );
        try {
            return cursor.moveToFirst();
        } finally {
            CursorCloser.close(cursor, null);
        }
    }

    public static int readUserVersion(SQLiteDatabase db) {
        var cursor = db.rawQuery("PRAGMA user_version", null);
        try {
            if (!cursor.moveToFirst()) {
                throw new IllegalStateException("PRAGMA user_version returned no row");
            }
            return cursor.getInt(0);
        } finally {
            CursorCloser.close(cursor, null);
        }
    }

    /**
     * Blank or null column names are dropped; a table with no named columns is an error. The map's
     * initial capacity is never below 16.
     */
    public static ColumnInfo readWalletTableColumns(SQLiteDatabase db) {
        var columns = new ArrayList<String>();
        var cursor = db.rawQuery("PRAGMA table_info(" + SqlIdentifiers.quote("WALLET_INFO") + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            if (nameIndex < 0) {
                throw new IllegalStateException("PRAGMA table_info omitted column name");
            }
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameIndex);
                if (name != null && !StringsKt.isBlank(name)) {
                    columns.add(name);
                }
            }
        } finally {
            CursorCloser.close(cursor, null);
        }
        if (columns.isEmpty()) {
            throw new IllegalStateException("wallet table has no columns");
        }
        var nonBlankColumns = new ArrayList<String>();
        for (String column : columns) {
            if (!StringsKt.isBlank(column)) {
                nonBlankColumns.add(column);
            }
        }
        Iterable<String> selectedColumns = CollectionsKt.toList(nonBlankColumns);
        var byUpperName = new LinkedHashMap<String, String>(
            Math.max(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(selectedColumns, 10)), 16));
        // Column lookups are keyed by the upper-case name.
        for (String column : selectedColumns) {
            // Locale.US keeps upper-casing independent of the device locale, so a name containing
            // "i" still maps to the ASCII "I" form.
            byUpperName.put(column.toUpperCase(Locale.US), column);
        }
        return new ColumnInfo(5, selectedColumns, byUpperName);
    }

    /**
     * Counts all rows, then splits them into active and archived in a single query; a row with
     * either a non-zero DELETED value or a set ARCHIVED_AT counts as archived.
     */
    public static WalletCounts countWallets(SQLiteDatabase db, ColumnInfo columnInfo) {
        String deletedColumn = columnInfo.get("DELETED");
        // If the table has no such column, the constant 0 takes its place, so that test is always
        // false; with neither column, every row counts as active.
        String deletedExpr = deletedColumn == null
            ? "0"
            : "COALESCE(" + SqlIdentifiers.quote(deletedColumn) + ", 0) <> 0";
        String archivedColumn = columnInfo.get("ARCHIVED_AT");
        String archivedExpr = archivedColumn == null
            ? "0"
            : SqlIdentifiers.quote(archivedColumn) + " IS NOT NULL";
        String archivedCondition = "(" + deletedExpr + " OR " + archivedExpr + ")";
        // COALESCE around each SUM makes an empty table report 0 instead of NULL for the active
        // and archived counts.
        var sql = StringsKt.trimIndent(
            "\n            SELECT COUNT(*) AS " + SqlIdentifiers.quote("bridge_total") + ",\n" +
                "                   COALESCE(SUM(CASE WHEN " + archivedCondition + " THEN 0 ELSE 1 END), 0)\n" +
                "                       AS " + SqlIdentifiers.quote("bridge_active") + ",\n" +
                "                   COALESCE(SUM(CASE WHEN " + archivedCondition + " THEN 1 ELSE 0 END), 0)\n" +
                "                       AS " + SqlIdentifiers.quote("bridge_archived") + "\n" +
                "            FROM " + SqlIdentifiers.quote("WALLET_INFO") + "\n        "
        );
        var cursor = db.rawQuery(sql, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new IllegalStateException("wallet count query returned no row");
            }
            return new WalletCounts(
                cursor.getLong(cursor.getColumnIndexOrThrow("bridge_total")),
                cursor.getLong(cursor.getColumnIndexOrThrow("bridge_active")),
                cursor.getLong(cursor.getColumnIndexOrThrow("bridge_archived"))
            );
        } finally {
            CursorCloser.close(cursor, null);
        }
    }

    /**
     * Every count is zero, the table is marked absent and both column lists are empty; only the
     * path, siblings, schema version, material flag and source details come from the arguments.
     */
    public static Map<String, Object> buildProbeReport(
        File database,
        String siblings,
        boolean hasDatabase,
        int schemaVersion,
        boolean hasWalletMaterial,
        Map<String, String> sourceStatuses,
        List<String> sourceErrors
    ) {
        return MapsKt.mapOf(
            new Pair<>("hasDatabase", hasDatabase),
            new Pair<>("walletCount", 0L),
            new Pair<>("totalWalletCount", 0L),
            new Pair<>("activeWalletCount", 0L),
            new Pair<>("archivedWalletCount", 0L),
            new Pair<>("hasWalletTable", false),
            new Pair<>("schemaVersion", schemaVersion),
            new Pair<>("actualColumns", CollectionsKt.emptyList()),
            new Pair<>("walletColumns", CollectionsKt.emptyList()),
            new Pair<>("dbPath", database.getAbsolutePath()),
            new Pair<>("siblings", siblings),
            new Pair<>("hasWalletMaterial", hasWalletMaterial),
            new Pair<>("sourceErrors", sourceErrors),
            new Pair<>("sourceStatuses", sourceStatuses)
        );
    }

    /**
     * The query must select a bridge_archived_at column; a SQL NULL gives null, and any other
     * value is read as a long.
     */
    public static Long getArchivedAt(Cursor cursor) {
        int index = cursor.getColumnIndexOrThrow("bridge_archived_at");
        if (cursor.isNull(index)) return null;
        return cursor.getLong(index);
    }

    public static String getNullableString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Both a SQL NULL and an empty blob give null; any other blob is joined into a string by
     * ByteFormatter.
     */
    public static String getBlobString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        if (cursor.isNull(index)) return null;
        byte[] blob = cursor.getBlob(index);
        if (blob == null || blob.length == 0) return null;
        return ArraysKt.joinToString(blob, "", "", "", -1, "...", new ByteFormatter(17));
    }

    /**
     * SQL NULL reads as false; any non-zero integer reads as true.
     */
    public static boolean getBooleanColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        if (cursor.isNull(index)) return false;
        return cursor.getInt(index) != 0;
    }

    /**
     * Every item must be an object with non-blank string walletName and encryptMnemonic values. An
     * empty array "[]" passes, and text that does not parse fails.
     */
    public static boolean isValidMnemonicCache(String raw) {
        try {
            var arr = new JSONArray(raw);
            for (int i = 0; i < arr.length(); ++i) {
                Object item = arr.opt(i);
                if (!(item instanceof JSONObject object)) {
                    return false;
                }
                Object walletName = object.opt("walletName");
                Object encryptMnemonic = object.opt("encryptMnemonic");
                if (!(walletName instanceof String) || !(encryptMnemonic instanceof String) ||
                    StringsKt.isBlank((String) walletName) || StringsKt.isBlank((String) encryptMnemonic)) {
                    return false;
                }
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void logFailure(String operation, String source, Throwable throwable) {
        // Logs only the code and the exception's class name, never its message or the stored
        // values.
        Log.e(TAG, operation + " failed code=" + source + " causeType=" + throwable.getClass().getSimpleName());
    }

    /**
     * Returns the sorted names in the database folder joined by commas, or an empty string if the
     * folder is missing or empty. A failed listing is raised as FILESYSTEM_READ_FAILED.
     */
    public static String listSiblingNames(File database) {
        try {
            var parent = database.getParentFile();
            String[] names = parent == null || !parent.isDirectory() ? new String[0] : parent.list();
            if (names == null) {
                throw new IOException("database directory listing failed");
            }
            if (names.length == 0) {
                return "";
            }
            Arrays.sort(names);
            return CollectionsKt.joinToString(Arrays.asList(names), ",", "", "", -1, "...", null);
        } catch (Exception e) {
            throw new LegacyStorageException(
                "NATIVE_MIGRATION_FILESYSTEM_READ_FAILED",
                "listDatabaseDirectory",
                e,
                false
            );
        }
    }
}
