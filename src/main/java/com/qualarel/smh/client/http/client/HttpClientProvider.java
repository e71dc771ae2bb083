/*
 * Keeps one base OkHttpClient with 30-second connect, write and read timeouts and an in-memory
 * cookie store, and hands out builders derived from it. Clients built from these builders share
 * the base's cookie list, so a cookie set by one response is sent on later matching requests from
 * any of them. Cookies last only as long as the process.
 */
package com.qualarel.smh.client.http.client;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClientProvider {

    /**
     * Built by the first getClient call and reused by all later calls.
     */
    private static OkHttpClient client;

    public static OkHttpClient.Builder getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(new CookieJar() {

                        // Shared by every client derived from the base. Both methods that touch it
                        // are synchronized.
                        List<Cookie> cookies = new ArrayList<>();

                        @Override
                        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            // a new cookie replaces the one of the same name, domain and path
                            for (Cookie cookie : cookies) {
                                Iterator<Cookie> saved = this.cookies.iterator();
                                while (saved.hasNext()) {
                                    Cookie old = saved.next();
                                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                                            && old.path().equals(cookie.path())) {
                                        saved.remove();
                                    }
                                }
                                this.cookies.add(cookie);
                            }
                        }

                        @Override
                        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                            // Keeps the cookies whose domain, path and secure flag fit the URL,
                            // according to Cookie.matches.
                            List<Cookie> matching = new ArrayList<>();
                            for (Cookie cookie : cookies) {
                                if (cookie.matches(url)) {
                                    matching.add(cookie);
                                }
                            }
                            return matching;
                        }
                    })
                    .build();
        }
        // newBuilder gives each caller its own copy of the settings, so adding an interceptor to
        // one builder does not change the base client.
        return client.newBuilder();
    }
}
