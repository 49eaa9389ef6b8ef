package com.galvivan.util;

import com.galvivan.protocol.ServerAddress;
import a.ab;
import a.e;
import a.f;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {
    private UploadCallback callback;
    private Context context;
    private String filePath;
    private a.w client;
    private File file;
    private String uploadKey;

    public ImageUploader(Context context, UploadCallback callback, String filePath) {
        this.context = context;
        this.filePath = filePath;
        this.callback = callback;
        file = new File(filePath);
        client = new a.w();
    }

    public void uploadImage() {
        uploadKey = FileUtil.getFileKey(file);
        Log.d("ImagePostUtils", filePath);
        Log.d("ImagePostUtils", "file.length():" + file.length());
        Log.d("ImagePostUtils", uploadKey);
        a.aa body = a.aa.a(a.u.a("application/octet-stream"), file);
        String fileName = System.currentTimeMillis() + ".jpg";
        a.v requestBody = new a.v.a_2()
                .a(a.v.e)
                .a("file", uploadKey)
                .a(uploadKey, fileName, body)
                .a();
        a.z.a_2 builder = new a.z.a_2();
        a.z request = builder.a(ServerAddress.httpBase("http://api.server.example:8082/api3.0/app/api_web/upload/file"))
                .a(requestBody)
                .b();
        a.w newClient = client.x()
                .b(150000, TimeUnit.MILLISECONDS)
                .a(150000, TimeUnit.MILLISECONDS)
                .c(150000, TimeUnit.MILLISECONDS)
                .a();

        newClient.a(request).a(new f() {
            @Override
            public void a(e call, IOException e) {
                Log.d("ImagePostUtils", e.toString());
                Log.d("ImagePostUtils", String.valueOf(e.getMessage()));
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
            public void a(e call, ab response) throws IOException {
                String responseString = response.f().f();
                try {
                    JSONObject rs = new JSONObject(responseString);
                    String code = rs.getString("code");
                    Log.d("ImagePostUtils", code);
                    if (code.equals("200")) {
                        JSONObject dataJsonObject = rs.getJSONObject("data");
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
