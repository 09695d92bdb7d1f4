package com.selravel.imagevideo.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {
    /**
     * An http or https address is downloaded; anything else is a local path or file name.
     */
    public static boolean isUrl(String path) {
        return !TextUtils.isEmpty(path) && path.matches("(?i)https?://.+");
    }

    public static boolean deleteFile(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).delete();
    }
}
