/*
 * Tests the two multipart entities used for uploads. Each test adds a UTF-8 text field and a file
 * part built on a stream of a temp file. It reads the content length before writing the body into
 * memory, and checks that the written size and the last progress value both equal that length. It
 * also checks that each field name, file name and content appears in the body.
 */
package com.galvivan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.StringBody;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Upload bodies as the upload calls build them: the length given before sending is the number of
 * bytes written, progress ends at that length, and every field and file is in the body.
 */
public class MultipartEntityTest {

    /**
     * Gives each test a fresh temp directory, deleted afterwards, for the files being uploaded.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Writes the text as UTF-8 into a new temp file, so the file part's size is known before
     * sending.
     */
    private File file(String content) throws Exception {
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes(UTF8));
        out.close();
        return file;
    }

    @Test
    public void progressBodyLengthIsWhatItWritesWithFieldsAndFile() throws Exception {
        // A one-element array, so the listener can keep the last progress value reported.
        final long[] progress = new long[1];
        ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
            @Override
            public void onProgress(long bytesWritten) {
                progress[0] = bytesWritten;
            }
        });
        // The Chinese value takes several bytes per character in UTF-8, so the length must count
        // bytes, not characters.
        entity.addPart("voiceName", new StringBody("晚安故事", UTF8));
        entity.addPart("voice", new StreamLengthEntity(new FileInputStream(file("MP3-BYTES")), "audio/mp3", "story.mp3"));

        // The length is read before writing, as an upload gives it to the request before sending
        // the body.
        long length = entity.getContentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);

        assertEquals(length, out.size());
        // Progress is expected to end at the total length.
        assertEquals(length, progress[0]);
        String body = new String(out.toByteArray(), UTF8);
        assertTrue(body.contains("name=\"voiceName\"") && body.contains("晚安故事"));
        assertTrue(body.contains("name=\"voice\"; filename=\"story.mp3\"") && body.contains("MP3-BYTES"));
    }

    @Test
    public void customBodyLengthIsWhatItWritesWithFieldsAndFile() throws Exception {
        final long[] transferred = new long[1];
        CustomMultipartEntity entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
            @Override
            public void transferred(long num) {
                transferred[0] = num;
            }
        });
        entity.addPart("userId", new StringBody("42", UTF8));
        // Same field-and-file shape as the test above, with the other entity, its known-size
        // stream body and its transferred callback.
        entity.addPart("pic", new InputStreamKnownSizeBody(new FileInputStream(file("JPEG-BYTES")), "image/pjpeg", "sss.jpg"));

        long length = entity.getContentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);

        assertEquals(length, out.size());
        assertEquals(length, transferred[0]);
        String body = new String(out.toByteArray(), UTF8);
        assertTrue(body.contains("name=\"userId\"") && body.contains("42"));
        assertTrue(body.contains("name=\"pic\"; filename=\"sss.jpg\"") && body.contains("JPEG-BYTES"));
    }
}
