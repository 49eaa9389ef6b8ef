/*
 * Uploads one image file as a multipart POST through OkHttp and reports either the returned file
 * URL or an error text to UploadCallback. A key from FileUtil.getFileKey is sent as the value of
 * the "file" field, names the file part, and is looked up in the response's data object to find
 * the URL. Callbacks run on OkHttp's worker threads, not the main thread. A failure whose message
 * starts with "expected" is retried by calling uploadImage again after one second on the
 * ExecutorHolder executor.
 */
package com.galvivan.util;

import com.galvivan.protocol.ServerAddress;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {
    private UploadCallback callback;
    private Context context;
    private String filePath;
    /**
     * Base client; each upload derives one with 150-second timeouts through newBuilder, which
     * shares this client's connection pool and dispatcher.
     */
    private OkHttpClient client;
    private File file;
    private String uploadKey;

    public ImageUploader(Context context, UploadCallback callback, String filePath) {
        this.context = context;
        this.filePath = filePath;
        this.callback = callback;
        file = new File(filePath);
        client = new OkHttpClient();
    }

    public void uploadImage() {
        // Recomputed on every call, retries included, and kept in a field because onResponse reads
        // it later.
        uploadKey = FileUtil.getFileKey(file);
        Log.d("ImagePostUtils", filePath);
        Log.d("ImagePostUtils", "file.length():" + file.length());
        Log.d("ImagePostUtils", uploadKey);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // Only the part's file name, a millisecond timestamp plus .jpg; the response is keyed by
        // uploadKey, not by this name.
        String fileName = System.currentTimeMillis() + ".jpg";
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", uploadKey)
                .addFormDataPart(uploadKey, fileName, body)
                .build();
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(ServerAddress.httpBase("http://api.server.example:8082/api3.0/app/api_web/upload/file"))
                .post(requestBody)
                .build();
        OkHttpClient newClient = client.newBuilder()
                .readTimeout(150000, TimeUnit.MILLISECONDS)
                .connectTimeout(150000, TimeUnit.MILLISECONDS)
                .writeTimeout(150000, TimeUnit.MILLISECONDS)
                .build();

        newClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("ImagePostUtils", e.toString());
                Log.d("ImagePostUtils", String.valueOf(e.getMessage()));
                // Each retry is a fresh uploadImage call, so retrying repeats as long as the
                // message keeps starting with "expected", and the callback hears nothing until
                // some other outcome.
                if (e.getMessage() != null && e.getMessage().startsWith("expected")) {
                    Log.d("ImagePostUtils", "图片为空");
                    ExecutorHolder.getInstance().getTaskExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            //等待一段时间后重试
                            SystemClock.sleep(1000);
                            uploadImage();
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onUploadFailure(e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                try {
                    JSONObject rs = new JSONObject(responseString);
                    // The code is read as a string, so a numeric 200 also matches "200"; any other
                    // code is passed to onUploadFailure as the error text.
                    String code = rs.getString("code");
                    Log.d("ImagePostUtils", code);
                    if (code.equals("200")) {
                        JSONObject dataJsonObject = rs.getJSONObject("data");
                        // A data object without the upload key throws JSONException, which the
                        // catch below reports as a failure.
                        String fileUrl = dataJsonObject.getString(uploadKey);
                        if (callback != null) {
                            callback.onUploadSuccess(fileUrl);
                        }
                    } else {
                        callback.onUploadFailure(code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onUploadFailure(e.getMessage());
                    }
                }

            }
        });
    }

    public interface UploadCallback {
        void onUploadSuccess(String url);

        void onUploadFailure(String error);
    }
}
