package com.qualarel.smh.client.utils;

import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * Height over width of the image at path, read from its bounds only; 0 when it can't be
     * read (for example a remote URL that is not on disk).
     */
    public static float getRatio(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 0;
        }
        return (float) options.outHeight / options.outWidth;
    }
}
