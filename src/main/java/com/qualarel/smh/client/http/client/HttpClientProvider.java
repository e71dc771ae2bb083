package com.qualarel.smh.client.http.client;

import a.l;
import a.m;
import a.s;
import a.w;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClientProvider {

    private static w client;

    public static w.a_2 getClient() {
        if (client == null) {
            client = new w.a_2()
                    .a(30, TimeUnit.SECONDS)
                    .c(30, TimeUnit.SECONDS)
                    .b(30, TimeUnit.SECONDS)
                    .a(new m() {

                        List<l> cookies;

                        @Override
                        public void a(s url, List<l> cookies) {
                            if (this.cookies == null) {
                                this.cookies = cookies;
                            }
                        }

                        @Override
                        public List<l> a(s url) {
                            if (cookies!=null){
                                return cookies;
                            }
                            return new ArrayList<>();
                        }
                    })
                    .a();
        }
        return client.x();
    }
}
