package app.call;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Map;

import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wallet-state generation: a JSON object whose "wallets" array holds one object per wallet record, read whole
 * or through the chunk reader. A generation pointer is 1 to 64 letters, digits, '-' or '_'.
 */
public final class WalletStateFormat {
    public static final Regex POINTER_FORMAT = new Regex("[A-Za-z0-9_-]{1,64}");

    /**
     * The records of the generation, in order, each handed to onRecord. A non-object entry is skipped, or fails with
     * records_invalid when strict. idField names the record's id, which every record must hold when strict.
     */
    public static ArrayList parseRecords(Reader reader, String idField, boolean strict, Function1 onRecord) {
        ArrayList records = new ArrayList<>();
        try {
            JSONArray wallets = new JSONObject(TextStreamsKt.readText(reader)).getJSONArray("wallets");
            for (int i = 0; i < wallets.length(); i++) {
                JSONObject wallet = wallets.optJSONObject(i);
                if (wallet == null || strict && !(wallet.opt(idField) instanceof String)) {
                    if (strict) {
                        throw new WalletStateException("records_invalid");
                    }
                    continue;
                }
                Map record = toMap(wallet);
                onRecord.invoke(record);
                records.add(record);
            }
        } catch (JSONException e) {
            throw new WalletStateException("generation_invalid");
        }
        return records;
    }

    static Map toMap(JSONObject object) throws JSONException {
        Map map = new java.util.LinkedHashMap<>();
        for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    /** A JSON value as the bridge sends it: objects as maps and arrays as lists, at any depth. */
    static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            ArrayList list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toValue(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value instanceof JSONObject ? toMap((JSONObject) value) : value == JSONObject.NULL ? null : value;
    }

    /** A record that can be used: one with a non-blank "id". */
    public static boolean isValidRecord(Map record) {
        return record.get("id") instanceof String && !((String) record.get("id")).isBlank();
    }
}
