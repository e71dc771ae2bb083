/*
 * A three-state machine (idle, refreshing, loading) driven by touches. onInterceptTouchEvent takes
 * over a gesture once it passes the touch slop toward an edge the child cannot scroll past.
 * onTouchEvent then moves the child and, on release, either snaps back or opens and calls the
 * listener. While busy, interception is off so the child scrolls normally. Any touch that reaches
 * this layout is consumed until refreshFinish or loadMoreFinish returns to idle.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling view (its child in the layout). Pulling down when the child is at its top,
 * past the head's height, refreshes; pulling up when it is at its end loads more. The child
 * follows the finger and uncovers a head (or foot) text behind it, and stays open until
 * refreshFinish / loadMoreFinish (result 0 = succeeded, anything else = failed).
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    /**
     * The content moves half the finger's travel: 120 px of drag shifts it 60 px.
     */
    private static final float DRAG_RATE = 2f;

    private OnRefreshListener listener;
    private boolean canRefresh = true;
    private boolean canLoadmore = true;
    private int state = IDLE;

    private final TextView headText;
    private final TextView footText;
    /**
     * This is both the height of the head and foot texts and the pull distance needed to trigger,
     * for example 180 px at density 3.
     */
    private final int openHeight;
    private final int touchSlop;
    private View content;
    /**
     * downY is reset when the gesture is taken over, so the pull starts at zero instead of jumping
     * by the slop.
     */
    private float downY;
    private float pullY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        openHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headText = newText(context, "下拉刷新");
        footText = newText(context, "上拉加载更多");
    }

    private static TextView newText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xff999999);
        tv.setText(text);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is read before the texts are added, so the scrolling view must be the only child
        // in the layout.
        content = getChildAt(0);
        // Inserting at index 0 draws the texts beneath the content, so they show only as the
        // content moves aside.
        addView(headText, 0, new LayoutParams(LayoutParams.MATCH_PARENT, openHeight, Gravity.TOP));
        addView(footText, 0, new LayoutParams(LayoutParams.MATCH_PARENT, openHeight, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadmore(boolean canLoadmore) {
        this.canLoadmore = canLoadmore;
    }

    public void refreshFinish(int result) {
        // Only acts while refreshing, so a late or repeated call does nothing.
        if (state == REFRESHING) {
            headText.setText(result == 0 ? "刷新成功" : "刷新失败");
            close();
        }
    }

    public void loadMoreFinish(int result) {
        if (state == LOADING) {
            footText.setText(result == 0 ? "加载成功" : "加载失败");
            close();
        }
    }

    private void close() {
        state = IDLE;
        // The content jumps straight back, without animation.
        setPull(0);
    }

    private void setPull(float y) {
        // pullY keeps the last offset so that ACTION_UP can decide from it.
        pullY = y;
        if (content != null) {
            content.setTranslationY(y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || state != IDLE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // canScrollVertically(-1) being false means the child is at its top. With a touch
                // slop of 8 px, moving 10 px down there takes the gesture.
                if (dy > touchSlop && canRefresh && !content.canScrollVertically(-1)) {
                    headText.setText("下拉刷新");
                    downY = ev.getY();
                    return true;
                }
                // Mirror case: an upward move past the slop, with the child at its end, starts a
                // load-more pull.
                if (dy < -touchSlop && canLoadmore && !content.canScrollVertically(1)) {
                    footText.setText("上拉加载更多");
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While busy, every event is consumed so that no new pull starts.
        if (state != IDLE) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Returning true on DOWN is what lets this layout receive the MOVE and UP events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger 150 px below downY gives y = 75. With openHeight 60 the head shows its
                // release text.
                float y = (ev.getY() - downY) / DRAG_RATE;
                if (y > 0 && canRefresh) {
                    setPull(y);
                    headText.setText(y >= openHeight ? "释放立即刷新" : "下拉刷新");
                } else if (y < 0 && canLoadmore) {
                    setPull(y);
                    footText.setText(-y >= openHeight ? "释放立即加载" : "上拉加载更多");
                } else {
                    setPull(0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // pullY is only positive when refresh is allowed, so no canRefresh check is needed
                // here. A pullY of 75 with openHeight 60 starts a refresh.
                if (pullY >= openHeight) {
                    state = REFRESHING;
                    // The content stays open at exactly openHeight until refreshFinish.
                    setPull(openHeight);
                    headText.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (-pullY >= openHeight) {
                    state = LOADING;
                    setPull(-openHeight);
                    footText.setText("正在加载...");
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                } else {
                    setPull(0);
                }
                return true;
            // A cancelled gesture snaps back without calling the listener.
            case MotionEvent.ACTION_CANCEL:
                setPull(0);
                return true;
            default:
                return true;
        }
    }
}
