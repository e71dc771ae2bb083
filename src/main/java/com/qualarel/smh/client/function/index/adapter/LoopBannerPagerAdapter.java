/*
 * Shows banners in a ViewPager that can be swiped without end, and opens a banner's link in an
 * in-app web screen on tap. getCount reports a huge page count, and each page index is folded back
 * onto the banner list with position % size. Page views come from a small pool of ImageViews built
 * in the constructor, and instantiateItem reuses any pooled view that is not currently attached.
 */
package com.qualarel.smh.client.function.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.CommonWebViewServer;
import com.qualarel.smh.client.function.index.bean.BannerBean;
import com.qualarel.smh.client.imgloader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoopBannerPagerAdapter extends PagerAdapter {

    private Context context;
    private List<BannerBean> banners;
    private List<ImageView> views;

    public LoopBannerPagerAdapter(Context context, List<BannerBean> banners) {
        this.context = context;
        this.banners = banners;
        initViews();
    }

    // A single banner is shown once; several banners loop through a very large page count
    @Override
    public int getCount() {
        return banners != null && banners.size() != 0 ?
                (banners.size() == 1 ? 1 : Integer.MAX_VALUE)
                : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page after
        // notifyDataSetChanged, so changed banners show at once.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        ImageView view = null;
        // A pooled view whose parent is null has been removed by destroyItem and can be reused; if
        // every pooled view is attached, a fresh ImageView is created and is not added to the
        // pool.
        for (Iterator<ImageView> iterator = views.iterator(); iterator.hasNext(); ) {
            ImageView candidate = iterator.next();
            if (candidate.getParent() == null) {
                view = candidate;
                break;
            }
        }
        if (view == null) {
            view = new ImageView(context);
        }
        // With 3 banners, page 7 shows banner 7 % 3 = 1, so the pages run 0, 1, 2, 0, 1, 2 and so
        // on.
        ImageLoader.loadWithPlaceholder(context, banners.get(position % banners.size()).getImage(), view, R.drawable.smdd_place_680, R.drawable.smdd_place_680);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlType = banners.get(position % banners.size()).getUrlType();
                String url = banners.get(position % banners.size()).getUrl();
                String urlId = banners.get(position % banners.size()).getUrlId();
                // Only a non-empty url starts the web screen; otherwise the tap does nothing.
                if (!TextUtils.isEmpty(url)){
                    Intent intent = new Intent(context, CommonWebViewServer.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            }
        });
        ((ViewPager) container).addView(view);
        return view;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        View view = (View) object;
        ((ViewPager) container).removeView(view);
    }

    private void initViews() {
        views = new ArrayList<>();
        // Five views are pre-built with centre-crop scaling and reused across all page indexes.
        for (int i = 0; i < 5; i++) {
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            views.add(view);
        }
    }
}
