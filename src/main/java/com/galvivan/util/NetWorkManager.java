/*
 * Sends form POST requests to the app's server with Apache HttpClient and returns the response
 * body as a string. It returns null when there is no network, when the call looks like a repeat,
 * or when the request fails. One DefaultHttpClient with a pooled, thread-safe connection manager
 * is built in the constructor and reused for every request. submitHttpRequest sends multipart
 * bodies through sendHttpPost, optionally with a compressed image that is deleted afterwards,
 * while httpUpload sends a URL-encoded form with shorter timeouts. Both paths share lastClickTime
 * and urlPath to drop a repeat of the same URL within 500 ms.
 */
package com.galvivan.util;

import com.galvivan.protocol.ServerAddress;
import android.content.Context;

import com.galvivan.library.utils.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * @Des:网络交互管理类
 */

public class NetWorkManager {
    private Context context;

    private DefaultHttpClient client;
    /**
     * These fields hold the time, URL and (for multipart requests only) the sign value of the last
     * request that was let through; both isFastDoubleClick overloads read and update them.
     */
    private long lastClickTime;
    private String urlPath;
    private String md5;

    public NetWorkManager(Context context) {
        this.context = context;
        // The client is reused across calls so its connection pool persists; the null checks in
        // the send methods rebuild it only if it is ever cleared.
        client = getHttpClient();
    }

    /**
     * @Des:HTTP-POST 实现网络操作
     * 可附带压缩后的图片
     */
    public String submitHttpRequest(String url, Map<String, Object> map) {
        // A null path and zero limits mean no image part is added.
        String returns = sendHttpPost(url, map, null, null, 0, 0);
        return returns;
    }

    public String submitHttpRequest(String url, Map<String, Object> map, String filePath, String picFileName, int maxSize, int pixel) {
        String returns = sendHttpPost(url, map, filePath, picFileName, maxSize, pixel);
        return returns;
    }

    /**
     * 上传录音时的数据上传操作
     */
    public String httpUpload(String url, Map<String, Object> map) {
        if (client == null) {
            client = getHttpClient();
        }
        if (!NetworkUtil.checkNetworkState(context)) {
            return null;
        }
        // Only the URL is compared, not the parameters, so a second upload to the same URL within
        // 500 ms is dropped even if its data differs.
        boolean isFastClick = isFastDoubleClick(url);
        if (isFastClick) {
            return null;
        }
        String returnStr = null;
        // Zero retries, and no retry even for a request that was already sent, so a failed upload
        // returns null instead of being repeated.
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        HttpPost mPost = new HttpPost(ServerAddress.httpBase("http://www.voiceapp.example:8082/jinjidian3.0/") + url);
        // 发送支持
        mPost.addHeader("charset", "UTF-8");

        // 设置网络连接的超时时间  不能让http请求无限的阻塞下去
        HttpParams requestParams = new BasicHttpParams();
        // These 5000 ms request-level timeouts take precedence over the client's 10000 ms connect
        // and 20000 ms socket defaults, for this request only.
        HttpConnectionParams.setConnectionTimeout(requestParams, 5000);
        HttpConnectionParams.setSoTimeout(requestParams, 5000);
        mPost.setParams(requestParams);

        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

        //参数集
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, Object> param : map.entrySet()) {
                // String.valueOf turns a null value into the text "null" instead of skipping the
                // key, whereas the multipart path sends an empty string.
                BasicNameValuePair valuePair = new BasicNameValuePair(param.getKey(), String.valueOf(param.getValue()));
                nameValuePairs.add(valuePair);
            }
        }

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            mPost.setEntity(entity);

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpResponse response = null;

        try {
            response = client.execute(mPost);
            int stateCode = response.getStatusLine().getStatusCode();
            // Only status 200 yields a body; any other status returns null, and abort releases the
            // connection without reading the entity.
            if (stateCode == 200) {
                returnStr = EntityUtils.toString(response.getEntity(), "UTF-8");
            } else {
                mPost.abort();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnStr;
    }

    /**
     * 实例化
     *
     * @return 默认客户端
     */
    private DefaultHttpClient getHttpClient() {
        HttpParams mDefaultHttpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(mDefaultHttpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(mDefaultHttpParams, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(mDefaultHttpParams, true);
        HttpConnectionParams.setTcpNoDelay(mDefaultHttpParams, true);
        //设置连接管理器的超时
        ConnManagerParams.setTimeout(mDefaultHttpParams, 30000);
        //设置连接超时
        HttpConnectionParams.setConnectionTimeout(mDefaultHttpParams, 10000);
        //设置socket超时
        HttpConnectionParams.setSoTimeout(mDefaultHttpParams, 20000);

        SchemeRegistry schReg = new SchemeRegistry();

        schReg.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));

        schReg.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        // Create HttpClient using our ConnectionManager
        ConnManagerParams.setMaxTotalConnections(mDefaultHttpParams, 6);
        // Caps the pool at 6 connections across all threads; a request that cannot get a
        // connection within the 30000 ms manager timeout fails.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(
                mDefaultHttpParams, schReg);
        DefaultHttpClient httpClient = new DefaultHttpClient(manager,
                mDefaultHttpParams);

        return httpClient;
    }

    /**
     * 开始执行请求
     *
     * @return json数据
     */
    private synchronized String sendHttpPost(String url, Map<String, Object> map, String filePath, String picFileName, int maxSize, int pixel) {

        // The method is synchronized, so multipart requests through one manager run one at a time
        // and the repeat check sees consistent fields; httpUpload is not synchronized.
        if (client == null) {
            client = getHttpClient();
        }
        if (!NetworkUtil.checkNetworkState(context)) {

            return null;
        }
        // map must be non-null, because it is read here first. A map without a "sign" entry makes
        // isFastDoubleClick return true, so nothing is sent and the method returns null.
        boolean isFastClick = isFastDoubleClick(url, (String) map.get("sign"));
        if (isFastClick) {
            return null;
        }
        String returnStr = null;
        //创建http上下文
        HttpContext context = new BasicHttpContext();
        // The local context declared just above hides the Context field for the rest of this
        // method; the network check earlier still used the field.
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        HttpPost mPost = new HttpPost(ServerAddress.httpBase("http://api.voiceapp.example/") + url);
        // 发送支持
        mPost.addHeader("charset", "UTF-8");

        //图片压缩路径，用于删除
        String picPath = null;
        InputStreamKnownSizeBody inputStreamKnownSizeBody;
        // 参数集 设置值以及编码格式
        MultipartEntity mEntity = new MultipartEntity();
        try {

            for (String s : map.keySet()) {
                if (map.get(s) == null) {
                    // A null value still becomes a part, with empty text, so the server receives
                    // every key in map.
                    mEntity.addPart(s, new StringBody("", Charset.forName("UTF-8")));
                } else {
                    mEntity.addPart(s, new StringBody(map.get(s).toString(), Charset.forName("UTF-8")));
                }
            }

            if (filePath != null && filePath.length() > 0) {
                File upfile = new File(filePath);
                // A missing file is skipped without any error, and the request goes out without
                // the image.
                if (upfile.exists()) {
                    CompressPictureUtil util = new CompressPictureUtil();
                    //传入最大的允许大小和边长像素上限
                    picPath = util.compressImage(filePath, maxSize, pixel);
                    if (picPath != null) {
                        // The compressed copy is streamed, not the original file, and the part's
                        // length comes from available() on that stream.
                        inputStreamKnownSizeBody = new InputStreamKnownSizeBody(new FileInputStream(picPath), "image/pjpeg", "fengjie.jpg");
                        mEntity.addPart(picFileName, inputStreamKnownSizeBody);
                    }
                }
            }

            mPost.setEntity(mEntity);

            HttpResponse mResponse = client.execute(mPost, context);

            // The body is read whatever the status code, so error responses are returned as text,
            // unlike in httpUpload.
            returnStr = EntityUtils.toString(mResponse.getEntity(), "UTF-8");
            // The compressed copy is deleted on both success and failure; picPath stays null when
            // no image was compressed, which makes the deletion a no-op.
            deletePicFile(picPath);
        } catch (Exception e) {
            e.printStackTrace();
            deletePicFile(picPath);
        }

        return returnStr;
    }

    /**
     * 连续点击限制
     *
     * @return true连续点击(不让执行), false不是连续点击(可以执行)
     */
    private boolean isFastDoubleClick(String url, String md5) {
        if (null != url && null != md5) {
            long time = System.currentTimeMillis();
            long timeD = time - lastClickTime;
            // Example: a request at t=1000 passes and records 1000. The same URL and sign at
            // t=1300 gives a difference of 300 and is dropped without updating the record, so at
            // t=1600 the difference is 600 and it passes. A difference of 0, as for two calls in
            // the same millisecond, is let through.
            if (0 < timeD && timeD < 500 && url.equals(urlPath) && md5.equals(this.md5)) {
                return true;
            }
            this.md5 = md5;
            lastClickTime = time;
            urlPath = url;
            return false;
        } else {
            // A null url or sign counts as a repeat, so the request is refused.
            return true;
        }
    }

    /**
     * Applies the same timing rule without a sign. It leaves md5 untouched, so a later multipart
     * call compares its sign against an older one.
     */
    private boolean isFastDoubleClick(String url) {
        if (null != url) {
            long time = System.currentTimeMillis();
            long timeD = time - lastClickTime;
            if (0 < timeD && timeD < 500 && url.equals(urlPath)) {
                return true;
            }
            lastClickTime = time;
            urlPath = url;
            return false;
        } else {
            return true;
        }
    }

    /**
     * 删除压缩图片缓存
     *
     * @param picPath 压缩图片所在路径
     */
    private void deletePicFile(String picPath) {
        if (picPath != null) {
            File file = new File(picPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }


}
