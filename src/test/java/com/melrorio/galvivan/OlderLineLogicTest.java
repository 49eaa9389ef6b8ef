/*
 * Exercises two pieces of support code against the harness server: NetworkHelper's request with a
 * file, whose JSON reply must hold code 200 and a URL that serves back the exact uploaded bytes,
 * and SearchHistoryStore, whose keyword list must drop repeats and put the latest first.
 */
package com.melrorio.galvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galvivan.AppHarness;
import com.melrorio.galvivan.db.SearchHistoryStore;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the older screens rest on besides their API: the upload form of their HTTP client and the
 * search history they keep on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderLineLogicTest {

    @Test
    public void uploadSendsTheFileAsItsPartAndTheReplyNamesWhereItIsServed() throws Exception {
        AppHarness.startServer();
        Context context = RuntimeEnvironment.getApplication();
        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "4");

        String body = new NetworkHelper(context).request("upload/image", params, picture.getPath(), "image");

        JSONObject reply = new JSONObject(body);
        assertEquals(200, reply.getInt("code"));
        // Fetches the URL found at data.image in the reply and compares what it serves, byte for
        // byte, with the temp file's contents.
        try (InputStream served = new URL(reply.getJSONObject("data").getString("image")).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), served.readAllBytes());
        }
    }

    @Test
    public void searchHistoryKeepsEachKeywordOnceNewestFirst() throws Exception {
        SearchHistoryStore store = new SearchHistoryStore(RuntimeEnvironment.getApplication());
        for (String keyword : new String[] { "rain", "sea", "rain" }) {
            store.saveKeyword(keyword);
            // The pause gives each save a later moment. Saving rain, sea, rain must yield [rain,
            // sea], because the repeat brings rain to the front instead of adding a second entry.
            Thread.sleep(5);
        }
        assertEquals(Arrays.asList("rain", "sea"), store.getKeywords());
    }
}
