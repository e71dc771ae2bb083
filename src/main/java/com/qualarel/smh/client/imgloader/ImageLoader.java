/*
 * Static helpers that start Glide image loads into an ImageView. All but loadNoCache build on
 * getRequest, which binds the load to the application context and keeps the original downloaded
 * data in the disk cache; loadNoCache builds its own chain without disk caching. The helpers
 * differ in what the view shows before and after the load. Some pass the view straight to Glide,
 * while others set a first image themselves and copy the finished drawable in through a
 * SimpleTarget.
 */
package com.qualarel.smh.client.imgloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoader {

    /**
     * Using the application context ties the request to the app's lifetime rather than to an
     * Activity's, so leaving a screen does not stop the load.
     */
    public static DrawableRequestBuilder<String> getRequest(Context context, String url) {
        // 磁盘缓存原始图片
        return Glide
                .with(context.getApplicationContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
    }

    public static void load(Context context, String url, ImageView imageView) {
        getRequest(context, url).into(imageView);
    }

    /**
     * On API level M and above the placeholder is set by hand and the result is copied in through
     * a SimpleTarget, so fallbackId is unused there and a failed load leaves the placeholder.
     * Below M, Glide applies the placeholder and the fallback to the view itself.
     */
    public static void loadWithPlaceholder(Context context, String url, final ImageView imageView,
                                           int placeholderId, int fallbackId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageView.setImageResource(placeholderId);
            getRequest(context, url).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource,
                              GlideAnimation<? super GlideDrawable> glideAnimation) {
                    imageView.setImageDrawable(resource);
                }
            });
        } else {
            getRequest(context, url).placeholder(placeholderId).fallback(fallbackId).into(imageView);
        }
    }

    /**
     * width and height go to the SimpleTarget, so Glide decodes to that size instead of measuring
     * the view; nothing is drawn until the resource is ready.
     */
    public static void loadResized(Context context, String url, final ImageView imageView, int width, int height) {
        getRequest(context, url).into(new SimpleTarget<GlideDrawable>(width, height) {
            @Override
            public void onResourceReady(GlideDrawable resource,
                          GlideAnimation<? super GlideDrawable> glideAnimation) {
                imageView.setImageDrawable(resource);
            }
        });
    }

    /**
     * Same two branches as loadWithPlaceholder, but the chain uses DiskCacheStrategy.NONE in place
     * of the SOURCE that getRequest sets.
     */
    public static void loadNoCache(Context context, String url, final ImageView imageView, int placeholderId, int fallbackId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageView.setImageResource(placeholderId);
            Glide
                    .with(context.getApplicationContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                      GlideAnimation<? super GlideDrawable> glideAnimation) {
                            imageView.setImageDrawable(resource);
                        }
                    });
        } else {
            Glide
                    .with(context.getApplicationContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(placeholderId).fallback(fallbackId)
                    .into(imageView);
        }
    }

    @Deprecated
    public static void loadWithError(Context context, String url, final ImageView imageView, int width, int height, int errorId) {
        // errorId is shown up front. Because the SimpleTarget does not override onLoadFailed, the
        // error drawable set on the request is not applied, and on failure the view just keeps
        // errorId.
        imageView.setImageResource(errorId);
        getRequest(context, url)
                .error(errorId)
                .into(new SimpleTarget<GlideDrawable>(width, height) {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                  GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    public static void loadWithFallback(Context context, String url, final ImageView imageView,
                                        int fallbackId, int errorId) {
        // The view starts on errorId and keeps it until a resource arrives; with no onLoadFailed
        // override, neither fallbackId nor a failure changes what the view shows.
        imageView.setImageResource(errorId);
        getRequest(context, url)
                .fallback(fallbackId)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                  GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * Only placeholderId is shown up front; the view keeps it until the resource is delivered,
     * or until the load fails and errorId is shown.
     */
    public static void loadPlaceholderFirst(Context context, String url, final ImageView imageView,
                                            int placeholderId, int errorId) {
        imageView.setImageResource(placeholderId);
        getRequest(context, url)
                .error(errorId)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                  GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // errorDrawable is the errorId image set on the request above.
                        imageView.setImageDrawable(errorDrawable);
                    }
                });
    }
}
