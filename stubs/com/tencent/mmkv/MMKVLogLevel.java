// Stand-in for MMKV's log level (com.tencent:mmkv, a native library not served here): the one level the code passes.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelNone
}
