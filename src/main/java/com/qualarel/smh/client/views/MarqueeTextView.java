/*
 * Scrolls its text horizontally by moving the view's scroll position one pixel every 5ms from a
 * Runnable that reposts itself. Setting text clears the measured width and restarts the loop, and
 * the next draw measures the text so run knows when to wrap.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动文本控件
 */
public class MarqueeTextView extends TextView implements Runnable {

    /**
     * 滚动起始X位置偏移量，每次执行会+1
     */
    private int scrollOffset;

    /**
     * 是否暂停文字活动
     */
    private boolean paused = false;

    /**
     * 文字总宽度
     */
    private int textWidth;

    /**
     * 是否已经进行了测量
     */
    private boolean measured = false;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text width is measured on the first draw after each text change, after layout has given
        // the paint its final state.
        if (!measured) {
            getTextWidth();
            measured = true;
        }
    }

    private void getTextWidth() {
        Paint paint = this.getPaint();
        String str = getText().toString();
        textWidth = (int) paint.measureText(str);
    }

    @Override
    public void run() {
        // With text 500px wide in a 300px view, scrollX climbs to 500 and then jumps to -300 so
        // the text re-enters from the right edge; until the width is measured it is 0 and no wrap
        // happens.
        scrollOffset += 1;
        this.scrollTo(scrollOffset, 0);
        if (!paused) {
            // 如果文字滚动到了最后，从View右侧外重新开始滚动
            if (getScrollX() >= textWidth&& textWidth != 0) {
                scrollTo(-getWidth(),0);
                scrollOffset = -getWidth();
            }
            this.postDelayed(this, 5);
        }
    }

    /**
     * 开始滚动效果
     */
    public void startScroll() {
        paused = false;
        // Removing pending callbacks first keeps a single scroll loop running when startScroll is
        // called again.
        removeCallbacks(this);
        post(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        measured = false;
        startScroll();
    }

    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
    }

}
