/*
 * Configures the inherited CycleLoading fields with eleven drawable frames, m2 through m12, using
 * m2 as the initial image and as both the start and end drawable.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.qualarel.smh.client.R;

public class MusicLoading extends CycleLoading {
    private Drawable[] frames;
    /**
     * context is kept for the resource lookups done in initLoading and loadFrames.
     */
    Context context;

    public MusicLoading(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initLoading();
    }

    private void initLoading(){
        imageView.setImageResource(R.drawable.m2);
        startDrawable = context.getResources().getDrawable(R.drawable.m2);
        endDrawable = context.getResources().getDrawable(R.drawable.m2);

        loadFrames();
        // The inherited frameDrawables receives this same array object, so frames and
        // frameDrawables refer to one array.
        frameDrawables = frames;
    }

    private void loadFrames(){
        // Array index follows the resource number: frames[k] holds m(k+2), so frames[0] is m2 and
        // frames[10] is m12.
        frames = new Drawable[11];
        frames[0] = context.getResources().getDrawable(R.drawable.m2);
        frames[1] = context.getResources().getDrawable(R.drawable.m3);
        frames[2] = context.getResources().getDrawable(R.drawable.m4);
        frames[3] = context.getResources().getDrawable(R.drawable.m5);
        frames[4] = context.getResources().getDrawable(R.drawable.m6);
        frames[5] = context.getResources().getDrawable(R.drawable.m7);
        frames[6] = context.getResources().getDrawable(R.drawable.m8);
        frames[7] = context.getResources().getDrawable(R.drawable.m9);
        frames[8] = context.getResources().getDrawable(R.drawable.m10);
        frames[9] = context.getResources().getDrawable(R.drawable.m11);
        frames[10] = context.getResources().getDrawable(R.drawable.m12);
    }
}
