/*
 * Resolves cache directories on external storage. getSubDir builds named folders under a
 * "didiServeCache" root taken from getSdCardPath and creates both on demand. getNetImageCacheDir
 * only builds a path string under "didiSmhCache" and creates nothing.
 */
package com.qualarel.smh.client.base;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class CacheDirs {
    private static String chatsFolder = "Chats";
    private static String avatarsFolder = "Avatars";

    public static File getChatsDir() {
        return getSubDir(chatsFolder);
    }

    public static File getAvatarsDir() {
        return getSubDir(avatarsFolder);
    }

    public static File getImgCacheDir() {
        return getSubDir("ImgCache");
    }

    /**
     * Returns null when no storage root is found. Otherwise the folder is created if missing, and
     * the File is returned whether or not mkdirs succeeded.
     */
    public static File getSubDir(String category) {
        File subDir = null;
        File serveCacheDir = getServeCacheDir();
        if (serveCacheDir != null) {
            subDir = new File(serveCacheDir.getAbsoluteFile() + File.separator
                    + category);
            subDir.mkdirs();
        }
        return subDir;
    }

    /**
     * Get server cache directory
     */
    private static File getServeCacheDir() {
        File newDir = null;
        String sdcardBaseDir = getSdCardPath();
        // TextUtils.isEmpty also covers the null that getSdCardPath returns when no storage is
        // found.
        if (!TextUtils.isEmpty(sdcardBaseDir)) {
            newDir = new File(sdcardBaseDir + File.separator + "didiServeCache");
            if (!newDir.exists()) {
                newDir.mkdirs();
            }
        }
        return newDir;
    }

    /**
     * 返回SD卡的绝对路径. 如果SD卡未挂载且/mnt/sdcard-ext不存在，则返回null.
     *
     * @return SD卡的绝对路径
     */
    public static String getSdCardPath() {
        // When storage is mounted the result is never null: it is the storage directory, or
        // "/mnt/sdcard" when that directory does not exist.
        String out = null;
        if (isSdCardMounted()) {

            File dir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            if (dir.exists()) {
                out = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
            } else {
                out = "/mnt/sdcard";
            }

        } else {
            File dir = new File("/mnt/sdcard-ext");
            if (dir.exists()) {
                out = dir.getAbsolutePath();
            }
        }
        return out;
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public static String getNetImageCacheDir() {
        return getSdCardPath() + File.separator
                + "didiSmhCache/ImgCache/NetImageCache";
    }
}
