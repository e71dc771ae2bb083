package com.qualarel.smh.client.utils;

import java.io.File;

/**
 * Folder names for picked photos. getImageDir is relative (the photo picker puts it under its own
 * cache folder) and ends with a separator, so a file name is appended directly.
 */
public class PathUtil {

    public static String getImageDir() {
        return "Images" + File.separator;
    }
}
