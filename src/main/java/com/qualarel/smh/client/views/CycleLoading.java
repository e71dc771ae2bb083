/*
 * Animates one centred ImageView with a Runnable that reposts itself every FRAME_MS on this view's
 * queue. start and onDetachedFromWindow share the running flag, and the runnable checks it before
 * each frame.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Frame-by-frame loading picture: start() shows startDrawable, then cycles frameDrawables while
 * the view is attached. A subclass fills them (endDrawable too, which the cycle does not use).
 */
public class CycleLoading extends FrameLayout {

    private static final long FRAME_MS = 100;

    protected ImageView imageView;
    protected Drawable startDrawable;
    protected Drawable endDrawable;
    protected Drawable[] frameDrawables;

    private int frame;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Null or empty frames end the loop without reposting.
            if (!running || frameDrawables == null || frameDrawables.length == 0) {
                return;
            }
            imageView.setImageDrawable(frameDrawables[frame]);
            // Wraps around: with 4 frames the order is 0, 1, 2, 3, 0.
            frame = (frame + 1) % frameDrawables.length;
            postDelayed(this, FRAME_MS);
        }
    };

    public CycleLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    public void start() {
        // Without this guard a second start would post a second runnable and double the frame
        // rate.
        if (running) {
            return;
        }
        running = true;
        frame = 0;
        if (startDrawable != null) {
            imageView.setImageDrawable(startDrawable);
        }
        postDelayed(nextFrame, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        // Drops the pending post so no frame runs after detachment.
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
