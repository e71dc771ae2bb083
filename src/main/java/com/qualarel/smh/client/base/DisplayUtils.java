/*
 * Static screen size and device model shared across the app; BaseActivity fills in the size.
 */
package com.qualarel.smh.client.base;

import android.os.Build;

public class DisplayUtils {

    public static int screenWidth = 0; // 屏幕宽度
    public static int screenHeight = 0; // 屏幕高度
    public static String deviceModel = Build.MODEL; // 设备型号

    // 按720宽度的设计稿换算到当前屏幕宽度
    public static int scaleForScreen(int inputWidth) {
        // Multiplies first to keep precision: width 1080 and input 100 give 108000 / 720 = 150.
        // The result is 0 until the width is set.
        return DisplayUtils.screenWidth * inputWidth / 720;
    }
}
