/*
 * Callback run against an opened SQLiteDatabase that inspects a legacy wallet table and returns a
 * plain Map/List structure describing it. Each call reads the schema user version and checks for
 * the wallet table; when the table is absent, it returns a fallback report from
 * NativeMigrationBridge.buildProbeReport. Kind 0 also reads every wallet row, has
 * LegacyWalletInspector classify it, and wraps the report with the per-wallet maps through
 * ProbeParamsBuilder. Any other kind returns the report alone and logs a one-line summary. The
 * constructor fields carry caller-gathered context into the report: the file, a sibling listing, a
 * material flag, statuses and one error string.
 */
package app.call;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.wallet.CursorCloser;
import app.wallet.ProbeParamsBuilder;
import app.wallet.WalletSqlBuilder;

import kotlin.Pair;

import kotlin.collections.EmptyList;

import model.ColumnInfo;

import kotlin.jvm.functions.Function1;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements Kotlin's Function1 so it can be passed where a one-argument lambda taking the
 * database is expected; the argument is cast to SQLiteDatabase without a check.
 */
public final class LegacyDatabaseProbe implements Function1 {
    public final NativeMigrationBridge owner;
    public final File databaseFile;
    public final String siblings;
    public final boolean hasMaterial;
    public final Object sourceStatuses;
    public final String sourceErrors;
    public final int kind;

    @Override
    public final Object invoke(Object db) {
        // kind is fixed at construction and picks full extraction (0) or a counts-only report (any
        // other value).
        switch (kind) {
            case 0: {
                SQLiteDatabase database = (SQLiteDatabase) db;
                // user_version is read before the table check, so even the no-table report carries
                // the schema version.
                int schemaVersionRead = NativeMigrationBridge.readUserVersion(database);
                boolean hasTable = NativeMigrationBridge.hasWalletTable(database);
                File file = this.databaseFile;
                // With no wallet table there are no rows to read, so kind 0 still returns the
                // wrapped shape, but with an empty wallet list. The single error string becomes a
                // one-element list, or an empty one when it is null.
                if (!hasTable) {
                    Map probeReport = NativeMigrationBridge.buildProbeReport(file, this.siblings, true, schemaVersionRead, this.hasMaterial, (Map) this.sourceStatuses, CollectionsKt.listOfNotNull(this.sourceErrors));
                    return ProbeParamsBuilder.wrapProbeAndWallets(probeReport, EmptyList.INSTANCE);
                }
                // Column info is read first because both the count query and the row select are
                // built from the columns actually present.
                ColumnInfo columns = NativeMigrationBridge.readWalletTableColumns(database);
                WalletCounts counts = NativeMigrationBridge.countWallets(database, columns);
                ArrayList wallets = new ArrayList();
                // The loop reads aliased names such as bridge_id and bridge_color through
                // getColumnIndexOrThrow, so the generated select must expose those aliases or the
                // read throws IllegalArgumentException.
                Cursor cursor = database.rawQuery(WalletSqlBuilder.buildWalletSelect(columns), null);
                try {
                    while (cursor.moveToNext()) {
                        long walletId = cursor.getLong(cursor.getColumnIndexOrThrow("bridge_id"));
                        boolean isDeleted = NativeMigrationBridge.getBooleanColumn(cursor, "bridge_deleted");
                        Long archivedAt = NativeMigrationBridge.getArchivedAt(cursor);
                        String addressList = NativeMigrationBridge.getNullableString(cursor, "bridge_address_list");
                        String ethAddress = NativeMigrationBridge.getNullableString(cursor, "bridge_eth_address");
                        String encryptedPriKeyHex = NativeMigrationBridge.getBlobString(cursor, "bridge_encrypted_pri_key");
                        String compressedPubKeyHex = NativeMigrationBridge.getBlobString(cursor, "bridge_compressed_pub_key");
                        String decompressPubKeyHex = NativeMigrationBridge.getBlobString(cursor, "bridge_decompress_pub_key");
                        boolean isWatch = NativeMigrationBridge.getBooleanColumn(cursor, "bridge_is_watch");
                        boolean hasPlaintextPriKey = NativeMigrationBridge.getBooleanColumn(cursor, "bridge_has_plaintext_pri_key");
                        // Archived is derived as deleted or having an archive timestamp.
                        // Encrypted-key presence means a non-null, non-empty hex string. For
                        // example, a row with an empty encryptedPriKeyHex and archivedAt 1700
                        // passes false and true for these.
                        LegacyWalletCapabilities capabilities = LegacyWalletInspector.INSTANCE.inspect(walletId, addressList, ethAddress, compressedPubKeyHex, decompressPubKeyHex, isWatch, encryptedPriKeyHex != null && encryptedPriKeyHex.length() != 0, hasPlaintextPriKey, isDeleted || archivedAt != null);
                        boolean recoveryCandidate = capabilities.recoveryCandidate;

                        Iterable publicAddresses = (Iterable) capabilities.publicAddresses;
                        // Pre-sizes the list to the source size when the source is a Collection,
                        // else to 10.
                        ArrayList publicAddressMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(publicAddresses, 10));
                        for (Object item : publicAddresses) {
                            LegacyPublicAddress address = (LegacyPublicAddress) item;
                            // Primary addresses keep chain, address and nativeId; the fallback
                            // addresses below carry only chain and address.
                            publicAddressMaps.add(MapsKt.mapOf(new Pair[]{new Pair("chain", address.chain), new Pair("address", address.address), new Pair("nativeId", address.nativeId)}));
                        }
                        Iterable fallbackPublicAddresses = capabilities.fallbackPublicAddresses;
                        ArrayList fallbackAddressMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(fallbackPublicAddresses, 10));
                        for (Object item : fallbackPublicAddresses) {
                            LegacyPublicAddress address = (LegacyPublicAddress) item;
                            fallbackAddressMaps.add(MapsKt.mapOf(new Pair[]{new Pair("chain", address.chain), new Pair("address", address.address)}));
                        }

                        // Several keys repeat one value under two names: id and sourceRowId,
                        // isWatch and nativeIsWatch, recoveryNeeded and recoveryCandidate. The
                        // archived key uses the same deleted-or-timestamp rule passed to the
                        // inspector.
                        Map wallet = MapsKt.mapOf(new Pair[]{
                                new Pair("id", Long.valueOf(walletId)),
                                new Pair("addressListJson", addressList),
                                new Pair("ethAddress", ethAddress),
                                new Pair("encryptedPriKeyHex", encryptedPriKeyHex),
                                new Pair("encryptedMnemonicWords", NativeMigrationBridge.getNullableString(cursor, "bridge_encrypted_mnemonic")),
                                new Pair("alias", NativeMigrationBridge.getNullableString(cursor, "bridge_wallet_alias")),
                                new Pair("color", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("bridge_color")))),
                                new Pair("isWatch", Boolean.valueOf(isWatch)),
                                new Pair("compressedPubKeyHex", compressedPubKeyHex),
                                new Pair("decompressPubKeyHex", decompressPubKeyHex),
                                new Pair("tonPublicKey", NativeMigrationBridge.getNullableString(cursor, "bridge_ton_public_key")),
                                new Pair("compressedPubKeyTronHex", NativeMigrationBridge.getBlobString(cursor, "bridge_compressed_pub_key_tron")),
                                new Pair("encryptedPriKeyTronHex", NativeMigrationBridge.getBlobString(cursor, "bridge_encrypted_pri_key_tron")),
                                new Pair("deleted", Boolean.valueOf(isDeleted)),
                                new Pair("archivedAt", archivedAt),
                                new Pair("archived", Boolean.valueOf(isDeleted || archivedAt != null)),
                                new Pair("sourceSchemaVersion", Integer.valueOf(schemaVersionRead)),
                                new Pair("hasPlaintextPrivateKey", Boolean.valueOf(hasPlaintextPriKey)),
                                new Pair("recoveryNeeded", Boolean.valueOf(recoveryCandidate)),
                                new Pair("source", "android:zenlavia.db"),
                                new Pair("sourceId", capabilities.sourceId),
                                new Pair("sourceRowId", Long.valueOf(walletId)),
                                new Pair("publicIdentity", capabilities.publicIdentity),
                                new Pair("identityStrength", capabilities.identityStrength),
                                new Pair("nativeIsWatch", Boolean.valueOf(isWatch)),
                                new Pair("addressListStatus", capabilities.addressListStatus),
                                new Pair("addressListError", capabilities.addressListError),
                                new Pair("publicAddresses", publicAddressMaps),
                                new Pair("fallbackPublicAddresses", fallbackAddressMaps),
                                new Pair("hasEncryptedPrivateKey", capabilities.hasEncryptedPrivateKey),
                                new Pair("recoveryCandidate", Boolean.valueOf(recoveryCandidate)),
                                new Pair("recoveryReasons", capabilities.recoveryReasons),
                                new Pair("diagnosticReasons", capabilities.diagnosticReasons),
                                new Pair("readOnly", capabilities.readOnly),
                                new Pair("canSign", capabilities.canSign)
                        });
                        wallets.add(wallet);
                    }
                } catch (Throwable error) {
                    CursorCloser.close(cursor, error);
                    throw error;
                }
                // This is the normal path: the cursor is closed only after every row has been
                // copied into maps of extracted values.
                CursorCloser.close(cursor, null);
                // The same column-name list backs both actualColumns and walletColumns.
                List columnNames = (List) columns.columnNames;
                // Counts come from countWallets, computed separately from the rows read above.
                // hasWalletMaterial is true if any row is counted or the caller flagged material.
                // sourceErrors is emptied once rows exist: total 3 gives [], while total 0 with
                // error text e gives [e].
                Map walletCounts = MapsKt.mapOf(new Pair[]{
                        new Pair("hasDatabase", Boolean.TRUE),
                        new Pair("walletCount", Long.valueOf(counts.total)),
                        new Pair("totalWalletCount", Long.valueOf(counts.total)),
                        new Pair("activeWalletCount", Long.valueOf(counts.active)),
                        new Pair("archivedWalletCount", Long.valueOf(counts.archived)),
                        new Pair("hasWalletTable", Boolean.TRUE),
                        new Pair("schemaVersion", Integer.valueOf(schemaVersionRead)),
                        new Pair("actualColumns", columnNames),
                        new Pair("walletColumns", columnNames),
                        new Pair("dbPath", file.getAbsolutePath()),
                        new Pair("siblings", this.siblings),
                        new Pair("hasWalletMaterial", Boolean.valueOf(counts.total > 0L || this.hasMaterial)),
                        new Pair("sourceErrors", counts.total > 0L ? EmptyList.INSTANCE : CollectionsKt.listOfNotNull(this.sourceErrors)),
                        new Pair("sourceStatuses", this.sourceStatuses)
                });
                return ProbeParamsBuilder.wrapProbeAndWallets(walletCounts, wallets);
            }
            // Report-only branch: it does the same table check and counts as kind 0 but opens no
            // row cursor, so it returns the bare map rather than a ProbeParamsBuilder wrapper.
            default: {
                Map reportObj;
                SQLiteDatabase database = (SQLiteDatabase) db;
                int schemaVersion = NativeMigrationBridge.readUserVersion(database);
                boolean hasTable = NativeMigrationBridge.hasWalletTable(database);
                File dbFile = this.databaseFile;
                String siblingsLine = this.siblings;
                if (!hasTable) {
                    reportObj = NativeMigrationBridge.buildProbeReport(dbFile, siblingsLine, true, schemaVersion, this.hasMaterial, (Map) this.sourceStatuses, CollectionsKt.listOfNotNull(this.sourceErrors));
                } else {
                    ColumnInfo columns = NativeMigrationBridge.readWalletTableColumns(database);
                    WalletCounts counts = NativeMigrationBridge.countWallets(database, columns);
                    List columnNames = (List) columns.columnNames;
                    // Example log text: probeLegacyData table=true schemaVersion=3 total=5
                    // active=4 archived=1 columns=12; columns is a count, not the names.
                    String probeColumns = new StringBuilder("probeLegacyData table=true schemaVersion=").append(schemaVersion).append(" total=").append(counts.total).append(" active=").append(counts.active).append(" archived=").append(counts.archived).append(" columns=").append(columnNames.size()).toString();
                    Log.i("NativeMigrationBridge", probeColumns);
                    // Keep these keys in step with the kind 0 map above; the two maps are built
                    // separately with identical contents.
                    reportObj = MapsKt.mapOf(new Pair[]{
                            new Pair("hasDatabase", Boolean.TRUE),
                            new Pair("walletCount", Long.valueOf(counts.total)),
                            new Pair("totalWalletCount", Long.valueOf(counts.total)),
                            new Pair("activeWalletCount", Long.valueOf(counts.active)),
                            new Pair("archivedWalletCount", Long.valueOf(counts.archived)),
                            new Pair("hasWalletTable", Boolean.TRUE),
                            new Pair("schemaVersion", Integer.valueOf(schemaVersion)),
                            new Pair("actualColumns", columnNames),
                            new Pair("walletColumns", columnNames),
                            new Pair("dbPath", dbFile.getAbsolutePath()),
                            new Pair("siblings", siblingsLine),
                            new Pair("hasWalletMaterial", Boolean.valueOf(counts.total > 0L || this.hasMaterial)),
                            new Pair("sourceErrors", counts.total > 0L ? EmptyList.INSTANCE : CollectionsKt.listOfNotNull(this.sourceErrors)),
                            new Pair("sourceStatuses", this.sourceStatuses)
                    });
                }
                return reportObj;
            }
        }
    }

    /**
     * sourceStatuses arrives as a Map but is stored as Object and cast back when reports are
     * built; sourceErrors is one nullable string, not a list.
     */
    public LegacyDatabaseProbe(NativeMigrationBridge owner, File databaseFile, String siblings, boolean hasMaterial, Map sourceStatuses, String sourceErrors, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.databaseFile = databaseFile;
        this.siblings = siblings;
        this.hasMaterial = hasMaterial;
        this.sourceStatuses = sourceStatuses;
        this.sourceErrors = sourceErrors;
    }
}
