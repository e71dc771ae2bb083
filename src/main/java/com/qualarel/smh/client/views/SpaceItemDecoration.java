/*
 * Converts a dp gap to pixels once and applies it on all four sides of each item, so neighbouring
 * items end up two gaps apart.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves space (in dp) around every item of a RecyclerView.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space, Context context) {
        // Worked example: 8 dp at density 1.5 gives 12 px, while 5 dp gives 7.5, which the cast
        // truncates to 7.
        this.space = (int) (space * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
