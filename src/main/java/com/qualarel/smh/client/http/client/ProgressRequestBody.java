package com.qualarel.smh.client.http.client;

import a.aa;
import a.u;

import b.m;
import b.s;

import java.io.IOException;

public class ProgressRequestBody extends aa {

    private final aa delegate;

    private final ProgressListener progressListener;

    private b.d_2 bufferedSink;

    public ProgressRequestBody(aa delegate, ProgressListener progressListener) {
        this.delegate = delegate;
        this.progressListener = progressListener;
    }

    @Override
    public u a() {
        return delegate.a();
    }

    @Override
    public long b() throws IOException {
        return delegate.b();
    }

    @Override
    public void a(b.d_2 sink) throws IOException {
        if (bufferedSink == null) {
            bufferedSink = m.a(wrapSink(sink));
        }
        delegate.a(bufferedSink);

        bufferedSink.flush();
    }

    private s wrapSink(s sink) {
        return new b.h(sink) {
            long bytesWritten = 0L;
            long totalBytes = 0L;

            @Override
            public void a_(b.c_2 source, long byteCount) throws IOException {
                super.a_(source, byteCount);
                if (totalBytes == 0) {
                    totalBytes = ProgressRequestBody.this.b();
                }
                bytesWritten += byteCount;
                progressListener.onProgress(bytesWritten, totalBytes, bytesWritten == totalBytes);
            }
        };
    }
}
