// Stand-in for okhttputils' RequestCall: runs a GET through okhttp3 and reports to the callback on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private static final OkHttpClient client = new OkHttpClient();

    private final String url;
    private Call call;

    public RequestCall(String url) {
        this.url = url;
    }

    public void execute(final FileCallBack callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).build();
        call = client.newCall(request);
        callback.onBefore(request, 0);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(c, e, 0);
                        callback.onAfter(0);
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    final File file = callback.parseNetworkResponse(response, 0);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(file, 0);
                            callback.onAfter(0);
                        }
                    });
                } catch (final IOException e) {
                    onFailure(c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
