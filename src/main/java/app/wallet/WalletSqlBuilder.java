package app.wallet;

import java.util.List;

import kotlin.collections.CollectionsKt;
import model.ColumnInfo;

/** The SELECT over the legacy WALLET_INFO table: each column the readers need under its bridge_* alias. */
public final class WalletSqlBuilder {
    private WalletSqlBuilder() {}

    /** The real column (found case-insensitively) under the alias, or the fallback expression when it is missing. */
    public static String aliasedColumn(ColumnInfo columns, String column, String alias, String fallback) {
        String found = columns.get(column);
        return (found != null ? SqlIdentifiers.quote(found) : fallback) + " AS " + SqlIdentifiers.quote(alias);
    }

    /**
     * Every bridge_* alias that the probe and the wallet reader read, in row id order. The plaintext private key is
     * never selected: only whether one is stored.
     */
    public static String buildWalletSelect(ColumnInfo columns) {
        String plaintext = columns.get("PRI_KEY");
        List<String> select = CollectionsKt.listOf(
            aliasedColumn(columns, "_id", "bridge_id", "rowid"),
            aliasedColumn(columns, "DELETED", "bridge_deleted", "0"),
            aliasedColumn(columns, "ARCHIVED_AT", "bridge_archived_at", "NULL"),
            aliasedColumn(columns, "ADDRESS_LIST", "bridge_address_list", "NULL"),
            aliasedColumn(columns, "ETH_ADDRESS", "bridge_eth_address", "NULL"),
            aliasedColumn(columns, "ENCRYPTED_PRI_KEY", "bridge_encrypted_pri_key", "NULL"),
            aliasedColumn(columns, "COMPRESSED_PUB_KEY", "bridge_compressed_pub_key", "NULL"),
            aliasedColumn(columns, "DECOMPRESS_PUB_KEY", "bridge_decompress_pub_key", "NULL"),
            aliasedColumn(columns, "IS_WATCH", "bridge_is_watch", "0"),
            (plaintext == null ? "0" : "(" + SqlIdentifiers.quote(plaintext) + " IS NOT NULL AND length(" + SqlIdentifiers.quote(plaintext) + ") > 0)")
                + " AS " + SqlIdentifiers.quote("bridge_has_plaintext_pri_key"),
            aliasedColumn(columns, "ENCRYPTED_MNEMONIC_WORDS", "bridge_encrypted_mnemonic", "NULL"),
            aliasedColumn(columns, "ALIAS", "bridge_wallet_alias", "NULL"),
            aliasedColumn(columns, "COLOR", "bridge_color", "0"),
            aliasedColumn(columns, "TON_PUBLIC_KEY", "bridge_ton_public_key", "NULL"),
            aliasedColumn(columns, "COMPRESSED_PUB_KEY_TRON", "bridge_compressed_pub_key_tron", "NULL"),
            aliasedColumn(columns, "ENCRYPTED_PRI_KEY_TRON", "bridge_encrypted_pri_key_tron", "NULL"));
        String id = columns.get("_id");
        return "SELECT " + String.join(", ", select) + " FROM " + SqlIdentifiers.quote("WALLET_INFO")
            + " ORDER BY " + (id != null ? SqlIdentifiers.quote(id) : "rowid") + " ASC";
    }
}
