/*
 * Reads wallet rows from a legacy SQLite database, passed in as the function argument, and turns
 * each row into a map of named values for migration. The kind field chooses between two reads.
 * Kind 0 is an emergency read that returns only identifiers, key columns and the deletion state.
 * Any other kind does a full read that also runs each row through LegacyWalletInspector to derive
 * public addresses, identity strength, recovery flags and signing capability. Both reads first
 * check for the wallet table and load its column info through static NativeMigrationBridge
 * helpers, then read cursor values by their "bridge_" aliases and pass each cursor to CursorCloser
 * in a finally block.
 */
package app.call;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.wallet.CursorCloser;
import app.wallet.SqlIdentifiers;
import app.wallet.WalletSqlBuilder;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import model.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Used as a Kotlin Function1 so one class can serve as either of two database callbacks; invoke
 * expects an SQLiteDatabase and returns a List of Map rows.
 */
public final class LegacyWalletReader implements Function1 {
    public final NativeMigrationBridge store;
    /**
     * Branch selector for invoke: 0 runs the emergency key-column read, and every other value runs
     * the full read.
     */
    public final int kind;

    public LegacyWalletReader(NativeMigrationBridge store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object invoke(Object object) {
        // The default label comes first, so every kind other than 0 takes the full-read branch;
        // case 0 is matched only by that exact value.
        switch (this.kind) {
            default:
                SQLiteDatabase db = (SQLiteDatabase) object;
                // A database without the wallet table yields an empty list on this path, whereas
                // the emergency path below throws instead.
                if (!NativeMigrationBridge.hasWalletTable(db)) {
                    return CollectionsKt.emptyList();
                }
                // Read once per call and copied into every row as sourceSchemaVersion, so all rows
                // from one call report the same version.
                int schemaVersion = NativeMigrationBridge.readUserVersion(db);
                // The column info drives both the SELECT text built here and the column count
                // written to the log after the loop.
                ColumnInfo wallet = NativeMigrationBridge.readWalletTableColumns(db);
                ArrayList rows = new ArrayList();
                // The query selects aliased names, so the reads below depend on
                // WalletSqlBuilder.buildWalletSelect emitting every "bridge_" alias used here;
                // getColumnIndexOrThrow fails on a missing one.
                Cursor cursor = db.rawQuery(
                        WalletSqlBuilder.buildWalletSelect(wallet), null);
                // Holds any failure from the loop so that the finally block can pass it to
                // CursorCloser alongside the cursor.
                Throwable throwable = null;
                try {
                    while (cursor.moveToNext()) {
                        long walletId = cursor.getLong(cursor.getColumnIndexOrThrow(
                                "bridge_id"));
                        boolean deleted = NativeMigrationBridge.getBooleanColumn(cursor,
                                "bridge_deleted");
                        // A non-null archivedAt counts as archived even when the deleted flag is
                        // false. For example, deleted false with archivedAt 5 gives an archived
                        // value of true.
                        Long archivedAt = NativeMigrationBridge.getArchivedAt(cursor);
                        String addressList = NativeMigrationBridge.getNullableString(cursor,
                                "bridge_address_list");
                        String ethAddress = NativeMigrationBridge.getNullableString(
                                cursor, "bridge_eth_address");
                        String encryptedPriKey = NativeMigrationBridge.getBlobString(cursor,
                                "bridge_encrypted_pri_key");
                        String compressedPubKey = NativeMigrationBridge.getBlobString(
                                cursor, "bridge_compressed_pub_key");
                        String decompressPubKey = NativeMigrationBridge.getBlobString(
                                cursor, "bridge_decompress_pub_key");
                        boolean isWatch = NativeMigrationBridge.getBooleanColumn(cursor,
                                "bridge_is_watch");
                        boolean plaintext = NativeMigrationBridge.getBooleanColumn(cursor,
                                "bridge_has_plaintext_pri_key");
                        LegacyWalletInspector inspector = LegacyWalletInspector.INSTANCE;
                        // Treats both null and an empty string as having no encrypted key, so ""
                        // gives false and "ab" gives true.
                        boolean hasEncryptedPriKey = encryptedPriKey != null
                                && encryptedPriKey.length() != 0;
                        // The last argument is the same archived test that is written to the row
                        // later, which lets the inspector see deleted and archived wallets alike.
                        LegacyWalletCapabilities inspect = inspector.inspect(walletId, addressList,
                                ethAddress, compressedPubKey, decompressPubKey, isWatch,
                                hasEncryptedPriKey, plaintext, deleted || archivedAt != null);
                        String encryptedMnemonic = NativeMigrationBridge.getNullableString(
                                cursor, "bridge_encrypted_mnemonic");
                        String alias = NativeMigrationBridge.getNullableString(
                                cursor, "bridge_wallet_alias");
                        // Boxed so that it can sit in the map; getInt gives 0 for a SQL NULL in
                        // the usual Android cursor, so this value is never null.
                        Integer color = Integer.valueOf(
                                cursor.getInt(cursor.getColumnIndexOrThrow(
                                        "bridge_color")));
                        String tonPublicKey = NativeMigrationBridge.getNullableString(
                                cursor, "bridge_ton_public_key");
                        String compressedPubKeyTron = NativeMigrationBridge.getBlobString(cursor,
                                "bridge_compressed_pub_key_tron");
                        String encryptedPriKeyTron = NativeMigrationBridge.getBlobString(cursor,
                                "bridge_encrypted_pri_key_tron");
                        Iterable addresses = (Iterable) inspect.publicAddresses;
                        // collectionSizeOrDefault uses the real size when the Iterable is a
                        // Collection and 10 otherwise, and only presizes the list. Each address
                        // becomes a map of chain, address and nativeId.
                        ArrayList publicAddresses = new ArrayList(CollectionsKt.collectionSizeOrDefault(addresses, 10));
                        for (Object entry : addresses) {
                            LegacyPublicAddress address = (LegacyPublicAddress) entry;
                            publicAddresses.add(MapsKt.mapOf(
                                    new Pair("chain", address.chain),
                                    new Pair("address", address.address),
                                    new Pair("nativeId", address.nativeId)));
                        }
                        // Fallback entries keep only chain and address and drop nativeId, unlike
                        // the primary list above.
                        Iterable fallbackAddresses = (Iterable) inspect.fallbackPublicAddresses;
                        ArrayList fallbackPublicAddresses = new ArrayList(
                                CollectionsKt.collectionSizeOrDefault(fallbackAddresses, 10));
                        for (Object entry : fallbackAddresses) {
                            LegacyPublicAddress address = (LegacyPublicAddress) entry;
                            fallbackPublicAddresses.add(MapsKt.mapOf(
                                    new Pair("chain", address.chain),
                                    new Pair("address", address.address)));
                        }
                        // Several keys repeat a value on purpose: recoveryNeeded and
                        // recoveryCandidate both come from inspect.recoveryCandidate, sourceRowId
                        // equals id, and nativeIsWatch equals isWatch. Downstream readers may use
                        // either name. The source label is a fixed string that is the same for
                        // every row.
                        rows.add(MapsKt.mapOf(
                                new Pair("id", Long.valueOf(walletId)),
                                new Pair("addressListJson", addressList),
                                new Pair("ethAddress", ethAddress),
                                new Pair("encryptedPriKeyHex", encryptedPriKey),
                                new Pair("encryptedMnemonicWords", encryptedMnemonic),
                                new Pair("alias", alias),
                                new Pair("color", color),
                                new Pair("isWatch", Boolean.valueOf(isWatch)),
                                new Pair("compressedPubKeyHex", compressedPubKey),
                                new Pair("decompressPubKeyHex", decompressPubKey),
                                new Pair("tonPublicKey", tonPublicKey),
                                new Pair("compressedPubKeyTronHex", compressedPubKeyTron),
                                new Pair("encryptedPriKeyTronHex", encryptedPriKeyTron),
                                new Pair("deleted", Boolean.valueOf(deleted)),
                                new Pair("archivedAt", archivedAt),
                                new Pair("archived", Boolean.valueOf(
                                        deleted || archivedAt != null)),
                                new Pair("sourceSchemaVersion",
                                        Integer.valueOf(schemaVersion)),
                                new Pair("hasPlaintextPrivateKey",
                                        Boolean.valueOf(plaintext)),
                                new Pair("recoveryNeeded",
                                        Boolean.valueOf(inspect.recoveryCandidate)),
                                new Pair("source", "android:zenlavia.db"),
                                new Pair("sourceId", inspect.sourceId),
                                new Pair("sourceRowId", Long.valueOf(walletId)),
                                new Pair("publicIdentity", inspect.publicIdentity),
                                new Pair("identityStrength", inspect.identityStrength),
                                new Pair("nativeIsWatch", Boolean.valueOf(isWatch)),
                                new Pair("addressListStatus", inspect.addressListStatus),
                                new Pair("addressListError", inspect.addressListError),
                                new Pair("publicAddresses", publicAddresses),
                                new Pair("fallbackPublicAddresses", fallbackPublicAddresses),
                                new Pair("hasEncryptedPrivateKey",
                                        Boolean.valueOf(inspect.hasEncryptedPrivateKey)),
                                new Pair("recoveryCandidate",
                                        Boolean.valueOf(inspect.recoveryCandidate)),
                                new Pair("recoveryReasons", inspect.recoveryReasons),
                                new Pair("diagnosticReasons", inspect.diagnosticReasons),
                                new Pair("readOnly", inspect.readOnly),
                                new Pair("canSign", inspect.canSign)));
                    }
                } catch (Throwable e) {
                    // Records the failure before rethrowing so that the finally block receives it;
                    // the exception still propagates unchanged.
                    throwable = e;
                    throw e;
                } finally {
                    // Runs on both normal exit and failure, so the cursor is handed to
                    // CursorCloser whichever way the loop ends.
                    CursorCloser.close(cursor, throwable);
                }
                // The logged column count comes from the column info rather than from the cursor,
                // so it counts table columns and not selected aliases.
                Log.i("NativeMigrationBridge",
                        "readLegacyWallets rows=" + rows.size() + " schemaVersion="
                                + schemaVersion + " columns="
                                + ((List) wallet.columnNames).size());
                // Rows keep the cursor's order, which is whatever order buildWalletSelect
                // produces.
                return rows;
            // The emergency read skips the inspector and reads a smaller, fixed set of columns, so
            // it can run when the full read cannot.
            case 0:
                db = (SQLiteDatabase) object;
                // Unlike the full read, a missing table here is an error, reported with a cause
                // message that differs from the one used when no key columns exist.
                if (!NativeMigrationBridge.hasWalletTable(db)) {
                    throw new LegacyStorageException(
                            "NATIVE_MIGRATION_EMERGENCY_SCHEMA_UNSUPPORTED",
                            "readEmergencyLegacyWallets",
                            (Throwable) new IllegalStateException(
                                    "legacy wallet table unavailable"), true, 8);
                }
                ColumnInfo walletColumns = NativeMigrationBridge.readWalletTableColumns(
                        db);
                ArrayList emergencyRows = new ArrayList();
                // These six columns are the key columns, and the presence of any one of them
                // allows the read. Alias, watch and deletion columns are not part of this check.
                List columns = CollectionsKt.listOf(new String[]{"COMPRESSED_PUB_KEY",
                        "DECOMPRESS_PUB_KEY", "COMPRESSED_PUB_KEY_TRON",
                        "ENCRYPTED_PRI_KEY", "ENCRYPTED_MNEMONIC_WORDS",
                        "ENCRYPTED_PRI_KEY_TRON"});
                if (!columns.isEmpty()) {
                    // The emergency read only runs when at least one key column exists.
                    for (String column : (List<String>) columns) {
                        // The lookup runs in list order and the first column found triggers the
                        // query. Because the body below always returns or throws, the query runs
                        // at most once, whichever column matched.
                        if (walletColumns.get(column) != null) {
                            // The fourth argument to aliasedColumn is the fallback expression for
                            // an absent column: rowid for the id, 0 for the two flags, and NULL
                            // for the rest. This keeps every alias present so that
                            // getColumnIndexOrThrow below does not fail.
                            List selectColumns = CollectionsKt.listOf(new String[]{
                                    WalletSqlBuilder.aliasedColumn(walletColumns, "_id", "bridge_id",
                                            "rowid"),
                                    WalletSqlBuilder.aliasedColumn(walletColumns, "ALIAS",
                                            "bridge_wallet_alias", "NULL"),
                                    WalletSqlBuilder.aliasedColumn(walletColumns, "COMPRESSED_PUB_KEY",
                                            "bridge_compressed_pub_key", "NULL"),
                                    WalletSqlBuilder.aliasedColumn(walletColumns, "DECOMPRESS_PUB_KEY",
                                            "bridge_decompress_pub_key", "NULL"),
                                    WalletSqlBuilder.aliasedColumn(walletColumns, "ENCRYPTED_PRI_KEY",
                                            "bridge_encrypted_pri_key", "NULL"),
                                    WalletSqlBuilder.aliasedColumn(walletColumns,
                                            "ENCRYPTED_MNEMONIC_WORDS", "bridge_encrypted_mnemonic",
                                            "NULL"),
                                    WalletSqlBuilder.aliasedColumn(walletColumns, "ENCRYPTED_PRI_KEY_TRON",
                                            "bridge_encrypted_pri_key_tron", "NULL"),
                                    WalletSqlBuilder.aliasedColumn(walletColumns,
                                            "COMPRESSED_PUB_KEY_TRON", "bridge_compressed_pub_key_tron",
                                            "NULL"),
                                    WalletSqlBuilder.aliasedColumn(walletColumns, "IS_WATCH",
                                            "bridge_is_watch", "0"),
                                    WalletSqlBuilder.aliasedColumn(walletColumns, "DELETED",
                                            "bridge_deleted", "0"),
                                    WalletSqlBuilder.aliasedColumn(walletColumns, "ARCHIVED_AT",
                                            "bridge_archived_at", "NULL")});
                            // Uses the name returned from the column info for the ORDER BY and
                            // quotes it, falling back to SQLite's implicit rowid when the table
                            // has no _id column.
                            String findResult = walletColumns.get("_id");
                            String idColumn = findResult != null ? SqlIdentifiers.quote(
                                    findResult) : null;
                            if (idColumn == null) {
                                idColumn = "rowid";
                            }
                            // Rows are sorted by id in ascending order. The table name is fixed,
                            // so only the select list and the ordering column vary with the
                            // schema.
                            Cursor walletCursor = db.rawQuery(
                                    "SELECT " + CollectionsKt.joinToString(selectColumns, ", ", "", "", -1, "...", null)
                                            + " FROM " + SqlIdentifiers.quote("WALLET_INFO")
                                            + " ORDER BY " + idColumn + " ASC", null);
                            Throwable failure = null;
                            try {
                                // Each row is read with the same bridge helpers as the full read,
                                // so blob and boolean decoding stay the same across both paths.
                                while (walletCursor.moveToNext()) {
                                    boolean deleted = NativeMigrationBridge.getBooleanColumn(
                                            walletCursor, "bridge_deleted");
                                    Long archivedAt = NativeMigrationBridge.getArchivedAt(
                                            walletCursor);
                                    // Autoboxed straight from getLong; a SQL NULL id would read as
                                    // 0 with the usual Android cursor.
                                    Long l = walletCursor.getLong(walletCursor.getColumnIndexOrThrow(
                                            "bridge_id"));
                                    // isWatch is stored as whatever getBooleanColumn returns,
                                    // boxed automatically, while deleted and archived are wrapped
                                    // explicitly. The archived rule matches the full read.
                                    emergencyRows.add(MapsKt.mapOf(new Pair("id", l),
                                            new Pair("alias",
                                                    NativeMigrationBridge.getNullableString(
                                                            walletCursor, "bridge_wallet_alias")),
                                            new Pair("compressedPubKeyHex",
                                                    NativeMigrationBridge.getBlobString(walletCursor,
                                                            "bridge_compressed_pub_key")),
                                            new Pair("decompressPubKeyHex",
                                                    NativeMigrationBridge.getBlobString(walletCursor,
                                                            "bridge_decompress_pub_key")),
                                            new Pair("encryptedPriKeyHex",
                                                    NativeMigrationBridge.getBlobString(walletCursor,
                                                            "bridge_encrypted_pri_key")),
                                            new Pair("encryptedMnemonicWords",
                                                    NativeMigrationBridge.getNullableString(
                                                            walletCursor, "bridge_encrypted_mnemonic")),
                                            new Pair("encryptedPriKeyTronHex",
                                                    NativeMigrationBridge.getBlobString(walletCursor,
                                                            "bridge_encrypted_pri_key_tron")),
                                            new Pair("compressedPubKeyTronHex",
                                                    NativeMigrationBridge.getBlobString(walletCursor,
                                                            "bridge_compressed_pub_key_tron")),
                                            new Pair("isWatch",
                                                    NativeMigrationBridge.getBooleanColumn(
                                                            walletCursor, "bridge_is_watch")),
                                            new Pair("deleted", Boolean.valueOf(deleted)),
                                            new Pair("archivedAt", archivedAt),
                                            new Pair("archived",
                                                    Boolean.valueOf(deleted || archivedAt != null))));
                                }
                                // Returning inside try still runs finally, so the cursor is handed
                                // to CursorCloser before the caller gets the rows.
                                return emergencyRows;
                            } catch (Throwable e) {
                                failure = e;
                                // Same pattern as the full read: the failure is stored for the
                                // closer and then rethrown as is.
                                throw e;
                            } finally {
                                CursorCloser.close(walletCursor, failure);
                            }
                        }
                    }
                }
                // Reached only when none of the six key columns exists in the table, because a
                // match always returns or throws inside the loop.
                throw new LegacyStorageException(
                        "NATIVE_MIGRATION_EMERGENCY_SCHEMA_UNSUPPORTED",
                        "readEmergencyLegacyWallets",
                        (Throwable) new IllegalStateException(
                                "legacy wallet key columns unavailable"), true,
                        8);
        }
    }
}
