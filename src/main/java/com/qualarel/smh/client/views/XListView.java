/*
 * Gives a ListView pull-to-refresh through a header whose text height follows the finger, plus a
 * load-more footer. onTouchEvent grows or shrinks the header while the list is at its top, swaps
 * the header's prompt at full height, and on release either starts a refresh or collapses the
 * header. The refreshing and loading flags block re-entry, and a load never starts during a
 * refresh. The header's layout-param height is the entire pull state.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and load-more. It adds exactly one header of its own (the pull
 * header, first in the list) and one footer. Pulling down at the top past the header's height and
 * letting go refreshes; tapping the footer, or pulling up at the end of the list, loads more.
 * Each stays busy until stopRefresh() / stopLoadMore().
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this rate, so a 90 px drag grows the header by 50 px.
     */
    private static final float DRAG_RATE = 1.8f;

    private XListViewListener listener;
    private final TextView headerText;
    private final TextView footerText;
    private final int headerFullHeight;

    private boolean refreshEnabled = true;
    private boolean loadEnabled = false;
    private boolean refreshing = false;
    private boolean loading = false;

    /**
     * A value of -1 means no gesture is tracked. A move that arrives without a down first sets the
     * baseline, so its delta is 0.
     */
    private float lastY = -1;
    private boolean pulledUp = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 50 dp, which is 150 px at density 3. It is also the footer's fixed height.
        headerFullHeight = (int) (50 * density);

        LinearLayout header = new LinearLayout(context);
        headerText = newRowText(context, "下拉刷新");
        // The header text starts 0 px tall, so it stays invisible until pulled.
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = newRowText(context, "查看更多");
        // The footer stays hidden and inert, since loadEnabled starts false, until
        // setPullLoadEnable(true) is called.
        footerText.setVisibility(GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerFullHeight));
        addFooterView(footer, null, false);
    }

    private static TextView newRowText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextColor(0xff999999);
        return tv;
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /**
     * Shows the load-more footer (true) or hides it (false), as when there are no more pages.
     */
    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        footerText.setVisibility(enable ? VISIBLE : GONE);
        if (enable) {
            footerText.setText("查看更多");
        }
    }

    /**
     * Callers must call this once onRefresh's work ends. Until then the header stays at full
     * height and every new pull is ignored.
     */
    public void stopRefresh() {
        refreshing = false;
        headerText.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText("查看更多");
    }

    private void startLoadMore() {
        // Calls made while a load or refresh is running are dropped, not queued.
        if (!loadEnabled || loading || refreshing) {
            return;
        }
        loading = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int headerHeight() {
        return headerText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        // The clamp keeps an upward push past the top at 0 instead of a negative height.
        lp.height = Math.max(0, height);
        headerText.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction is not masked, so with a second finger the pointer events carry index bits and
        // fall to the default case.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulledUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(headerHeight() + (int) (deltaY / DRAG_RATE));
                    headerText.setText(headerHeight() >= headerFullHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the list pinned to its first row while the header resizes, and the
                    // return below stops the ListView from scrolling.
                    setSelection(0);
                    return true;
                }
                // getCount includes the header and footer, so this fires when the footer is on
                // screen and the finger moves up.
                if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
                    pulledUp = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && headerHeight() > 0) {
                    // A cancel, even at full height, collapses the header instead of refreshing.
                    if (headerHeight() >= headerFullHeight && ev.getAction() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        setHeaderHeight(headerFullHeight);
                        headerText.setText("正在刷新...");
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    // The up event is consumed, so releasing a pull never counts as a click on a
                    // row.
                    return true;
                }
                // The flag is only acted on when the header did not handle the release.
                if (pulledUp) {
                    pulledUp = false;
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
