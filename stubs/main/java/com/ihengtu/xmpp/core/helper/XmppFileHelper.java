/*
 * Stand-in for the com.ihengtu XMPP library's XmppFileHelper. Called members only.
 */
package com.ihengtu.xmpp.core.helper;

import android.os.Environment;

import java.io.File;

public final class XmppFileHelper {

    private XmppFileHelper() {
    }

    /** The external storage root, or null when none is mounted. */
    public static String getSDCardPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sd = Environment.getExternalStorageDirectory();
            return sd.exists() ? sd.getPath() : "/mnt/sdcard";
        }
        File ext = new File("/mnt/sdcard-ext");
        return ext.exists() ? ext.getAbsolutePath() : null;
    }
}
