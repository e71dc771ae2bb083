/*
 * Holds view helpers shared across screens, and its main logic is a swipe-to-reveal touch listener
 * for RecyclerView rows. On a down event the listener picks the row under the finger and records
 * its width and starting scroll. On a move it takes over the gesture once the motion is clearly
 * horizontal. After that it scrolls the row's content and snaps it open or shut on release. The
 * open row is remembered, and a data observer registered on the adapter closes it when rows
 * change.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qualarel.smh.client.R;

/**
 * Small views shared by several screens.
 */
public class ViewUtil {

    /**
     * Full-width pop-up for a subclass's content view; a tap outside closes it.
     */
    public static class BasePopupWindow extends PopupWindow {

        public BasePopupWindow(Context context) {
            super(context);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable lets the window take key events, so the back key dismisses it.
            setFocusable(true);
            setOutsideTouchable(true);
            // The background is fully transparent, so only the content view's own background is
            // visible.
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            setAnimationStyle(R.style.popu_animation1);
        }

        /**
         * Across the bottom of anchor's window.
         */
        public void show(View anchor) {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }

        /**
         * Just below anchor.
         */
        public void showAt(View anchor) {
            showAsDropDown(anchor);
        }
    }

    /**
     * RecyclerView that a PullToRefreshLayout wraps.
     */
    public static class PullableRecyclerView extends RecyclerView {

        public PullableRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * Swipe a row left to uncover its delete area (the row's second child, getSwipeWidth wide).
     * Let go past half of it and the row stays open, else it closes; a touch elsewhere, or a
     * removal or reload of the adapter's rows, closes an open row.
     */
    public static class SwipeTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * Returning 0 from getSwipeWidth for a holder makes that row unswipeable, because dragging
         * only starts when swipeWidth is above zero.
         */
        public interface SwipeDeleteCallback {
            int getSwipeWidth(RecyclerView.ViewHolder viewHolder);

            boolean isSwipeEnabled();

            RecyclerView.ViewHolder getChildViewHolder(View view);

            View findChildViewUnder(float x, float y);
        }

        private final SwipeDeleteCallback callback;
        private final int touchSlop;
        /**
         * target is the row under the current gesture. openRow is the row left open after a
         * release, or null when none is open.
         */
        private View target;
        private View openRow;
        private int swipeWidth;
        /**
         * This is the row's scrollX at touch-down, so a drag on an already open row continues from
         * its open offset.
         */
        private int startScroll;
        private float downX, downY;
        private boolean dragging;
        /**
         * This is the adapter that closeOnChange is registered on, so it is registered only once
         * per adapter.
         */
        private RecyclerView.Adapter<?> observed;
        /**
         * Only full changes and removals close the open row; insertions, moves and item-range
         * changes leave it open.
         */
        private final RecyclerView.AdapterDataObserver closeOnChange = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                close();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                close();
            }
        };

        public SwipeTouchListener(Context context, SwipeDeleteCallback callback) {
            this.callback = callback;
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (!callback.isSwipeEnabled()) {
                return false;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    target = callback.findChildViewUnder(e.getX(), e.getY());
                    // A down event anywhere else while a row is open closes that row and claims
                    // the whole gesture. Later events go to onTouchEvent, which returns early
                    // because target is null and dragging is false, so the tap never reaches the
                    // rows.
                    if (openRow != null && openRow != target) {
                        close();
                        target = null;
                        return true;
                    }
                    swipeWidth = target == null ? 0 : callback.getSwipeWidth(callback.getChildViewHolder(target));
                    startScroll = target == null ? 0 : target.getScrollX();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && target != null && swipeWidth > 0) {
                        float dx = e.getX() - downX;
                        float dy = e.getY() - downY;
                        // Example: with a slop of 16 px, dx -20 and dy 5 start a drag. dx 10 keeps
                        // waiting, and dx 30 with dy 40 is treated as a vertical scroll.
                        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                            dragging = true;
                            if (rv.getParent() != null) {
                                // This stops enclosing views from stealing the horizontal gesture
                                // once the drag has begun.
                                rv.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                    // Returning true hands the rest of the gesture to onTouchEvent.
                    return dragging;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (!dragging || target == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger left makes the delta negative, so the scroll grows.
                    // Example: start 0, finger -80 gives 80. With swipeWidth 120, finger -200 is
                    // clamped to 120, and a rightward move is clamped to 0.
                    int x = startScroll - (int) (e.getX() - downX);
                    target.scrollTo(Math.max(0, Math.min(swipeWidth, x)), 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Integer half: with a width of 120 the threshold is 60, so a scrollX of 61
                    // opens the row and 60 closes it.
                    boolean open = target.getScrollX() > swipeWidth / 2;
                    target.scrollTo(open ? swipeWidth : 0, 0);
                    openRow = open ? target : null;
                    dragging = false;
                    if (open && observed != rv.getAdapter()) {
                        observed = rv.getAdapter();
                        observed.registerAdapterDataObserver(closeOnChange);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * Only the scroll is reset; the adapter observer stays registered.
         */
        private void close() {
            if (openRow != null) {
                openRow.scrollTo(0, 0);
                openRow = null;
            }
        }
    }
}
