package com.qualarel.smh.client.http.client;

import a.ac;
import a.u;

import b.m;
import b.t;

import java.io.IOException;

public class ProgressResponseBody extends ac {

    private final ac delegate;
    private final ProgressListener progressListener;
    private b.e bufferedSource;

    public ProgressResponseBody(ac delegate, ProgressListener progressListener) {
        this.delegate = delegate;
        this.progressListener = progressListener;
    }

    @Override
    public u a() {
        return delegate.a();
    }

    @Override
    public long b() {
        return delegate.b();
    }

    @Override
    public b.e c() {
        if (bufferedSource == null) {
            bufferedSource = m.a(wrapSource(delegate.c()));
        }
        return bufferedSource;
    }

    private t wrapSource(t source) {
        return new b.i(source) {
            long totalBytesRead = 0L;

            @Override
            public long a(b.c_2 sink, long byteCount) throws IOException {
                long bytesRead = super.a(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                progressListener.onProgress(totalBytesRead, ProgressResponseBody.this.delegate.b(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
