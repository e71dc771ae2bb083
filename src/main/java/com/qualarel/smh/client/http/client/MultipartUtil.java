/*
 * Turns a list of files into named multipart bodies for a Retrofit part map, optionally wrapping
 * each body to report upload progress. UploadFile pairs a form field name with its file and an
 * optional listener.
 */
package com.qualarel.smh.client.http.client;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultipartUtil {

    public static Map<String, RequestBody> buildParts(List<UploadFile> files) {
        // A LinkedHashMap keeps the parts in the order of the input list.
        Map<String, RequestBody> parts = new LinkedHashMap<String, RequestBody>();
        for (UploadFile fileWrapper :
                files) {
            String filename = fileWrapper.getFile().getName();
            // Any name that does not contain ".jpg" gets it appended. For example, "photo.png"
            // becomes "photo.png.jpg".
            if (!filename.contains(".jpg")) filename += ".jpg";
            // The key carries the filename as well as the field name. When placed inside
            // form-data; name="…", field "img" with file "a.jpg" gives name="img";
            // filename="a.jpg".
            parts.put(fileWrapper.getName() + "\"; filename=\"" + filename, toRequestBody(fileWrapper));
        }
        return parts;
    }

    public static RequestBody toRequestBody(UploadFile fileWrapper) {
        File file = fileWrapper.getFile();
        final ProgressListener listener = fileWrapper.getListener();
        // Every file is labelled multipart/form-data, whatever its contents.
        final RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Without a listener the plain file body is returned unwrapped.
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

        public String getName() {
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
