/*
 * Wraps a platform Dialog that shows a spinning image above a message, built once by createDialog
 * in the constructor. show displays it. dismiss stops the animation, closes the dialog and drops
 * the reference, so an instance cannot be shown again after dismiss and a new one must be created.
 * The Back key can cancel it because cancelable is true when createDialog reads it.
 */
package com.qualarel.smh.client.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;

/**
 * 自定义对话框
 */
public class LoadingDialog {
    private Dialog dialog;
    private ImageView imageView;
    private boolean cancelable = true;// 设置是否可以通过点击Back键取消

    public LoadingDialog(Context context) {

        // Must be set before createDialog, which copies it into the Dialog.
        this.cancelable = true;
        dialog = createDialog(context, "加载中...");// 初始化

    }

    public LoadingDialog(Context context, String msg) {

        this.cancelable = true;

        dialog = createDialog(context, msg);// 初始化

    }

    /**
     * 显示
     */
    public void show() {

        if (dialog != null) {
            dialog.show();
        }

    }

    /**
     * 关闭
     */
    public void dismiss() {
        if (imageView != null) {
            imageView.clearAnimation();
        }
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes later show and dismiss calls do nothing.
            dialog = null;
        }

    }

    private Dialog createDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog,
                null);// 加载xml布局文件

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        imageView = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        // 加载动画

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        // The animation starts at creation, not at show, so it is already running when the dialog
        // first appears.
        imageView.startAnimation(hyperspaceJumpAnimation);

        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.dialog_loading);// 创建自定义样式dialog

        loadingDialog.setCancelable(cancelable);// 是否可以按“返回键”消失

        // The dialog_view layout, not the inflated root, becomes the content, sized to wrap its
        // children.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局

        return loadingDialog;

    }
}
