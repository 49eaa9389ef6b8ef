/*
 * Wraps the stream the multipart body is written to, so each write goes through unchanged and is
 * then reported to the listener as the running total of bytes written so far. The listener is
 * called on whatever thread writes the body, once per write call.
 */
package com.galvivan.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that reports how many bytes have been written while it is sent.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }

    private final ProgressListener listener;

    public ProgressMultipartEntity(ProgressListener listener) {
        // Parts are written in browser-compatible mode, with their text encoded as UTF-8.
        super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // A new counting stream is made on each writeTo call, so writing the body a second
            // time reports from zero again.
            private long written;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // This writes to out directly rather than calling super.write.
                // FilterOutputStream's own array write would call write(int) once per byte, and
                // each byte would then be counted twice.
                out.write(b, off, len);
                written += len;
                // The listener is never null-checked, so it must be non-null before any body is
                // written.
                listener.onProgress(written);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                written++;
                listener.onProgress(written);
            }
        });
    }
}
