/*
 * Wraps a request body so that every chunk written to the network reports the cumulative byte
 * count to a listener. Content type and length come from the wrapped body, and writeTo sends its
 * output through a counting sink.
 */
package com.qualarel.smh.client.http.client;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

public class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;

    private final ProgressListener progressListener;

    public ProgressRequestBody(RequestBody delegate, ProgressListener progressListener) {
        this.delegate = delegate;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new counting sink is made on each writeTo call, so a repeated write counts from zero
        // again.
        BufferedSink bufferedSink = Okio.buffer(wrapSink(sink));
        delegate.writeTo(bufferedSink);

        // The flush is required, because the bytes stay in this local buffer until pushed on to
        // the real sink.
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;
            long totalBytes = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is looked up once. An unknown length (-1) never equals the count, so
                // done stays false.
                if (totalBytes == 0) {
                    totalBytes = ProgressRequestBody.this.contentLength();
                }
                bytesWritten += byteCount;
                // Example: a 1000-byte file written in chunks of 600 and 400 bytes reports (600,
                // 1000, false), then (1000, 1000, true).
                progressListener.onProgress(bytesWritten, totalBytes, bytesWritten == totalBytes);
            }
        };
    }
}
