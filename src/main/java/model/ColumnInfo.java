package model;

import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * One class in several roles, picked by kind: the wallet crypto answers (success and failure maps, WalletActions) and
 * a recorder's byte stream (its event sink, DispatchTask kind 22), and kind 5 the columns of the legacy wallet table (their
 * names in table order, looked up case-insensitively).
 */
public final class ColumnInfo {
    public final int kind;
    public Object sink;
    public Object columnNames;
    public Map<String, String> byUpperName;

    public ColumnInfo(int kind) {
        this.kind = kind;
    }

    public ColumnInfo(int kind, Iterable<String> columnNames, Map<String, String> byUpperName) {
        this.kind = kind;
        this.columnNames = columnNames;
        this.byUpperName = byUpperName;
    }

    /** The table's own spelling of a column name given in any case, or null when the table has no such column. */
    public String get(String name) {
        return byUpperName.get(name.toUpperCase(Locale.US));
    }

    /** A wallet crypto call that worked: status "ok" and its value. */
    public static Map success(Object value) {
        return MapsKt.mapOf(new Pair("status", "ok"), new Pair("value", value));
    }

    /** A wallet crypto call that was refused (missing or bad input, wrong password, tampered envelope). */
    public static Map failure() {
        return MapsKt.mapOf(new Pair("status", "failed"));
    }
}
