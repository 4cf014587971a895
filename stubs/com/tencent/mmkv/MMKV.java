// Stand-in for MMKV (com.tencent:mmkv), whose storage is native code that cannot load here; only
// the members this app calls, written from its callers.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public final class MMKV {

    private MMKV() {
    }

    /**
     * Creates the storage root, {@code <files dir>/mmkv}, and returns its path.
     */
    public static String initialize(Context context, MMKVLogLevel logLevel) {
        File dir = new File(context.getFilesDir(), "mmkv");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }
}
