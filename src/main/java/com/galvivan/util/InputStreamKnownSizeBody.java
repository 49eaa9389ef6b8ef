/*
 * Multipart body for an InputStream whose reported length is the available() count taken once at
 * construction; if that call throws, the length stays 0.
 */
package com.galvivan.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * @Des:文件上传时获取文件大小
 */

public class InputStreamKnownSizeBody extends InputStreamBody {
    private int len;

    public InputStreamKnownSizeBody(final InputStream in, final String mimeType, final String filename) {
        super(in, mimeType, filename);
        try {
            // Read before any bytes are consumed, so it counts what the stream can supply without
            // blocking at this moment.
            len = in.available();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public long getContentLength() {
        return len;
    }
}
