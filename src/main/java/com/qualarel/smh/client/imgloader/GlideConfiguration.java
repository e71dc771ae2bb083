package com.qualarel.smh.client.imgloader;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.g.b.k;
import com.bumptech.glide.load.b.b.d_2;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.CacheDirs;

import java.io.InputStream;

/**
 * The first a() sets build options before setup; the second registers loaders on the built
 * instance.
 */
public class GlideConfiguration implements com.bumptech.glide.e.a_2 {

    /**
     * 1024 * 1024 * 250 = 262,144,000 bytes, which is the 250 MB limit, placed under the net image
     * cache directory.
     */
    @Override
    public void a(Context context, f_2 builder) {
        // 设置磁盘缓存目录及大小（250MB）
        builder.a(new d_2(CacheDirs.getNetImageCacheDir(),
                1024 * 1024 * 250));
        // 设置图片格式为ARGB_8888
        builder.a(com.bumptech.glide.load.a_2.PREFER_ARGB_8888);
        // 设置ViewTarget使用的tag id
        k.a(R.id.glide_tag_id);
    }

    /**
     * Register StreamUrlLoader for InputStream loads so image downloads share the app's HTTP
     * client.
     */
    @Override
    public void a(Context context, e_2 glide) {
        // 使用自定义流加载器替换默认的URL加载器
        glide.a(com.bumptech.glide.load.c.d_2.class, InputStream.class, new StreamUrlLoader.Factory());
    }
}
