package com.qualarel.smh.client.views;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The pull rules of XListView and PullToRefreshLayout that the list screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PullViewsTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static MotionEvent event(int action, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 10, y, 0);
    }

    private static void pull(View view, float from, float to, boolean dispatch) {
        float[] ys = {from, from + (to - from) / 4, from + (to - from) / 2, to};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = event(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, ys[i]);
            if (dispatch) view.dispatchTouchEvent(e); else view.onTouchEvent(e);
        }
        MotionEvent up = event(MotionEvent.ACTION_UP, to);
        if (dispatch) view.dispatchTouchEvent(up); else view.onTouchEvent(up);
    }

    @Test
    public void xListViewHasOneOwnHeaderAndRefreshesOnceUntilStopped() {
        XListView list = new XListView(activity, null);
        assertEquals(1, list.getHeaderViewsCount());
        list.addHeaderView(new TextView(activity));
        assertEquals(2, list.getHeaderViewsCount());
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a"}));
        list.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });

        pull(list, 0, 30, false);      // too short: no refresh
        assertEquals(0, calls.size());
        pull(list, 0, 400, false);
        pull(list, 0, 400, false);     // busy: ignored
        assertEquals("[refresh]", calls.toString());
        list.stopRefresh();
        pull(list, 0, 400, false);
        assertEquals("[refresh, refresh]", calls.toString());
    }

    private PullToRefreshLayout newPullLayout(ListView content) {
        PullToRefreshLayout layout = new PullToRefreshLayout(activity, null);
        layout.addView(content);
        layout.onFinishInflate();
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout l) {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout l) {
                calls.add("more");
            }
        });
        activity.setContentView(layout);
        return layout;
    }

    @Test
    public void pullLayoutStaysOpenUntilTheMatchingFinish() {
        ListView content = new ListView(activity);
        PullToRefreshLayout layout = newPullLayout(content);

        pull(layout, 100, 500, true);
        assertEquals("[refresh]", calls.toString());
        assertEquals(true, content.getTranslationY() > 0);
        layout.loadMoreFinish(0);      // not loading: stays open
        assertEquals(true, content.getTranslationY() > 0);
        layout.refreshFinish(0);
        assertEquals(0f, content.getTranslationY(), 0f);

        pull(layout, 500, 100, true);
        assertEquals("[refresh, more]", calls.toString());
        layout.refreshFinish(0);       // not refreshing: stays open
        assertEquals(true, content.getTranslationY() < 0);
        layout.loadMoreFinish(0);
        assertEquals(0f, content.getTranslationY(), 0f);

        layout.setCanRefresh(false);
        layout.setCanLoadmore(false);
        pull(layout, 100, 500, true);
        pull(layout, 500, 100, true);
        assertEquals("[refresh, more]", calls.toString());
    }
}
