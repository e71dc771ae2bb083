/*
 * Callback that receives the running byte count, the total and whether the transfer has finished.
 */
package com.qualarel.smh.client.http.client;

public interface ProgressListener {

    void onProgress(long bytesWritten, long contentLength, boolean done);

}
