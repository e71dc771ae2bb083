package com.qualarel.smh.client.views;

import android.view.View;
import android.widget.Toast;

/**
 * Short messages shown from a screen's view, through the shared TipsToast. A negative duration
 * (-1) means short; 0 and 1 are Toast's LENGTH_SHORT and LENGTH_LONG.
 */
public class ToastUtil {

    public static void show(View view, String text, int duration) {
        TipsToast.showTips(view.getContext(), text, duration < 0 ? Toast.LENGTH_SHORT : duration);
    }

    public static void showToast(View view, String text, int duration) {
        show(view, text, duration);
    }

    public static void showMessage(View view, String text, int duration) {
        show(view, text, duration);
    }

    public static void showError(View view, String text, int duration) {
        show(view, text, duration);
    }
}
