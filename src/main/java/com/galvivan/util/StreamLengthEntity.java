/*
 * Multipart stream body that reports, as its length, the stream's available byte count taken when
 * the part was built, instead of InputStreamBody's unknown length, so an enclosing entity can
 * total its size.
 */
package com.galvivan.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

public class StreamLengthEntity extends InputStreamBody {

    private int availableLength;

    public StreamLengthEntity(InputStream stream, String contentType, String fileName) {
        super(stream, contentType, fileName);
        try {
            // If available() throws, the length stays 0.
            availableLength = stream.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 以流中可读字节数作为内容长度
    @Override
    public long getContentLength() {
        return availableLength;
    }

}
