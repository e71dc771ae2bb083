package com.qualarel.smh.client.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;

/**
 * A stack of rows over a dimmed screen: a confirmation (message and buttons, shown centred by
 * show()) or an action sheet (items, shown at the bottom by showMenu()). Tapping a button or an
 * item closes it, then runs the row's listener; a message row only runs its listener. Rows that
 * are not the last get a divider below them.
 */
public class ConfirmDialog extends BasePopupWindow {

    private final Context context;
    private final MaskPopupHelper mask;

    public ConfirmDialog(Context context, int bgColorRes, View anchor) {
        super(context, anchor, bgColorRes);
        this.context = context;
        this.mask = new MaskPopupHelper(context);
        setFocusable(true);
        setAnimationStyle(R.style.popu_animation1);
    }

    /**
     * Rows are added to the container as they are declared, so there is nothing to rebuild.
     */
    @Override
    protected void populate(View anchorView) {
    }

    public void addItem(String text, ActionListener listener, boolean last) {
        addRow(newRow(text, R.color.color_333333), listener, true, last);
    }

    public void addMessage(String text, ActionListener listener, boolean last) {
        TextView row = newRow(text, R.color.color_333333);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addRow(row, listener, false, last);
    }

    /**
     * iconRes (0 for none) is drawn left of the text; a null background keeps the plain one.
     */
    public void addButton(String text, ActionListener listener, int iconRes, int textColorRes,
                          Drawable background, boolean last) {
        TextView row = newRow(text, textColorRes);
        if (iconRes != 0) {
            row.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        if (background != null) {
            row.setBackgroundDrawable(background);
        }
        addRow(row, listener, true, last);
    }

    private TextView newRow(String text, int textColorRes) {
        TextView row = new TextView(context);
        int pad = dp(14);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setTextColor(context.getResources().getColor(textColorRes == 0 ? R.color.color_333333 : textColorRes));
        row.setBackgroundColor(Color.WHITE);
        return row;
    }

    private void addRow(TextView row, final ActionListener listener, final boolean closes, boolean last) {
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closes) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onAction(v);
                }
            }
        });
        addToContainer(row);
        if (!last) {
            View divider = new View(context);
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(context.getResources().getColor(R.color.color_eeeeee));
            addToContainer(divider);
        }
    }

    /**
     * As a confirmation, in the middle of the screen at four fifths of its width.
     */
    public void show() {
        setWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
        showMask();
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * As an action sheet, across the bottom of the screen.
     */
    public void showMenu() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        showMask();
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void showMask() {
        mask.show(this, anchor);
        mask.showAtBottom();
    }

    @Override
    public void dismiss() {
        mask.dismiss();
        super.dismiss();
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
