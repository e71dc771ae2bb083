/*
 * Glide model loader that turns each GlideUrl into an HttpStreamFetcher running on one OkHttp
 * client. Glide calls Factory to build the loader. A Factory uses either a client passed to it or
 * a single lazily built client shared by every Factory made with the no-argument constructor.
 */
package com.qualarel.smh.client.imgloader;

import okhttp3.OkHttpClient;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.qualarel.smh.client.http.client.HttpClientProvider;

import java.io.InputStream;

public class StreamUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;

    public StreamUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    /**
     * The requested width and height play no part: the whole body stream is fetched whatever size
     * is asked for.
     */
    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl url, int width, int height) {
        return new HttpStreamFetcher(client, url);
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private static volatile OkHttpClient sharedClient;

        private OkHttpClient client;

        /**
         * Double-checked locking: the volatile field lets the unsynchronised first read see a
         * fully built client, and the second check inside the lock stops two threads from each
         * building one.
         */
        private static OkHttpClient createDefaultClient() {
            if (sharedClient == null) {
                synchronized (Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = HttpClientProvider.getClient().build();
                    }
                }
            }
            return sharedClient;
        }

        public Factory() {
            this(createDefaultClient());
        }

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new StreamUrlLoader(client);
        }

        @Override
        public void teardown() {
        }
    }
}
