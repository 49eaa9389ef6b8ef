/*
 * Wraps the stream given to writeTo, so every byte of the encoded body passes a counter,
 * boundaries and part headers included. After each write the listener gets the running total, not
 * the size of that write.
 */
package com.galvivan.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that reports the bytes transferred so far while it is sent.
 */
public class CustomMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        void transferred(long num);
    }

    private final ProgressListener listener;

    public CustomMultipartEntity(ProgressListener listener) {
        // UTF-8 encodes part headers such as file names.
        super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // Starts at zero on each writeTo call, so a resent body counts again from the start.
            private long transferred;

            // Passes whole chunks to the inner stream; the inherited version would write them one
            // byte at a time.
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                transferred += len;
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.transferred(transferred);
            }
        });
    }
}
