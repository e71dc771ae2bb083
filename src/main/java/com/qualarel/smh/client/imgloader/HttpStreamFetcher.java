package com.qualarel.smh.client.imgloader;

import a.ab;
import a.ac;
import a.e;
import a.z;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.c.d_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Fetches one URL. b() sends the request and returns the body stream; a() closes the stream and
 * response, and c() cancels the call.
 */
public class HttpStreamFetcher implements com.bumptech.glide.load.a.c_2 {

    private final e.a_2 callFactory;
    private final d_2 glideUrl;
    private InputStream stream;
    private ac response;
    private volatile e call;

    public HttpStreamFetcher(e.a_2 callFactory, d_2 glideUrl) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
    }

    public InputStream b(g_2 priority) throws Exception {
        z.a_2 requestBuilder = new z.a_2().a(glideUrl.b());
        // Each header entry on glideUrl is copied onto the outgoing request.
        for (Map.Entry<String, String> headerEntry : glideUrl.c().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.b(key, headerEntry.getValue());
        }
        z request = requestBuilder.a();
        // call is volatile and set before the request runs, so c() on another thread sees it and
        // can cancel.
        call = callFactory.a(request);
        ab response = call.a();
        // The response is stored before the status check, so a() still closes it when the
        // IOException below is thrown.
        this.response = response.g();
        if (!response.c()) {
            throw new IOException("Request failed with code: " + response.b());
        }

        long contentLength = this.response.b();
        stream = com.bumptech.glide.i.b_2.a(this.response.d(), contentLength);
        return stream;
    }

    @Override
    public void a() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (response != null) {
            response.close();
        }
    }

    @Override
    public String b() {
        return this.glideUrl.d();
    }

    @Override
    public void c() {
        // Read the volatile field once, so the null check and the cancel act on the same
        // reference.
        e local = call;
        if (local != null) {
            local.b();
        }
    }

    @Override
    public Object a(g_2 priority) throws Exception {
        return b(priority);
    }
}
