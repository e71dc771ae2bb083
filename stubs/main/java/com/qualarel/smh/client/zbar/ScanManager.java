/*
 * Stand-in for the ZBar scanner's ScanManager (a camera device that can't be had here). Called
 * members only: it hands the code that CaptureActivity read to the callback the caller set.
 */
package com.qualarel.smh.client.zbar;

public class ScanManager {
    private static ScanManager instance;
    private ScanCallback callback;

    public static synchronized ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    public void setScanCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /** Hands a read code to the callback set last; it is used once. */
    void deliver(String result) {
        ScanCallback target = callback;
        callback = null;
        if (target != null) {
            target.onResult(result);
        }
    }

    public interface ScanCallback {
        void onResult(String result);
    }
}
