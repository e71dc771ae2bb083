package com.qualarel.smh.client.imgloader;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g.b.g;

/**
 * Static image helpers. Every request is built from the application context, never from the
 * Context passed in.
 */
public class ImageLoader {

    /**
     * Shared start for the cached loaders. loadNoCache builds its own chain because it picks a
     * different strategy.
     */
    public static com.bumptech.glide.a_2<String> getRequest(Context context, String url) {
        // 磁盘缓存原始图片
        return e_2
                .b(context.getApplicationContext())
                .a(url)
                .a(com.bumptech.glide.load.b.b_2.SOURCE);
    }

    public static void load(Context context, String url, ImageView imageView) {
        getRequest(context, url).a(imageView);
    }

    public static void loadWithPlaceholder(Context context, String url, final ImageView imageView,
                                           int placeholderId, int fallbackId) {
        // From M upward the placeholder is set by hand and the result goes to a custom target, so
        // fallbackId is only used on the older branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageView.setImageResource(placeholderId);
            getRequest(context, url).a(new g<com.bumptech.glide.load.resource.a.b_2>() {
                @Override
                public void a(com.bumptech.glide.load.resource.a.b_2 resource,
                              com.bumptech.glide.g.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> glideAnimation) {
                    imageView.setImageDrawable(resource);
                }
            });
        } else {
            getRequest(context, url).a(placeholderId).b(fallbackId).a(imageView);
        }
    }

    public static void loadResized(Context context, String url, final ImageView imageView, int width, int height) {
        // width and height go only to the target; the ImageView's own size is not changed here.
        getRequest(context, url).a(new g<com.bumptech.glide.load.resource.a.b_2>(width, height) {
            @Override
            public void a(com.bumptech.glide.load.resource.a.b_2 resource,
                          com.bumptech.glide.g.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> glideAnimation) {
                imageView.setImageDrawable(resource);
            }
        });
    }

    /**
     * Same two branches as loadWithPlaceholder, but the chain uses b_2.NONE in place of the SOURCE
     * that getRequest sets.
     */
    public static void loadNoCache(Context context, String url, final ImageView imageView, int placeholderId, int fallbackId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageView.setImageResource(placeholderId);
            e_2
                    .b(context.getApplicationContext())
                    .a(url)
                    .a(com.bumptech.glide.load.b.b_2.NONE)
                    .a(new g<com.bumptech.glide.load.resource.a.b_2>() {
                        @Override
                        public void a(com.bumptech.glide.load.resource.a.b_2 resource,
                                      com.bumptech.glide.g.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> glideAnimation) {
                            imageView.setImageDrawable(resource);
                        }
                    });
        } else {
            e_2
                    .b(context.getApplicationContext())
                    .a(url)
                    .a(com.bumptech.glide.load.b.b_2.NONE)
                    .a(placeholderId).b(fallbackId)
                    .a(imageView);
        }
    }

    @Deprecated
    public static void loadWithError(Context context, String url, final ImageView imageView, int width, int height, int errorId) {
        // errorId is shown at once and stays until a resource arrives; it is also handed to the
        // request.
        imageView.setImageResource(errorId);
        getRequest(context, url)
                .b(errorId)
                .a(new g<com.bumptech.glide.load.resource.a.b_2>(width, height) {
                    @Override
                    public void a(com.bumptech.glide.load.resource.a.b_2 resource,
                                  com.bumptech.glide.g.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    public static void loadWithFallback(Context context, String url, final ImageView imageView,
                                        int fallbackId, int errorId) {
        // The view starts with errorId, not fallbackId; fallbackId is only passed to the request.
        imageView.setImageResource(errorId);
        getRequest(context, url)
                .b(fallbackId)
                .a(new g<com.bumptech.glide.load.resource.a.b_2>() {
                    @Override
                    public void a(com.bumptech.glide.load.resource.a.b_2 resource,
                                  com.bumptech.glide.g.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * Only placeholderId is shown up front; the view keeps it until the resource is delivered.
     */
    public static void loadPlaceholderFirst(Context context, String url, final ImageView imageView,
                                            int placeholderId, int errorId) {
        imageView.setImageResource(placeholderId);
        getRequest(context, url)
                .a(new g<com.bumptech.glide.load.resource.a.b_2>() {
                    @Override
                    public void a(com.bumptech.glide.load.resource.a.b_2 resource,
                                  com.bumptech.glide.g.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }
                });
    }
}
