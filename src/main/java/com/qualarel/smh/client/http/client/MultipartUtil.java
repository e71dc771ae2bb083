package com.qualarel.smh.client.http.client;

import a.aa;
import a.u;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultipartUtil {

    public static Map<String, aa> buildParts(List<UploadFile> files) {
        Map<String, aa> parts = new LinkedHashMap<String, aa>();
        for (UploadFile fileWrapper :
                files) {
            String filename = fileWrapper.getFile().getName();
            if (!filename.contains(".jpg")) filename += ".jpg";
            parts.put(fileWrapper.getName2() + "\"; filename=\"" + filename, toRequestBody(fileWrapper));
        }
        return parts;
    }

    public static aa toRequestBody(UploadFile fileWrapper) {
        File file = fileWrapper.getFile();
        final ProgressListener listener = fileWrapper.getListener();
        final aa body = aa.a(u.a("multipart/form-data"), file);
        if (listener == null) {
            return body;
        } else {
            return new ProgressRequestBody(body, new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    listener.onProgress(bytesWritten, contentLength, done);
                }
            });
        }
    }

    public static class UploadFile {

        private String name;
        private File file;
        private ProgressListener listener;

        public UploadFile(String name, File file, ProgressListener listener) {
            this.name = name;
            this.file = file;
            this.listener = listener;
        }

        public String getName2() {
            return name;
        }

        public File getFile() {
            return file;
        }

        public ProgressListener getListener() {
            return listener;
        }
    }
}
