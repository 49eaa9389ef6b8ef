/*
 * Recognises speech in a recorded PCM file on a background thread. It fetches an access token,
 * POSTs the file bytes with that token to a recognition endpoint, and takes the first entry of the
 * reply's result array as the text. The text goes to the activity's handler as message 119 with
 * the text in obj; failures end silently.
 */
package com.melrorio.galvivan.activities;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the recording's PCM file to the speech recogniser and hands the recognised text to the
 * screen (recordingCode); nothing is sent when recognition fails.
 */
class PcmUploadThread extends Thread {

    private final AudioPublishActivity activity;
    private final File pcmFile;

    PcmUploadThread(AudioPublishActivity activity, File pcmFile) {
        this.activity = activity;
        this.pcmFile = pcmFile;
    }

    @Override
    public void run() {
        String result = null;
        HttpURLConnection tokenConn = null;
        HttpURLConnection conn = null;
        try {
            URL tokenUrl = new URL(
                    "https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET");
            tokenConn = (HttpURLConnection) tokenUrl.openConnection();
            // An activity method reads the token reply into a string; the reply must carry
            // access_token or the whole run fails.
            String token = new JSONObject(AudioPublishActivity.access$5700(activity, tokenConn)).getString("access_token");

            URL connectUrl = new URL("http://vop.baidu.com/server_api?cuid=00000000000&token=" + token);
            conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setRequestMethod("POST");
            // The header declares raw PCM at 16000 Hz, so the file must have been recorded at that
            // rate.
            conn.setRequestProperty("Content-Type", "audio/pcm; rate=16000");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The output stream is closed in a finally so that it is released even when writing
            // the file fails.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            try {
                dos.write(AudioPublishActivity.access$5800(activity, pcmFile));
                dos.flush();
            } finally {
                dos.close();
            }

            JSONObject json = new JSONObject(AudioPublishActivity.access$5700(activity, conn));
            // Only the first hypothesis is used; a missing or empty result array throws and is
            // treated as failure.
            result = json.getJSONArray("result").getString(0);
        } catch (Exception e) {
            result = null;
        } finally {
            // Both connections are disconnected whether or not recognition succeeded; either may
            // still be null if an earlier step threw.
            if (tokenConn != null) {
                tokenConn.disconnect();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // No message is sent on failure or when the activity has no handler.
        if (result != null && activity.handler != null) {
            activity.handler.obtainMessage(119, result).sendToTarget();
        }
    }
}
