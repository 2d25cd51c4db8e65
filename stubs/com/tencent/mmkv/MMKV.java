// Stand-in for MMKV (com.tencent:mmkv): its native library can't run here, so this reads the real MMKV files in Java.
// `<id>` holds a little-endian uint32 content size, then the content: a varint (the size written at the last full
// write), then key/value pairs (varint length + bytes each; later pairs win, an empty value removes the key).
// `<id>.crc` starts with the little-endian CRC-32 of that content. Single-process, unencrypted stores only; only the
// members the code calls.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class MMKV {
    private static String rootDir;
    private final Map<String, byte[]> values;

    private MMKV(Map<String, byte[]> values) {
        this.values = values;
    }

    public static String initialize(Context context, String rootDir, MMKVLogLevel logLevel) {
        MMKV.rootDir = rootDir;
        return rootDir;
    }

    /** True when the data file is absent, or its content matches the CRC in its .crc file. */
    public static boolean isFileValid(String mmapID, String rootPath) {
        File data = new File(rootPath, mmapID);
        File crc = new File(rootPath, mmapID + ".crc");
        if (!data.exists()) return true;
        try {
            byte[] meta = Files.readAllBytes(crc.toPath());
            byte[] bytes = Files.readAllBytes(data.toPath());
            if (meta.length < 4) return false;
            int expected = ByteBuffer.wrap(meta).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (bytes.length < 4) return expected == 0;
            long size = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
            if (size > bytes.length - 4) return false;
            CRC32 digest = new CRC32();
            digest.update(bytes, 4, (int) size);
            return (int) digest.getValue() == expected;
        } catch (IOException e) {
            return false;
        }
    }

    public static MMKV defaultMMKV() {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        File file = new File(rootDir, "mmkv.default");
        Map<String, byte[]> values = new LinkedHashMap<>();
        if (!file.exists()) return new MMKV(values);
        try {
            ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            if (in.remaining() < 4) return new MMKV(values);
            long size = in.getInt() & 0xffffffffL;
            if (size > in.remaining()) throw new IllegalStateException("MMKV content size past the file end");
            in.limit(4 + (int) size);
            if (in.hasRemaining()) varint(in);
            while (in.hasRemaining()) {
                String key = new String(bytes(in), StandardCharsets.UTF_8);
                byte[] value = bytes(in);
                if (key.isEmpty()) continue;
                if (value.length > 0) values.put(key, value); else values.remove(key);
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("unreadable MMKV file", e);
        }
        return new MMKV(values);
    }

    public String decodeString(String key, String defaultValue) {
        byte[] value = values.get(key);
        if (value == null) return defaultValue;
        try {
            return new String(bytes(ByteBuffer.wrap(value)), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public int decodeInt(String key, int defaultValue) {
        byte[] value = values.get(key);
        try {
            return value == null ? defaultValue : (int) varint(ByteBuffer.wrap(value));
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void close() {
        values.clear();
    }

    private static long varint(ByteBuffer in) {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = in.get();
            result |= (long) (b & 0x7f) << shift;
            if (b >= 0) return result;
        }
        throw new IllegalArgumentException("malformed varint");
    }

    private static byte[] bytes(ByteBuffer in) {
        long length = varint(in);
        if (length < 0 || length > in.remaining()) throw new IllegalArgumentException("length past the end");
        byte[] out = new byte[(int) length];
        in.get(out);
        return out;
    }
}
