// Stand-in for MMKV (com.tencent:mmkv), whose storage is native code that cannot load here; only
// the members this app calls, written from its callers.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelError
}
