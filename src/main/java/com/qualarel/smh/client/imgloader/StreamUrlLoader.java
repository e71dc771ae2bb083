package com.qualarel.smh.client.imgloader;

import a.w;

import android.content.Context;

import com.bumptech.glide.load.c.d_2;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;
import com.qualarel.smh.client.http.client.HttpClientProvider;

import java.io.InputStream;

/**
 * Every fetcher this loader creates shares the single client it was built with.
 */
public class StreamUrlLoader implements l<d_2, InputStream> {

    private final w client;

    public StreamUrlLoader(w client) {
        this.client = client;
    }

    @Override
    public com.bumptech.glide.load.a.c_2<InputStream> a(d_2 url, int width, int height) {
        return new HttpStreamFetcher(client, url);
    }

    public static class Factory implements m<d_2, InputStream> {

        private static volatile w sharedClient;

        private w client;

        /**
         * Double-checked lazy init. sharedClient is volatile so no thread sees a half-set value,
         * and every default Factory reuses the one client.
         */
        private static w createDefaultClient() {
            if (sharedClient == null) {
                synchronized (Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = HttpClientProvider.getInstance().getClient();
                    }
                }
            }
            return sharedClient;
        }

        public Factory() {
            // The no-argument form is the one GlideConfiguration uses.
            this(createDefaultClient());
        }

        public Factory(w client) {
            this.client = client;
        }

        @Override
        public l<d_2, InputStream> a(Context context, com.bumptech.glide.load.c.c_2 factories) {
            return new StreamUrlLoader(client);
        }

        @Override
        public void a() {
        }
    }
}
