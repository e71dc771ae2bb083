/*
 * Shows a list of image URLs as swipeable ViewPager pages and opens a full-screen image viewer at
 * the tapped index. instantiateItem inflates a page for each image, attaches it and returns the
 * view itself as the page key. isViewFromObject compares that key by identity, and destroyItem
 * detaches the view. Nothing is pooled, so a page inflates a new view each time it comes back on
 * screen.
 */
package com.qualarel.smh.client.function.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.ShowImagesPop;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> images;


    public BannerPagerAdapter(Context context, List<String> images) {
        super();
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages, so instantiateItem is never asked for an index.
        return images != null && images.size() != 0 ? images.size()
                : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_goods_detail_banners, null);
        ImageView imageView = (ImageView) item.findViewById(R.id.viewPagerImg);
        ImageLoader.loadWithPlaceholder(context, images.get(position), imageView, R.drawable.smdd_place_680, R.drawable.smdd_place_680);
        item.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The Intent extra overload takes a Serializable, but the field is typed only as
                // List, so the URLs are copied in order into a new ArrayList.
                ArrayList<Object> picList = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    picList.add(images.get(i));
                }
                Intent intent = new Intent(context, ShowImagesPop.class);
                intent.putExtra("picList", picList);
                // position is captured as final for each page, so the viewer opens on the image
                // that was tapped.
                intent.putExtra("picPosition", position);
                context.startActivity(intent);
            }
        });
        ((ViewPager) container).addView(item);
        return item;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        ((ViewPager) container).removeView(view);
    }


}
