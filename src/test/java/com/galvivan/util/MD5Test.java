package com.galvivan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MD5 of text (passwords, request signs) and of a file's bytes (upload keys), as 32 lowercase hex
 * digits.
 */
public class MD5Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textDigestIsTheHexOfItsUtf8Bytes() {
        // The digest of "abc" has a byte below 0x10, which must keep its leading zero.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.getMD5("中文"));
        // A sign hashes its pieces joined with '&'.
        assertEquals("ed04c91cf6f6ab5a01a31c0295c5da34", MD5.getMD5Str(new String[]{"a=1", "b=2"}));
    }

    @Test
    public void fileDigestCoversAllItsBytesAndIsNullWhenUnreadable() throws Exception {
        // 9000 bytes: more than one read of the 8192-byte buffer.
        File file = folder.newFile("voice.mp3");
        OutputStream out = new FileOutputStream(file);
        for (int i = 0; i < 3000; i++) {
            out.write("abc".getBytes("UTF-8"));
        }
        out.close();
        assertEquals("f361a8b5d3cdb3477d7eece65b0fb280", MD5Util.getFileMD5(file));
        assertNull(MD5Util.getFileMD5(new File(folder.getRoot(), "missing.mp3")));
    }
}
