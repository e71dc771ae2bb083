/*
 * Shows one of its first two children by toggling visibility, and calls a listener when the second
 * becomes visible.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Two pages, its first and second child, one shown at a time; the first at start.
 */
public class DragLayout extends FrameLayout {

    public interface NextPageListener {
        void onNextPage();
    }

    private NextPageListener nextPageListener;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNextPageListener(NextPageListener listener) {
        this.nextPageListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Hides the second child once inflation has added it.
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(GONE);
        }
    }

    /**
     * Needs at least two children, since both are read by index.
     */
    public void switchToFirstPage() {
        getChildAt(0).setVisibility(VISIBLE);
        getChildAt(1).setVisibility(GONE);
    }

    public void switchToSecondPage() {
        getChildAt(1).setVisibility(VISIBLE);
        getChildAt(0).setVisibility(GONE);
        // Runs on every switch to the second page, repeats included.
        if (nextPageListener != null) {
            nextPageListener.onNextPage();
        }
    }
}
