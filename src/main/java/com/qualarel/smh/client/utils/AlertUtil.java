/*
 * Builds alert dialogs for an activity from one shared builder. show displays it with a single
 * button. showPermissionAlert adds a second button that opens the system details page for this
 * app. The dismiss listener from build covers every way the dialog closes, so with finishAfter
 * true either button also ends the activity.
 */
package com.qualarel.smh.client.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Alerts for a refused permission. When finishAfter is true the screen closes with the alert.
 */
public class AlertUtil {

    public static void show(final Activity activity, String msg, final boolean finishAfter) {
        build(activity, msg, finishAfter).show();
    }

    /**
     * Like show, with a button that opens the app's system settings page to grant it there.
     */
    public static void showPermissionAlert(final Activity activity, String msg, final boolean finishAfter) {
        build(activity, msg, finishAfter)
                .setNegativeButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uri.fromParts gives a "package:" URI holding this app's package name,
                        // which the details-settings action uses to pick which app's page to open.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // The dialog still dismisses itself after this click, so with finishAfter
                        // true the activity finishes while the settings screen opens.
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    private static AlertDialog.Builder build(final Activity activity, String msg, final boolean finishAfter) {
        // setCancelable(false) stops the back key from closing the dialog, so a button is the only
        // way out and the dismiss listener always runs from a deliberate choice.
        return new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // With finishAfter false only the dialog closes and the activity keeps
                        // running.
                        if (finishAfter) {
                            activity.finish();
                        }
                    }
                });
    }
}
