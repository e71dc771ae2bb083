/*
 * Shows a list of image URLs, taken from the starting intent, as swipeable full-screen pages on a
 * black background. The ViewPager and its adapter are built in code, with one ImageView per page.
 * Each page is filled through ImageLoader when the pager creates it and removed when the pager
 * discards it. A tap on any page finishes the activity.
 */
package com.qualarel.smh.client.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.qualarel.smh.client.imgloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image viewer: pages through the image URLs of extra "picList" (a list), opening on
 * index "picPosition". Tapping an image closes it.
 */
public class ShowImagesPop extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because the platform refuses window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final List<String> urls = new ArrayList<>();
        Object extra = getIntent().getSerializableExtra("picList");
        // A missing extra, or one that is not a List, leaves urls empty, so the pager has no pages
        // and only the black background shows.
        if (extra instanceof List) {
            for (Object url : (List<?>) extra) {
                // String.valueOf turns a null element into the text "null" instead of throwing.
                urls.add(String.valueOf(url));
            }
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ShowImagesPop.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view must be in the container before it is returned, since the pager only
                // looks up pages through isViewFromObject.
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.load(ShowImagesPop.this, urls.get(position), image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        // Runs after the adapter is set, so the index refers to existing pages; without the extra
        // the pager opens on the first image.
        pager.setCurrentItem(getIntent().getIntExtra("picPosition", 0));
    }
}
