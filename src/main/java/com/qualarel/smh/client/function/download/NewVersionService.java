/*
 * Runs the update download on a background thread started from onStartCommand. download first asks
 * for a single byte to learn whether the server serves ranges. It then either writes the whole
 * body, or splits the known length into ranges that parallel threads fetch, each writing its slice
 * into one pre-sized file through its own RandomAccessFile. install opens the finished file with
 * an ACTION_VIEW intent. The ClientApplication downloading flag is set before the worker starts
 * and cleared in its finally block, and any exception deletes the file at path.
 */
package com.qualarel.smh.client.function.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a new version's APK from the extra "url" into the file "path" (inside the folder
 * "mdir"), in "threadCound" parts at once when the server serves byte ranges, then hands the
 * file to the package installer. While it runs, ClientApplication.isDownloading() answers true;
 * a second start meanwhile is ignored.
 */
public class NewVersionService extends Service {

    private static final String TAG = "NewVersionService";

    /**
     * One client serves the probe and every range request; execute runs each call synchronously on
     * whichever thread calls it.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final ClientApplication app = ClientApplication.getInstance();
        // A null intent, or a download already under way, ends this start with nothing done;
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        if (intent == null || app.isDownloading()) {
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra("url");
        final String path = intent.getStringExtra("path");
        final String dir = intent.getStringExtra("mdir");
        int count = 1;
        // A missing or non-numeric extra makes parseInt throw NumberFormatException, so the count
        // stays 1; a value of 0 or less is raised to 1.
        try {
            count = Math.max(1, Integer.parseInt(intent.getStringExtra("threadCound")));
        } catch (NumberFormatException e) {
            LogUtil.error(TAG, "threadCound=" + intent.getStringExtra("threadCound"));
        }
        final int threadCount = count;
        // Set on the main thread before the worker starts, so a second onStartCommand arriving
        // meanwhile already sees it.
        app.setDownloading(true);
        new Thread() {
            @Override
            public void run() {
                try {
                    download(url, path, dir, threadCount);
                    install(new File(path));
                } catch (Exception e) {
                    LogUtil.error(TAG, "download failed: " + e);
                    // Removes the partial or pre-sized file so no half-written APK stays at path.
                    new File(path).delete();
                } finally {
                    app.setDownloading(false);
                    // stopSelf with this start's id stops the service only if no later start has
                    // arrived since.
                    stopSelf(startId);
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    /**
     * A first request for byte 0 tells the size: a 206 answer gives it in Content-Range and the
     * file is then fetched in threadCount ranges; a 200 answer (no range support) is the whole file.
     */
    void download(final String url, String path, String dir, int threadCount) throws Exception {
        new File(dir).mkdirs();
        final File file = new File(path);
        // Asking for bytes 0-0 shows whether ranges are supported without fetching the file.
        Response probe = client.newCall(new Request.Builder().url(url)
                .header("Range", "bytes=0-0").build()).execute();
        long length;
        try {
            if (!probe.isSuccessful()) {
                throw new IOException("HTTP " + probe.code() + " for " + url);
            }
            // Any other success code, such as 200, means the range was ignored and this body is
            // the whole file; it is written from offset 0 with no size check.
            if (probe.code() != 206) {
                writePart(probe.body(), file, 0, -1);
                return;
            }
            String range = probe.header("Content-Range");
            // A header such as bytes 0-0/1048576 gives the total after the last slash, here
            // 1048576.
            length = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
        } finally {
            probe.close();
        }
        // The file is sized to the full length up front, so each part thread can seek to its
        // offset and write in any order.
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(length);
        out.close();

        // Ceiling division: length 10 with 3 threads gives partSize 4 and the ranges 0-3, 4-7 and
        // 8-9.
        long partSize = (length + threadCount - 1) / threadCount;
        final List<Exception> errors = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        for (int i = 0; i < threadCount; i++) {
            final long start = i * partSize;
            final long end = Math.min(length, start + partSize) - 1;
            // With more threads than bytes, later parts start past the end: length 2 with 3
            // threads gives ranges 0-0 and 1-1, and the third (start 2, end 1) stops the loop.
            if (start > end) {
                break;
            }
            Thread part = new Thread() {
                @Override
                public void run() {
                    try {
                        Response response = client.newCall(new Request.Builder().url(url)
                                .header("Range", "bytes=" + start + "-" + end).build()).execute();
                        try {
                            if (response.code() != 206) {
                                throw new IOException("HTTP " + response.code() + " for a range");
                            }
                            writePart(response.body(), file, start, end - start + 1);
                        } finally {
                            response.close();
                        }
                    } catch (Exception e) {
                        // Part threads add to the shared list concurrently, so each add is
                        // synchronized on it; the list is read only after every join.
                        synchronized (errors) {
                            errors.add(e);
                        }
                    }
                }
            };
            threads.add(part);
            part.start();
        }
        // Waits for every part, failed ones included, before reporting, so no thread is still
        // writing when the file is deleted.
        for (Thread part : threads) {
            part.join();
        }
        if (!errors.isEmpty()) {
            // Only the first collected error is rethrown; run's catch then deletes the file.
            throw errors.get(0);
        }
        LogUtil.info(TAG, new LoadInfo((int) length, (int) length, url).toString());
    }

    /**
     * From API 24 a file:// Uri can't leave the app, so the installer reads the APK through the
     * FileProvider that the manifest declares.
     */
    private void install(File apk) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(apk);
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // A Service has no activity task of its own, so the installer must start in a new task.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }

    /**
     * Writes the body at offset; expected is the byte count the part must hold (-1: any).
     */
    private static void writePart(ResponseBody body, File file, long offset, long expected)
            throws IOException {
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        InputStream in = body.byteStream();
        long written = 0;
        try {
            // Whole-file mode truncates first so a longer leftover file keeps no stale trailing
            // bytes; range mode must not truncate, because other parts share the file.
            if (expected < 0) {
                out.setLength(0);
            }
            out.seek(offset);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
            }
        } finally {
            in.close();
            out.close();
        }
        // Checked after both streams are closed: a range of 4-7 expects 4 bytes, and a body that
        // is shorter or longer fails that part.
        if (expected >= 0 && written != expected) {
            throw new IOException("part at " + offset + ": " + written + " of " + expected + " bytes");
        }
    }
}
