/*
 * Streams a file as an OkHttp request body in chunks of up to BUFFER_SIZE bytes and, after each
 * chunk goes to the sink, posts a progress callback to the main looper. The constructor rejects
 * anything that is not a regular file. contentLength reports the file's length, so the size
 * declared for the body matches what writeTo streams.
 */
package com.evvovik.hepipay.app;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file upload body that reports its progress, on the main thread, as it is written.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 2048;

    private File file;
    private MediaType contentType;
    private UploadCallbacks listener;

    public interface UploadCallbacks {
        void onProgressUpdate(long uploaded, long lenght, int percentage);
    }

    public ProgressRequestBody(File file, MediaType contentType, UploadCallbacks listener) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long length = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        // Posting through a main-looper Handler lets the listener touch views while writeTo runs
        // on whatever thread OkHttp writes on.
        Handler handler = new Handler(Looper.getMainLooper());
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            // An empty file reads -1 at once, so no callback is posted and the division by length
            // is never reached.
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // A final copy is captured so later chunks don't change what the posted Runnable
                // reports; e.g. a 5000-byte file gives 2048, 4096 and 5000, with 40, 81 and 100
                // percent.
                final long done = uploaded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgressUpdate(done, length, (int) (100 * done / length));
                    }
                });
            }
        }
    }
}
