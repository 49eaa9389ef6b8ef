/*
 * Sends form posts and multipart uploads of text fields, audio files and images to the server API,
 * judging each reply by its JSON "code" field (200 means success) or by the exception thrown.
 * uploadFiles and postWithImages run on new threads with the shared Apache DefaultHttpClient and
 * stream parts through ProgressMultipartEntity, while postForm enqueues an OkHttp call. Every
 * progress step and outcome becomes a Message to the handler, so callbacks run on the Looper of
 * the thread that built the client. uploadFiles then does local cleanup: it deletes images,
 * removes sent audio, or saves audio as drafts in LocalVoiceStore.
 */
package com.galvivan.util;

import com.galvivan.protocol.ServerAddress;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvivan.application.AppApplication;
import com.galvivan.db.LocalVoiceStore;
import com.galvivan.entity.Applicant;
import com.galvivan.library.log.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestClient {

  /**
   * Mutable carrier sent as Message.obj. One instance is made per request, and that same object
   * goes out with every progress message and with the final result, so the handler reads whatever
   * the fields hold when it runs.
   */
  class RequestResult {
    boolean success;
    String path;
    String response;
    HttpError error;
    int progress;
  }

  /**
   * Called on the handler's thread; path is the relative path given to the request method, and
   * error is set only for failures.
   */
  public interface RequestCallback2 {
    void requestSucceedResult(String path, String result);

    void uploadProgress(String path, int progress);

    void requestFailureMessage(String path, HttpError error);
  }

  public interface RequestCallback extends RequestCallback2 {
  }

  /**
   * These codes separate final results from progress in handleMessage; being final ints with
   * constant values is what lets them serve as case labels.
   */
  private final int resultWhat = 222222;
  private final int progressWhat = 333333;

  private RequestCallback2 callback;
  /**
   * Shared by uploadFiles and postWithImages across their worker threads; postForm uses OkHttp and
   * never touches it.
   */
  private DefaultHttpClient httpClient;

  /**
   * Built with no Looper argument, so it binds to the Looper of the thread constructing this
   * object, which must have one. With a null callback every message is dropped.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (callback != null) {
        switch (msg.what) {
          case resultWhat:
            RequestResult result = (RequestResult) msg.obj;
            if (result.success) {
              callback.requestSucceedResult(result.path, result.response);
            } else {
              // Only failures are hidden; successes and progress still reach the callback.
              if (!silentFailure) {
                callback.requestFailureMessage(result.path, result.error);
              }
            }
            break;
          case progressWhat:
            RequestResult result2 = (RequestResult) msg.obj;
            Logger2.log("上传进度：" + result2.progress);
            callback.uploadProgress(result2.path, result2.progress);
            break;
        }
      }
    }
  };

  public ApiRequestClient(RequestCallback2 callback) {
    this.callback = callback;
    httpClient = createHttpClient();
  }

  /**
   * HTTP/1.1 with UTF-8 content, Expect: 100-continue so the server can refuse before the body is
   * sent, and TCP_NODELAY. Timeouts are 2000 ms to connect, 3000 ms of read inactivity and 1000 ms
   * to get a pooled connection, with at most 6 connections. A pool wait timeout raises
   * ConnectionPoolTimeoutException, a ConnectTimeoutException subclass, which the uploads map to
   * SERVICE_CONNECT_FAILURE. The thread-safe manager lets several upload threads use the client at
   * once.
   */
  private DefaultHttpClient createHttpClient() {
    BasicHttpParams params = new BasicHttpParams();
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, "UTF-8");
    HttpProtocolParams.setUseExpectContinue(params, true);
    HttpConnectionParams.setTcpNoDelay(params, true);
    HttpConnectionParams.setConnectionTimeout(params, 2000);
    HttpConnectionParams.setSoTimeout(params, 3000);
    ConnManagerParams.setTimeout(params, 1000);
    ConnManagerParams.setMaxTotalConnections(params, 6);
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http",
        PlainSocketFactory.getSocketFactory(), 80));
    schemeRegistry.register(new Scheme("https",
        SSLSocketFactory.getSocketFactory(), 443));
    ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
        schemeRegistry);
    DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);
    return httpClient;
  }

  /**
   * Sends otherParams as UTF-8 text parts, each audios entry (part name to file path) as an
   * audio/mp3 part and each images entry as an image part. Afterwards, on the same thread and in
   * this order: images are deleted whatever the outcome; audio records and files are removed only
   * on success with deleteSource set and saveLocalOnFailure clear; audio is saved as drafts only
   * on failure with saveLocalOnFailure set. The result message goes out last.
   */
  public void uploadFiles(final String path, final String fileName, final int categoryId, final Map<String, String> audios, final Map<String, String> otherParams, final Map<String, String> images, final boolean deleteSource, final boolean saveLocalOnFailure) {
    new Thread() {
      @Override
      public void run() {
        final RequestResult result = new RequestResult();
        result.path = path;
        // Offline, no request is made and the result is NETWORK_CONNECT_FAILURE, though image
        // deletion below still runs.
        if (AppConfig.isNetworkAvailable()) {
          if (httpClient == null) {
            httpClient = createHttpClient();
          }
          BasicHttpContext httpContext = new BasicHttpContext();
          // Zero retries, so one failed attempt ends the upload. The handler is set on the shared
          // client on each call, so a different setting here would also affect concurrent requests
          // from postWithImages.
          httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
          // path is appended directly to the base returned by ServerAddress.httpBase, with no
          // separator inserted.
          HttpPost httpPost = new HttpPost(ServerAddress.httpBase("http://api.server.example:8082/api3.0/") + path);
          httpPost.addHeader("charset", "UTF-8");
          // A one-element array lets the listener, built before any part exists, read the total
          // that is only set once all parts are added.
          final long[] totalLength = new long[1];
          // Every opened file is kept here so the finally block closes all of them, even when a
          // later file fails to open.
          final List<FileInputStream> streams = new ArrayList<FileInputStream>();
          ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
            @Override
            public void onProgress(long bytesWritten) {
              // 已写入字节占总长度的百分比
              result.progress = (int) ((float) bytesWritten / totalLength[0] * 100);
              if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = progressWhat;
                msg.obj = result;
                handler.sendMessage(msg);
              }
            }
          });

          try {
            // Text fields go first, then audio, then images; a null map throws here and the
            // generic catch turns it into OTHER_ERROR.
            for (String key : otherParams.keySet()) {
              entity.addPart(key, new StringBody(otherParams.get(key), Charset.forName("UTF-8")));
            }
            for (String key : audios.keySet()) {
              FileInputStream in = new FileInputStream(audios.get(key));
              streams.add(in);
              // Every audio part gets the same file name, fileName plus .mp3, whatever its key; a
              // missing file throws FileNotFoundException, mapped to OTHER_ERROR.
              entity.addPart(key, new StreamLengthEntity(in, "audio/mp3", fileName + ".mp3"));
            }
            for (String key : images.keySet()) {
              FileInputStream in = new FileInputStream(images.get(key));
              streams.add(in);
              entity.addPart(key, new StreamLengthEntity(in, "image/pjpeg", "sss.jpg"));
            }

            // The total sums the parts' declared lengths, which StreamLengthEntity takes from each
            // stream's available byte count; it must be set before execute starts writing, since
            // progress divides by it.
            totalLength[0] = entity.getContentLength();
            httpPost.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpPost, httpContext);
            // UTF-8 is only the fallback when the response declares no charset; an entity with no
            // content stream yields null, handled below.
            String responseString = EntityUtils.toString(httpResponse
                .getEntity(), "UTF-8");
            Log.e("硬件群讨论", "上传结果:" + responseString);
            if (responseString != null) {
              try {
                JSONObject rs = new JSONObject(responseString);
                // getInt fails on a missing or non-numeric code and also accepts a numeric string
                // such as "200"; a parse failure becomes OTHER_ERROR.
                int code = rs.getInt("code");
                Logger2.log("上传返回码" + code);
                if (code == 200) {
                  result.success = true;
                  result.response = responseString;
                } else {
                  result.success = false;
                  result.error = HttpError.OTHER_ERROR;
                }
              } catch (Exception e) {
                result.success = false;
                result.error = HttpError.OTHER_ERROR;
                e.printStackTrace();
              }
            } else {
              result.success = false;
              result.error = HttpError.OTHER_ERROR;
            }
          } catch (ConnectTimeoutException e) {
            result.success = false;
            result.error = HttpError.SERVICE_CONNECT_FAILURE;
          } catch (SocketTimeoutException e) {
            result.success = false;
            result.error = HttpError.RESPONSE_TIMEOUT;
          } catch (SocketException e) {
            result.success = false;
            result.error = HttpError.NETWORK_CONNECT_FAILURE;
          } catch (Exception e) {
            result.success = false;
            result.error = HttpError.OTHER_ERROR;
          } finally {
            closeStreams(streams);
          }
        } else {
          result.success = false;
          result.error = HttpError.NETWORK_CONNECT_FAILURE;
        }
        // Images are deleted on every path, including offline and failed uploads.
        if (images != null) {
          for (String key : images.keySet()) {
            deleteFile(images.get(key));
          }
        }
        // 上传成功后删除原声音
        if (result.success && deleteSource && !saveLocalOnFailure) {
          Logger2.log("删除原声音");
          // Each audio path is removed from the store under the current user, then the file itself
          // is deleted if still present.
          LocalVoiceStore store = new LocalVoiceStore(AppApplication.appContext);
          for (String key : audios.keySet()) {
            if (store.exists(AppApplication.userInfo.getUserId(), audios.get(key))) {
              store.delete(AppApplication.userInfo.getUserId(), audios.get(key));
            }
            if (store.exists(AppApplication.userInfo.getUserId(), audios.get(key))) {
              store.delete(AppApplication.userInfo.getUserId(), audios.get(key));
            }
            File file = new File(audios.get(key));
            if (file.exists()) {
              file.delete();
            }
          }
        }
        // 上传失败，保存本地草稿
        if (!result.success && saveLocalOnFailure) {
          // Only audio files still on disk are saved; each becomes an Applicant with status 0,
          // fileName as name, categoryId in its duration field, the size cut to int and the
          // creation time in seconds.
          for (String key : audios.keySet()) {
            File file = new File(audios.get(key));
            if (file.exists()) {
              LocalVoiceStore store = new LocalVoiceStore(AppApplication.appContext);
              Applicant applicant = new Applicant();
              applicant.setName(fileName);
              applicant.setDuration(categoryId);
              applicant.setFilePath(audios.get(key));
              applicant.setFileSize((int) (file.length()));
              applicant.setStatus(0);
              applicant.setUserId(AppApplication.userInfo.getUserId());
              applicant.setCreateTime(System.currentTimeMillis() / 1000);
              store.save(applicant);
            }
          }
        }
        if (handler != null) {
          Message msg = handler.obtainMessage();
          msg.what = resultWhat;
          msg.obj = result;
          handler.sendMessage(msg);
        }
      }
    }.start();
  }

  public void upload(String path, String fileName, int categoryId, Map<String, String> audios, Map<String, String> otherParams, HashMap<String, String> images, boolean deleteSource, boolean saveLocalOnFailure) {
    uploadFiles(path, fileName, categoryId, audios, otherParams, images, deleteSource, saveLocalOnFailure);
  }

  public void upload(String path, Map<String, String> params, Map<String, String> images) {
    postWithImages(path, params, images);
  }

  /**
   * Same flow as uploadFiles but with only text and image parts and no audio handling. Local
   * images are deleted only when the server answers code 200, so after any failure they remain.
   */
  public void postWithImages(final String path, final Map<String, String> params, final Map<String, String> images) {
    new Thread() {
      @Override
      public void run() {
        final RequestResult result = new RequestResult();
        result.path = path;
        if (AppConfig.isNetworkAvailable()) {
          if (httpClient == null) {
            httpClient = createHttpClient();
          }
          BasicHttpContext httpContext = new BasicHttpContext();
          httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
          HttpPost httpPost = new HttpPost(ServerAddress.httpBase("http://api.server.example:8082/api3.0/") + path);
          httpPost.addHeader("charset", "UTF-8");
          final long[] totalLength = new long[1];
          final List<FileInputStream> streams = new ArrayList<FileInputStream>();
          ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
            @Override
            public void onProgress(long bytesWritten) {
              result.progress = (int) ((float) bytesWritten / totalLength[0] * 100);
              if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = progressWhat;
                msg.obj = result;
                handler.sendMessage(msg);
              }
            }
          });
          try {
            for (String key : params.keySet()) {
              entity.addPart(key, new StringBody(params.get(key), Charset.forName("UTF-8")));
            }
            for (String key : images.keySet()) {
              FileInputStream in = new FileInputStream(images.get(key));
              streams.add(in);
              entity.addPart(key, new StreamLengthEntity(in, "image/pjpeg", "sss.jpg"));
            }
            totalLength[0] = entity.getContentLength();
            httpPost.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpPost, httpContext);
            String responseString = EntityUtils.toString(httpResponse
                .getEntity(), "UTF-8");
            if (responseString != null) {
              try {
                JSONObject rs = new JSONObject(responseString);
                int code = rs.getInt("code");
                if (code == 200) {
                  result.success = true;
                  result.response = responseString;
                  // 上传成功后删除本地图片
                  if (images != null) {
                    for (String key : images.keySet()) {
                      deleteFile(images.get(key));
                    }
                  }
                } else {
                  result.success = false;
                  result.error = HttpError.OTHER_ERROR;
                }
              } catch (Exception e) {
                result.success = false;
                result.error = HttpError.OTHER_ERROR;
                e.printStackTrace();
              }
            } else {
              result.success = false;
              result.error = HttpError.OTHER_ERROR;
            }
          } catch (ConnectTimeoutException e) {
            result.success = false;
            result.error = HttpError.SERVICE_CONNECT_FAILURE;
          } catch (SocketTimeoutException e) {
            result.success = false;
            result.error = HttpError.RESPONSE_TIMEOUT;
          } catch (SocketException e) {
            result.success = false;
            result.error = HttpError.NETWORK_CONNECT_FAILURE;
          } catch (Exception e) {
            result.success = false;
            result.error = HttpError.OTHER_ERROR;
          } finally {
            closeStreams(streams);
          }
        } else {
          result.success = false;
          result.error = HttpError.NETWORK_CONNECT_FAILURE;
        }
        if (handler != null) {
          Message msg = handler.obtainMessage();
          msg.what = resultWhat;
          msg.obj = result;
          handler.sendMessage(msg);
        }
      }
    }.start();
  }

  // 为 true 时不回调失败信息
  private boolean silentFailure;

  /**
   * Checks the network on the calling thread, then enqueues an OkHttp call whose callbacks run on
   * OkHttp's dispatcher threads and forward the result to the handler. The fixed fields api_user,
   * from and user_id go in before the caller's params; FormBody.Builder appends, so a caller key
   * with one of those names is sent twice. Any IOException, timeouts included, counts as
   * NETWORK_CONNECT_FAILURE, and only the JSON code is checked, not the HTTP status.
   */
  public void postForm(final String path, final Map<String, String> params) {
    boolean canDo = AppConfig.isNetworkAvailable();
    final RequestResult result = new RequestResult();
    result.path = path;
    if (!canDo) {
      result.success = false;
      result.error = HttpError.NETWORK_CONNECT_FAILURE;
      // Even offline the failure goes through the handler, so the callback never runs inside this
      // call.
      if (handler != null) {
        Message msg = handler.obtainMessage();
        msg.what = resultWhat;
        msg.obj = result;
        handler.sendMessage(msg);
      }
    } else {
      // A new client per call brings its own connection pool and dispatcher, so nothing is shared
      // between postForm calls.
      OkHttpClient client = new OkHttpClient();
      FormBody.Builder formBuilder = new FormBody.Builder();
      formBuilder.add("api_user", "YOUR_API_USER");
      formBuilder.add("from", "android");
      formBuilder.add("user_id", AppApplication.userInfo.getUserId() + "");
      for (String key : params.keySet()) {
        formBuilder.add(key, params.get(key));
      }
      FormBody body = formBuilder.build();

      Request request = new Request.Builder()
          .url(ServerAddress.httpBase("http://api.server.example:8082/api3.0/") + path)
          .header("Content-Type", "application/x-www-form-urlencoded")
          .header("charset", "UTF-8")
          .post(body)
          .build();


      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          result.success = false;
          result.error = HttpError.NETWORK_CONNECT_FAILURE;
          if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = resultWhat;
            msg.obj = result;
            handler.sendMessage(msg);
          }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          // string() reads the whole body and closes it; a body that is not JSON becomes
          // OTHER_ERROR below.
          String responseString = response.body().string();
          try {
            JSONObject rs = new JSONObject(responseString);
            int code = rs.getInt("code");
            if (code == 200) {
              result.success = true;
              result.response = responseString;
            } else {
              result.success = false;
              result.error = HttpError.OTHER_ERROR;
            }
          } catch (JSONException e) {
            result.success = false;
            result.error = HttpError.OTHER_ERROR;
            e.printStackTrace();
          }
          if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = resultWhat;
            msg.obj = result;
            handler.sendMessage(msg);
          }
        }
      });
    }
  }

  /**
   * Close failures are only printed, so one failing stream does not stop the rest from closing.
   */
  private void closeStreams(List<FileInputStream> streams) {
    for (FileInputStream in : streams) {
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A null path is ignored, and whether deletion succeeded is not checked.
   */
  private void deleteFile(String filePath) {
    if (filePath != null) {
      File file = new File(filePath);
      if (file != null && file.exists())
        file.delete();
    }
  }
}
