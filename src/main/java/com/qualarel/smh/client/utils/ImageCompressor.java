package com.qualarel.smh.client.utils;

import com.qualarel.smh.client.base.CacheDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a picked or captured photo as a JPEG of at most maxKb kilobytes (longest side about
 * 1280 px), for upload.
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;

    /**
     * Into the avatars cache folder, under fileName (which may hold a sub-folder).
     */
    public static boolean compress(String srcPath, String fileName, int maxKb) {
        File dir = CacheDirs.getAvatarsDir();
        return dir != null && compressTo(srcPath, dir.getAbsolutePath(), fileName, maxKb);
    }

    public static boolean compressTo(String srcPath, String destDir, String fileName, int maxKb) {
        byte[] bytes = ImageUtil.compressToBytes(srcPath, maxKb, MAX_SIDE, MAX_SIDE);
        if (bytes == null) {
            return false;
        }
        File dest = new File(destDir, fileName);
        dest.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
