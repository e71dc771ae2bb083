package com.qualarel.smh.client.views;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** Swipe-to-delete rows: open past half the delete area, else close; a touch elsewhere closes. */
@RunWith(RobolectricTestRunner.class)
public class SwipeRowTest {

    private static final int DELETE_WIDTH = 100;

    private static void drag(RecyclerView rv, float y, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void rowOpensPastHalfAndClosesOtherwise() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LinearLayout row = new LinearLayout(activity);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
                row.addView(new TextView(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
                row.addView(new TextView(activity), new LinearLayout.LayoutParams(DELETE_WIDTH, 80));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        rv.addOnItemTouchListener(new ViewUtil.SwipeTouchListener(activity, new ViewUtil.SwipeTouchListener.SwipeDeleteCallback() {
            @Override
            public int getSwipeWidth(RecyclerView.ViewHolder viewHolder) {
                return DELETE_WIDTH;
            }

            @Override
            public boolean isSwipeEnabled() {
                return true;
            }

            @Override
            public RecyclerView.ViewHolder getChildViewHolder(View view) {
                return rv.getChildViewHolder(view);
            }

            @Override
            public View findChildViewUnder(float x, float y) {
                return rv.findChildViewUnder(x, y);
            }
        }));
        activity.setContentView(rv);
        ShadowLooper.idleMainLooper();
        View first = rv.getChildAt(0);

        drag(rv, 40, 300, 270);            // 30 of 100: closes again
        assertEquals(0, first.getScrollX());
        drag(rv, 40, 300, 200);            // 100 of 100: stays open
        assertEquals(DELETE_WIDTH, first.getScrollX());
        drag(rv, 120, 300, 300);           // a touch on another row closes it
        assertEquals(0, first.getScrollX());
    }
}
