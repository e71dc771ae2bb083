package com.qualarel.smh.client.photosmanger.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Crop frame laid over the whole content view: it dims everything outside a frame centred in the
 * area below the custom top bar. The frame is as wide as 4/5 of the view and clipScale times as
 * high (square while clipScale is 0), shrunk to fit the height. Margins are measured from the
 * content view's top-left corner. Once laid out it tells the listener that the frame is ready.
 */
public class ClipView extends View {

	/** Frame height / width; 0 means a square frame. */
	public static double clipScale = 0.0;

	private int customTopBarHeight;
	private int clipWidth;
	private int clipHeight;
	private int clipLeftMargin;
	private int clipTopMargin;
	private OnClipReadyListener onClipReadyListener;
	private final Paint shade = new Paint();
	private final Paint border = new Paint();

	public ClipView(Context context) {
		super(context);
		shade.setColor(0x99000000);
		border.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setCustomTopBarHeight(int customTopBarHeight) {
		this.customTopBarHeight = customTopBarHeight;
	}

	public int getCustomTopBarHeight() {
		return customTopBarHeight;
	}

	public void setOnClipReadyListener(OnClipReadyListener listener) {
		this.onClipReadyListener = listener;
	}

	public void clearOnClipReadyListener() {
		this.onClipReadyListener = null;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public int getClipLeftMargin() {
		return clipLeftMargin;
	}

	public int getClipTopMargin() {
		return clipTopMargin;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int available = bottom - top - customTopBarHeight;
		double scale = clipScale > 0 ? clipScale : 1.0;
		clipWidth = width * 4 / 5;
		clipHeight = (int) (clipWidth * scale);
		if (clipHeight > available) {
			clipHeight = available;
			clipWidth = (int) (clipHeight / scale);
		}
		clipLeftMargin = (width - clipWidth) / 2;
		clipTopMargin = customTopBarHeight + (available - clipHeight) / 2;
		if (onClipReadyListener != null && clipWidth > 0 && clipHeight > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					if (onClipReadyListener != null) {
						onClipReadyListener.onClipReady();
					}
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int right = clipLeftMargin + clipWidth;
		int bottom = clipTopMargin + clipHeight;
		canvas.drawRect(0, customTopBarHeight, getWidth(), clipTopMargin, shade);
		canvas.drawRect(0, bottom, getWidth(), getHeight(), shade);
		canvas.drawRect(0, clipTopMargin, clipLeftMargin, bottom, shade);
		canvas.drawRect(right, clipTopMargin, getWidth(), bottom, shade);
		canvas.drawRect(clipLeftMargin, clipTopMargin, right, bottom, border);
	}

	public interface OnClipReadyListener {
		void onClipReady();
	}
}
