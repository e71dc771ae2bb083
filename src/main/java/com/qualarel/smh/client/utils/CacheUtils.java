package com.qualarel.smh.client.utils;

import java.io.File;

public class CacheUtils {

    /**
     * Deletes everything inside dir (dir itself stays) and gives the number of bytes freed.
     */
    public static String clearDirectory(File dir) {
        return String.valueOf(deleteContents(dir));
    }

    private static long deleteContents(File dir) {
        long freed = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                freed += deleteContents(f);
            } else {
                freed += f.length();
            }
            f.delete();
        }
        return freed;
    }
}
