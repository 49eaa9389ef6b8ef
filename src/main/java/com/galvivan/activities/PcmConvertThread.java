/*
 * Runs off the UI thread. It fetches an OAuth access token, then POSTs the whole PCM file to the
 * speech recognition endpoint with that token, and reads the first recognised string from the JSON
 * reply. Reading the file bytes and the response bodies is left to the activity's readFileBytes
 * and readResponseBody. Any exception at any step is printed and swallowed, so nothing is reported
 * back to the page.
 */
package com.galvivan.activities;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the PCM captured while recording to the speech service and keeps the recognised text in
 * resultText, appended to pcmResult (handed to the publish page). A failure leaves both as they
 * were.
 */
class PcmConvertThread extends Thread {
    private static final String TOKEN_URL = "https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
    private static final String SPEECH_URL = "https://vop.baidu.com/server_api?cuid=YOUR_CUID&token=";
    private final RecordAudioActivity activity;
    private final File pcmFile;

    PcmConvertThread(RecordAudioActivity activity, File pcmFile) {
        this.activity = activity;
        this.pcmFile = pcmFile;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection tokenConnection = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
            // A new token is requested on every run before the upload. A reply without
            // "access_token" throws a JSONException, which the outer catch swallows.
            String token = new JSONObject(activity.readResponseBody(tokenConnection)).getString("access_token");
            HttpURLConnection connection = (HttpURLConnection) new URL(SPEECH_URL + token).openConnection();
            connection.setRequestMethod("POST");
            // Declares raw 16 kHz PCM, so the recorded file has to use that sample rate for the
            // text to come out right.
            connection.setRequestProperty("Content-Type", "audio/pcm; rate=16000");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                out.write(activity.readFileBytes(pcmFile));
                out.flush();
            } catch (IOException e) {
                // A failed write drops the connection before rethrowing, so the outer catch ends
                // the run without reading any reply.
                connection.disconnect();
                throw e;
            }
            // Only the first entry of "result" is used. A reply without that array throws here,
            // before any field is touched.
            String text = new JSONObject(activity.readResponseBody(connection)).getJSONArray("result").getString(0);
            activity.resultText = text;
            // Appends across runs: a null pcmResult becomes "ab", and a later "cd" makes it
            // "abcd". Both fields are written from this worker thread.
            activity.pcmResult = activity.pcmResult == null ? text : activity.pcmResult + text;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
