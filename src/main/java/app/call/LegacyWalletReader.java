package app.call;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.wallet.CursorCloser;
import app.wallet.SqlIdentifiers;
import app.wallet.WalletSqlBuilder;

import model.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads legacy wallet rows from an open SQLiteDatabase passed to a. The kind value chooses between
 * a full read with per-wallet inspection and a reduced emergency read of key columns only.
 */
public final class LegacyWalletReader implements v6.l_2 {
    public final NativeMigrationBridge store;
    public final int kind;

    public LegacyWalletReader(NativeMigrationBridge store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    /**
     * Both branches cast the argument to SQLiteDatabase, so any other type fails with
     * ClassCastException before anything is read.
     */
    @Override
    public final Object a(Object object) {
        // Only kind 0 takes the emergency path. Every other value falls through to the default
        // full read.
        switch (this.kind) {
            default:
                SQLiteDatabase db = (SQLiteDatabase) object;
                // A missing wallet table is not an error for the full read. Kind 0 throws for the
                // same condition.
                if (!NativeMigrationBridge.hasWalletTable(db)) {
                    return k6.r_2.a;
                }
                // Read once before the query and stamped on every row as sourceSchemaVersion.
                int schemaVersion = NativeMigrationBridge.readUserVersion(db);
                ColumnInfo wallet = NativeMigrationBridge.readWalletTableColumns(db);
                ArrayList rows = new ArrayList();
                // Each bridge_* name read in the loop below has to be produced by this select for
                // the current table layout, or getColumnIndexOrThrow fails.
                Cursor cursor = db.rawQuery(
                        WalletSqlBuilder.buildWalletSelect(wallet), null);
                Throwable throwable = null;
                try {
                    while (cursor.moveToNext()) {
                        long walletId = cursor.getLong(cursor.getColumnIndexOrThrow(
                                "bridge_id"));
                        boolean deleted = NativeMigrationBridge.getBooleanColumn(cursor,
                                "bridge_deleted");
                        Long archivedAt = NativeMigrationBridge.getArchivedAt(cursor);
                        String addressList = NativeMigrationBridge.getNullableString(cursor,
                                "bridge_address_list");
                        String ethAddress = NativeMigrationBridge.getNullableString(
                                cursor, "bridge_eth_address");
                        String encryptedPriKey = NativeMigrationBridge.getBlobColumn(cursor,
                                "bridge_encrypted_pri_key");
                        String compressedPubKey = NativeMigrationBridge.getBlobColumn(
                                cursor, "bridge_compressed_pub_key");
                        String decompressPubKey = NativeMigrationBridge.getBlobColumn(
                                cursor, "bridge_decompress_pub_key");
                        boolean isWatch = NativeMigrationBridge.getBooleanColumn(cursor,
                                "bridge_is_watch");
                        boolean plaintext = NativeMigrationBridge.getBooleanColumn(cursor,
                                "bridge_has_plaintext_pri_key");
                        LegacyWalletInspector inspector = LegacyWalletInspector.INSTANCE;
                        // A null or zero-length key string counts as no encrypted private key, so
                        // an empty value is never reported to the inspector as present.
                        boolean hasEncryptedPriKey = encryptedPriKey != null
                                && encryptedPriKey.length() != 0;
                        // The last argument folds deletion and archiving together. A row counts as
                        // archived when DELETED is set or ARCHIVED_AT holds any value, the same
                        // rule stored under "archived" below.
                        LegacyWalletInspection inspect = inspector.inspect(walletId, addressList,
                                ethAddress, compressedPubKey, decompressPubKey, isWatch,
                                hasEncryptedPriKey, plaintext, deleted || archivedAt != null);
                        String encryptedMnemonic = NativeMigrationBridge.getNullableString(
                                cursor, "bridge_encrypted_mnemonic");
                        String alias = NativeMigrationBridge.getNullableString(
                                cursor, "bridge_wallet_alias");
                        Integer color = Integer.valueOf(
                                cursor.getInt(cursor.getColumnIndexOrThrow(
                                        "bridge_color")));
                        String tonPublicKey = NativeMigrationBridge.getNullableString(
                                cursor, "bridge_ton_public_key");
                        String compressedPubKeyTron = NativeMigrationBridge.getBlobColumn(cursor,
                                "bridge_compressed_pub_key_tron");
                        String encryptedPriKeyTron = NativeMigrationBridge.getBlobColumn(cursor,
                                "bridge_encrypted_pri_key_tron");
                        // Each inspected ChainAddress becomes a map with chain, address and
                        // nativeId, in the inspector's order.
                        Iterable addresses = (Iterable) inspect.publicAddresses;
                        ArrayList publicAddresses = new ArrayList(k6.l_2.g(addresses, 10));
                        for (Object entry : addresses) {
                            ChainAddress address = (ChainAddress) entry;
                            publicAddresses.add(k6.u_2.f(
                                    new j6.f_2("chain", address.chain),
                                    new j6.f_2("address", address.address),
                                    new j6.f_2("nativeId", address.nativeId)));
                        }
                        // Fallback addresses keep only chain and address. Unlike publicAddresses,
                        // they carry no nativeId.
                        Iterable fallbackAddresses = (Iterable) inspect.fallbackPublicAddresses;
                        ArrayList fallbackPublicAddresses = new ArrayList(
                                k6.l_2.g(fallbackAddresses, 10));
                        for (Object entry : fallbackAddresses) {
                            ChainAddress address = (ChainAddress) entry;
                            fallbackPublicAddresses.add(k6.u_2.f(
                                    new j6.f_2("chain", address.chain),
                                    new j6.f_2("address", address.address)));
                        }
                        // Several keys carry one value under two names: id and sourceRowId,
                        // isWatch and nativeIsWatch, recoveryNeeded and recoveryCandidate. Keep
                        // each pair in step if its source changes. The source tag is the same
                        // constant for every row.
                        rows.add(k6.u_2.f(
                                new j6.f_2("id", Long.valueOf(walletId)),
                                new j6.f_2("addressListJson", addressList),
                                new j6.f_2("ethAddress", ethAddress),
                                new j6.f_2("encryptedPriKeyHex", encryptedPriKey),
                                new j6.f_2("encryptedMnemonicWords", encryptedMnemonic),
                                new j6.f_2("alias", alias),
                                new j6.f_2("color", color),
                                new j6.f_2("isWatch", Boolean.valueOf(isWatch)),
                                new j6.f_2("compressedPubKeyHex", compressedPubKey),
                                new j6.f_2("decompressPubKeyHex", decompressPubKey),
                                new j6.f_2("tonPublicKey", tonPublicKey),
                                new j6.f_2("compressedPubKeyTronHex", compressedPubKeyTron),
                                new j6.f_2("encryptedPriKeyTronHex", encryptedPriKeyTron),
                                new j6.f_2("deleted", Boolean.valueOf(deleted)),
                                new j6.f_2("archivedAt", archivedAt),
                                new j6.f_2("archived", Boolean.valueOf(
                                        deleted || archivedAt != null)),
                                new j6.f_2("sourceSchemaVersion",
                                        Integer.valueOf(schemaVersion)),
                                new j6.f_2("hasPlaintextPrivateKey",
                                        Boolean.valueOf(plaintext)),
                                new j6.f_2("recoveryNeeded",
                                        Boolean.valueOf(inspect.recoveryNeeded)),
                                new j6.f_2("source", "android:examplewallet.db"),
                                new j6.f_2("sourceId", inspect.sourceId),
                                new j6.f_2("sourceRowId", Long.valueOf(walletId)),
                                new j6.f_2("publicIdentity", inspect.publicIdentity),
                                new j6.f_2("identityStrength", inspect.identityStrength),
                                new j6.f_2("nativeIsWatch", Boolean.valueOf(isWatch)),
                                new j6.f_2("addressListStatus", inspect.addressListStatus),
                                new j6.f_2("addressListError", inspect.addressListError),
                                new j6.f_2("publicAddresses", publicAddresses),
                                new j6.f_2("fallbackPublicAddresses", fallbackPublicAddresses),
                                new j6.f_2("hasEncryptedPrivateKey",
                                        Boolean.valueOf(inspect.hasEncryptedPrivateKey)),
                                new j6.f_2("recoveryCandidate",
                                        Boolean.valueOf(inspect.recoveryNeeded)),
                                new j6.f_2("recoveryReasons", inspect.recoveryReasons),
                                new j6.f_2("diagnosticReasons", inspect.diagnosticReasons),
                                new j6.f_2("readOnly", inspect.readOnly),
                                new j6.f_2("canSign", inspect.canSign)));
                    }
                } catch (Throwable e) {
                    throwable = e;
                    throw e;
                } finally {
                    // The cursor is closed on both the normal and the failing path. Any caught
                    // failure is passed along to the close.
                    CursorCloser.close(cursor, throwable);
                }
                // This is logged only after every row was read and the cursor closed. A failure
                // while reading propagates before this line is reached.
                Log.i("NativeMigrationBridge",
                        "readLegacyWallets rows=" + rows.size() + " schemaVersion="
                                + schemaVersion + " columns="
                                + ((List) wallet.columnList).size());
                return rows;
            case 0:
                db = (SQLiteDatabase) object;
                if (!NativeMigrationBridge.hasWalletTable(db)) {
                    // The emergency read treats a missing table as an error and uses the same
                    // error code as missing key columns below.
                    throw new LegacyStorageException(
                            "NATIVE_MIGRATION_EMERGENCY_SCHEMA_UNSUPPORTED",
                            "readEmergencyLegacyWallets",
                            (Throwable) new IllegalStateException(
                                    "legacy wallet table unavailable"), true, 8);
                }
                ColumnInfo walletColumns = NativeMigrationBridge.readWalletTableColumns(
                        db);
                ArrayList emergencyRows = new ArrayList();
                // These six columns hold key material or public keys, and the emergency read needs
                // at least one of them.
                List columns = k6.k_2.c(new String[]{"COMPRESSED_PUB_KEY",
                        "DECOMPRESS_PUB_KEY", "COMPRESSED_PUB_KEY_TRON",
                        "ENCRYPTED_PRI_KEY", "ENCRYPTED_MNEMONIC_WORDS",
                        "ENCRYPTED_PRI_KEY_TRON"});
                if (!columns.isEmpty()) {
                    // The emergency read only runs when at least one key column exists.
                    for (String column : (List<String>) columns) {
                        // The loop only checks that some key column is present. The first match
                        // runs the one query and returns, so the remaining names are never
                        // examined and the query never runs twice.
                        if (walletColumns.find(column) != null) {
                            // Every bridge_* name read from walletCursor below must appear in this
                            // list, or getColumnIndexOrThrow fails on the first row.
                            List selectColumns = k6.k_2.c(new String[]{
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
                            // Without an _id column the order falls back to SQLite's implicit
                            // rowid, the same expression passed for bridge_id above, so rows still
                            // come out in ascending row id order.
                            String findResult = walletColumns.find("_id");
                            String idColumn = findResult != null ? SqlIdentifiers.quote(
                                    findResult) : null;
                            if (idColumn == null) {
                                idColumn = "rowid";
                            }
                            Cursor walletCursor = db.rawQuery(
                                    "SELECT " + k6.j.p(selectColumns, ", ", null, null, null, 62)
                                            + " FROM " + SqlIdentifiers.quote("WALLET_INFO")
                                            + " ORDER BY " + idColumn + " ASC", null);
                            Throwable failure = null;
                            try {
                                while (walletCursor.moveToNext()) {
                                    boolean deleted = NativeMigrationBridge.getBooleanColumn(
                                            walletCursor, "bridge_deleted");
                                    Long archivedAt = NativeMigrationBridge.getArchivedAt(
                                            walletCursor);
                                    Long l = walletCursor.getLong(walletCursor.getColumnIndexOrThrow(
                                            "bridge_id"));
                                    // Emergency rows hold only the id, alias, key columns and
                                    // state flags. None of the inspection results of the full read
                                    // are computed here.
                                    emergencyRows.add(k6.u_2.f(new j6.f_2("id", l),
                                            new j6.f_2("alias",
                                                    NativeMigrationBridge.getNullableString(
                                                            walletCursor, "bridge_wallet_alias")),
                                            new j6.f_2("compressedPubKeyHex",
                                                    NativeMigrationBridge.getBlobColumn(walletCursor,
                                                            "bridge_compressed_pub_key")),
                                            new j6.f_2("decompressPubKeyHex",
                                                    NativeMigrationBridge.getBlobColumn(walletCursor,
                                                            "bridge_decompress_pub_key")),
                                            new j6.f_2("encryptedPriKeyHex",
                                                    NativeMigrationBridge.getBlobColumn(walletCursor,
                                                            "bridge_encrypted_pri_key")),
                                            new j6.f_2("encryptedMnemonicWords",
                                                    NativeMigrationBridge.getNullableString(
                                                            walletCursor, "bridge_encrypted_mnemonic")),
                                            new j6.f_2("encryptedPriKeyTronHex",
                                                    NativeMigrationBridge.getBlobColumn(walletCursor,
                                                            "bridge_encrypted_pri_key_tron")),
                                            new j6.f_2("compressedPubKeyTronHex",
                                                    NativeMigrationBridge.getBlobColumn(walletCursor,
                                                            "bridge_compressed_pub_key_tron")),
                                            new j6.f_2("isWatch",
                                                    NativeMigrationBridge.getBooleanColumn(
                                                            walletCursor, "bridge_is_watch")),
                                            new j6.f_2("deleted", Boolean.valueOf(deleted)),
                                            new j6.f_2("archivedAt", archivedAt),
                                            new j6.f_2("archived",
                                                    Boolean.valueOf(deleted || archivedAt != null))));
                                }
                                return emergencyRows;
                            } catch (Throwable e) {
                                failure = e;
                                throw e;
                            } finally {
                                // This runs before the return above completes, so emergencyRows is
                                // handed back only after walletCursor is closed.
                                CursorCloser.close(walletCursor, failure);
                            }
                        }
                    }
                }
                // Reached when none of the six key columns exists in the table. A table without
                // them yields this error rather than an empty result.
                throw new LegacyStorageException(
                        "NATIVE_MIGRATION_EMERGENCY_SCHEMA_UNSUPPORTED",
                        "readEmergencyLegacyWallets",
                        (Throwable) new IllegalStateException(
                                "legacy wallet key columns unavailable"), true,
                        8);
        }
    }
}
