/*
 * Wraps a response body so that reading it reports the cumulative byte count to a listener. The
 * last report has done set, when the source is exhausted. Type and length pass through from the
 * wrapped body. The counting source is created once and reused.
 */
package com.qualarel.smh.client.http.client;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody delegate;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody delegate, ProgressListener progressListener) {
        this.delegate = delegate;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The buffered source is cached so that repeated calls return the same stream. A new one
        // would restart the count and skip bytes held in the first buffer.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // The total is asked of the wrapped body on each read and is -1 when the length is
                // unknown. done is reported only on the read that returns -1, so it fires only if
                // the caller reads to the end. Example: a 500-byte reply reports 500, then (500,
                // 500, true).
                progressListener.onProgress(totalBytesRead, ProgressResponseBody.this.delegate.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
