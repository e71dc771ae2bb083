/*
 * Glide module that sets up a 250 MB disk cache in the network image cache directory, ARGB_8888
 * decoding and a custom view tag id. It also swaps the GlideUrl-to-stream loader for
 * StreamUrlLoader, so downloads go through that loader's OkHttp client.
 */
package com.qualarel.smh.client.imgloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.CacheDirs;

import java.io.InputStream;

/**
 * applyOptions sets build options before setup; registerComponents registers loaders on the built
 * instance.
 */
public class GlideConfiguration implements GlideModule {

    /**
     * 1024 * 1024 * 250 = 262,144,000 bytes, well within int range; setTagId makes Glide keep its
     * request on views under that id, leaving the plain setTag slot free for other code.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 设置磁盘缓存目录及大小（250MB）
        builder.setDiskCache(new DiskLruCacheFactory(CacheDirs.getNetImageCacheDir(),
                1024 * 1024 * 250));
        // 设置图片格式为ARGB_8888
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        // 设置ViewTarget使用的tag id
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // 使用自定义流加载器替换默认的URL加载器
        glide.register(GlideUrl.class, InputStream.class, new StreamUrlLoader.Factory());
    }
}
