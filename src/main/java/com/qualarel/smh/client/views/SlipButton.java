/*
 * A two-state switch view drawn from three bitmaps: an off background, an on background and a
 * slider thumb. The view handles its own touches: a press inside the on bitmap's bounds starts a
 * drag in which the thumb follows the finger. Lifting or cancelling settles the state by which
 * half of the bitmap the finger or thumb is in, and the listener is notified only when the state
 * changes. onDraw picks the background and the thumb's x from thumbX, dragging, checked and a
 * one-shot checkRequested flag set by setCheck.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualarel.smh.client.R;

/**
 * 摘要：自定义开关控件
 */
public class SlipButton extends View implements View.OnTouchListener {

	// 当前左边位置
	private float thumbX;
	private boolean checked = false;
	private boolean dragging = false;
	// 开关状态改变时触发的事件监听器
	private OnCheckChangeListener changeListener;
	/**
	 * Mirrors whether changeListener is non-null, so onTouch can skip the callback when no
	 * listener is set.
	 */
	private boolean hasListener = false;
	private float downX;
	// 背景图片和滑块图片
	private Bitmap onBitmap, offBitmap, sliderBitmap;
	// 滑块的位置
	private Rect leftRect, rightRect;
	// 选中状态是否改变
	private boolean checkRequested;
	/* 三个构造器 */
	public SlipButton(Context context) {
		super(context);
		initBitmaps();
	}
	public SlipButton(Context context, AttributeSet set) {
		super(context, set);
		initBitmaps();
	}
	public SlipButton(Context context, AttributeSet set, int items) {
		super(context, set, items);
		initBitmaps();
	}
	// 加载位图
	private void initBitmaps() {
		// 开关的三张图片
		onBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.on_1);
		offBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.off_1);
		sliderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.split_1);
		// 设置滑块的位置
		leftRect = new Rect(0, 0, sliderBitmap.getWidth(),
				sliderBitmap.getHeight());
		// Thumb flush with the right edge of the off bitmap; for an off bitmap 100 wide and a
		// slider 40 wide, left is 60.
		rightRect = new Rect(offBitmap.getWidth() - sliderBitmap.getWidth(), 0,
				offBitmap.getWidth(), sliderBitmap.getHeight());
		setOnTouchListener(this);
	}
	// 重写onDraw() 方法
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0;
		// The background is chosen by which half thumbX is in; with a width of 100, a thumbX of 49
		// draws off and 50 draws on.
		if (thumbX < onBitmap.getWidth() / 2) {
			x = thumbX - sliderBitmap.getWidth() / 2;
			canvas.drawBitmap(offBitmap, matrix, paint); // 画出关闭时的背景

		} else {
			x = onBitmap.getWidth() - sliderBitmap.getWidth() / 2;
			canvas.drawBitmap(onBitmap, matrix, paint); // 画出打开时的背景
		}
		// While dragging, the thumb is centred under the finger, pinned to the right end once the
		// finger passes the bitmap's width.
		if (dragging) { // 是否在拖动
			// 防止滑块越界
			if (thumbX >= onBitmap.getWidth()) {
				x = onBitmap.getWidth() - sliderBitmap.getWidth() / 2;
			} else if (thumbX < 0) {
				x = 0;
			} else {
				x = thumbX - sliderBitmap.getWidth() / 2;
			}
		} else if (checked) {
			x = rightRect.left;
			canvas.drawBitmap(onBitmap, matrix, paint); // 画出打开时的背景
		} else {
			x = leftRect.left;
		}

		// Set by setCheck(true), this forces the on look for a single draw and then clears itself.
		if (checkRequested) {
			canvas.drawBitmap(onBitmap, matrix, paint); // 画出打开时的背景
			x = rightRect.left;
			checkRequested = !checkRequested;
		}

		// Final clamp keeps the thumb within the bitmap; with widths 100 and 40, x stays between 0
		// and 60.
		if (x < 0) { // 防止滑块越界
			x = 0;
		} else if (x > onBitmap.getWidth() - sliderBitmap.getWidth()) {
			x = onBitmap.getWidth() - sliderBitmap.getWidth();
		}
		canvas.drawBitmap(sliderBitmap, x, 0, paint); // 画出滑块

	}
	// 重写onTouch() 方法
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for a press outside the bitmap leaves the gesture unconsumed, so its
			// later moves are not delivered here.
			if (event.getX() > onBitmap.getWidth()
					|| event.getY() > onBitmap.getHeight()) {
				return false; // 防止脱离视图没有放开，再进入让视图跳到新的状态
			}
			dragging = true;
			downX = event.getX();
			thumbX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			float currentX = event.getX();
			thumbX = currentX;
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			boolean previousState = checked;
			// The state is decided by the finger's x at release; with a width of 100, releasing at
			// 50 turns the switch on.
			if (event.getX() >= onBitmap.getWidth() / 2) {
				thumbX = onBitmap.getWidth() - sliderBitmap.getWidth() / 2;
				checked = true;
			} else {
				thumbX = thumbX - sliderBitmap.getWidth() / 2;
				checked = false;
			}
			if (hasListener && previousState != checked) { // 当监听器存在并且
				// 开关状态改变时触发事件监听器
				changeListener.onChanged(checked);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			previousState = checked;
			// A cancelled gesture has no reliable release point, so the last thumbX decides the
			// state instead.
			if (thumbX >= onBitmap.getWidth() / 2) {
				thumbX = onBitmap.getWidth() - sliderBitmap.getWidth() / 2;
				checked = true;
			} else {
				thumbX = thumbX - sliderBitmap.getWidth() / 2;
				checked = false;
			}
			if (hasListener && previousState != checked) {
				// 当监听器存在并且 开关状态改变时触发事件监听器
				changeListener.onChanged(checked);
			}
			break;
		}
		invalidate(); // 此方法导致重绘屏幕
		return true;
	}
	// 设置监听器，并通过 hasListener 标记监听器已存在
	public void setOnCheckChangeListener(OnCheckChangeListener listener) {
		hasListener = listener != null;
		changeListener = listener;
	}
	
	/*
	 * 设置滑动按钮的显示效果,true为开,false为关
	 */
	public void setCheck(boolean show){
		// The listener is not notified, and no redraw is requested here; the new look appears on
		// the next draw.
		checkRequested = show;
		checked = show;
		thumbX = show ? onBitmap.getWidth() - sliderBitmap.getWidth() / 2 : 0;
	}
	
	// 状态改变时触发的事件，继承了此接口的类必须实现 onChanged() 函数
	public interface OnCheckChangeListener {
		public void onChanged(boolean checked);
	}
}
