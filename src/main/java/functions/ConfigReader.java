package functions;

import com.tencent.mmkv.MMKV;

/** Kind 15: reads a string value from an open MMKV store, null when absent. */
public final class ConfigReader {
    public final int kind;
    public final Object source;

    public ConfigReader(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    public String read(String key) {
        return ((MMKV) source).decodeString(key, null);
    }
}
