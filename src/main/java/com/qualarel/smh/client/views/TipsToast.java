/*
 * Shows short tips in a custom centred toast. One static toast is created on the first showTips
 * and then reused, so each later call overwrites its text and duration instead of creating another
 * toast. The toast is built with the application context, so the static field holds that context
 * rather than the caller's.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.R;


public class TipsToast extends Toast {

    Context context = null;

    /**
     * Null until the first showTips call; after that every call reuses the same instance.
     */
    private static Toast sharedToast;

    private TipsToast(Context context) {
        super(context);
        this.context = context;
    }

    private static TipsToast createToast(Context context, CharSequence tips, int duration) {
        TipsToast toast = new TipsToast(context);
        fillToast(context, toast, tips, duration);
        return toast;
    }

    /**
     * Inflates the view once and then updates its text, so reusing the toast still shows the new
     * text.
     */
    private static void fillToast(Context context, Toast toast, CharSequence tips, int duration) {
        View view = toast.getView();
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_tips_normal, null);
            toast.setView(view);
        }
        TextView txt = (TextView) view.findViewById(R.id.txt_normal_tips);
        txt.setText(tips);

        // Gravity and duration are set again on each fill, because the reused toast keeps whatever
        // the last call gave it.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
    }

    public static void showTips(Context context, CharSequence tips, int duration) {
        context = context.getApplicationContext();
        if (sharedToast != null) {
            fillToast(context, sharedToast, tips, duration);
        } else {
            sharedToast = TipsToast.createToast(context, tips, duration);
        }
        sharedToast.show();
    }
}
