/*
 * Shows a full-screen, semi-transparent black popup behind another popup; tapping the dark area
 * closes both. Calls must go show(popup, anchor) first, which records the anchor, builds the mask
 * window once and binds the click to that popup, and then showAtBottom, which displays it.
 * showAtBottom before any show does nothing. dismiss closes only the mask.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.qualarel.smh.client.R;

/**
 * 可以显示一个黑色的popupWindow,并且黑色区域点击后可以dismiss 同时传递一个popupWindow，点击黑色区域时也会dismiss
 */
public class MaskPopupHelper {

	LinearLayout container;// 容器
	Context context;
	private PopupWindow popupWindow = null;// 用于控制popupWindow的生命周期
	private View anchorView;
	public MaskPopupHelper(Context context) {
		this.context = context;
		container = new LinearLayout(context);
	}

	/**
	 * 初始化mask popupWindow,点击mask时同时关闭传入的popup
	 */
	public void show(final PopupWindow popup, View anchor) {
		anchorView = anchor;
		// The window is created lazily on the first show and reused; later calls only rebind the
		// anchor and the click target.
		if (popupWindow == null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			container.setLayoutParams(params);// 设置容器的位置，大小
			container.setBackgroundColor(context.getResources().getColor(R.color.color_000000));
			// An alpha of 105 out of 255 leaves the black about 41 percent opaque.
			container.getBackground().setAlpha(105);// 设置容器背景的透明度
			popupWindow = new PopupWindow(container,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.popu_animation1);
		}
		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null popup the tap closes nothing, not even the mask.
				if (popupWindow != null && popup != null) {
					popupWindow.dismiss();
					popup.dismiss();
				}
			}
		});
	}

	/**
	 * dismiss mask popupWindow
	 */
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 在底部显示mask popuwindow
	 */
	public void showAtBottom() {

		if (popupWindow != null) {

			popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

		}
	}
}
