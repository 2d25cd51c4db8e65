package model;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * One class in several roles, picked by kind: the wallet crypto answers (success and failure maps, WalletActions) and
 * a recorder's byte stream (its event sink, DispatchTask kind 22).
 */
public final class ColumnInfo {
    public final int kind;
    public Object sink;

    public ColumnInfo(int kind) {
        this.kind = kind;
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
