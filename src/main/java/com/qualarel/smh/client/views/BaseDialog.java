package com.qualarel.smh.client.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.qualarel.smh.client.utils.KeyboardUtil;

/**
 * Base of the app's dialogs: no title, no window frame (the content view draws its own
 * background), centred and as wide as its content unless set otherwise.
 */
public abstract class BaseDialog extends Dialog {

    private boolean fullWidth = false;
    private boolean showAtBottom = false;
    private boolean canceledOnBack = true;
    private boolean autoDismiss = true;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The view the subclass gave to setContentView.
     */
    protected abstract View getContentView();

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public void setShowAtBottom(boolean showAtBottom) {
        this.showAtBottom = showAtBottom;
    }

    /**
     * Whether the back key closes the dialog.
     */
    public void setCanceledOnBack(boolean canceledOnBack) {
        this.canceledOnBack = canceledOnBack;
    }

    /**
     * With false, dismiss() leaves the dialog open (for a notice that must stay up, such as a
     * forced update).
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        window.setLayout(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(showAtBottom ? Gravity.BOTTOM : Gravity.CENTER);
    }

    @Override
    public void onBackPressed() {
        if (canceledOnBack) {
            super.onBackPressed();
        }
    }

    /**
     * Also hides the soft keyboard that an input in the dialog opened.
     */
    @Override
    public void dismiss() {
        if (!autoDismiss) {
            return;
        }
        View content = getContentView();
        if (content != null && content.getWindowToken() != null) {
            KeyboardUtil.hideKeyboard(content);
        }
        super.dismiss();
    }
}
