package com.qualarel.smh.client.http.client;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClientProvider {

    private static OkHttpClient client;

    public static OkHttpClient.Builder getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(new CookieJar() {

                        List<Cookie> cookies;

                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            if (this.cookies == null) {
                                this.cookies = cookies;
                            }
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            if (cookies!=null){
                                return cookies;
                            }
                            return new ArrayList<>();
                        }
                    })
                    .build();
        }
        return client.newBuilder();
    }
}
