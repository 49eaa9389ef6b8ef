/*
 * Downloads an update APK into the external storage download folder and reports its status through
 * one shared UpdateStatus object posted on EventBus. A bound client calls startDownloadAPK, which
 * resets the status, sets the static downloadState flag and starts an OkHttp file download. Its
 * callbacks post state 1 for progress, about once a second, 2 for an error and 3 for completion.
 * Cancelling, through cancelDownloadAPK or a start intent whose "action" extra is "cancel", posts
 * state 4. Errors and cancels stop the service, and onDestroy clears the status, paths and
 * notification so the next start begins fresh.
 */
package com.galvivan.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.galvivan.application.AppApplication;
import com.galvivan.library.log.Logger2;
import com.galvivan.model.UpdateStatus;
import com.galvivan.util.notification.UpdateNotification;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Request;

/**
 * apk后台下载apk服务类，使用应用内服务
 */
public class UpdateVersionService extends Service {
    private String apkUrl;
    private String apkFilePath;
    /**
     * Reset to null on each start; only the error paths set it again before posting state 2.
     */
    private String errorMsg = "下载失败";
    /**
     * The same instance is mutated and reposted for every update. It stays null until the first
     * start, so sendUpdateMessage posts nothing before then.
     */
    private UpdateStatus updateCase;
    private UpdateNotification downloadNewVersion;
    private int downloadProgress;
    /**
     * Set when progress reaches 100. onAfter posts the finished state only when it is true, so a
     * request that ends below 100% posts nothing at completion.
     */
    private boolean isEndDown;
    private UpdateVersionServiceBinder updateVersionBinder;
    private RequestCall downloadRequest;
    private downloadApkThread downloadThread;

    /**
     * Static so other classes can check whether a download is running. It is true from start until
     * an error, completion, cancel or destroy, and progress updates are applied only while it is
     * true.
     */
    public static boolean downloadState = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        updateVersionBinder = new UpdateVersionServiceBinder();
        return updateVersionBinder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent, such as on a service restart, skips both the cancel check and the super
        // call.
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if ("cancel".equals(action)) { //获取action
                cancelDownloadAPK();
            }
            super.onStart(intent, startId);
        }
    }

    /**
     * 开始下载办法
     *
     * @param apkUrl
     */
    public void startDownloadAPK(String apkUrl) {
        if (apkUrl != null) {
            // Clearing the state of any earlier run here lets the same bound service be started
            // again.
            errorMsg = null;
            downloadProgress = 0;
            isEndDown = false;
            this.apkUrl = apkUrl;
            // A reused status is reset to state -1 and progress 0 so listeners do not see the
            // previous run's result.
            if (updateCase == null) {
                updateCase = new UpdateStatus();
            } else {
                updateCase.setState(-1);
                updateCase.setProgress(0);
            }
            downloadState = true;
            downloadApk();
            // The notification is created after the download starts. Progress arriving before then
            // still updates the status and just skips the notification through the null check.
            if (downloadNewVersion == null) {
                downloadNewVersion = new UpdateNotification(this);
            }
        }

    }

    /**
     * 取消下载办法
     */
    public void cancelDownloadAPK() {
        Logger2.log("取消成功", new Object[0]);
        downloadState = false;
        sendUpdateMessage(4);
        if (downloadRequest != null) {
            // The state 4 post above has already asked the service to stop; cancelling the request
            // afterwards stops further callbacks from writing the file.
            downloadRequest.cancel(); //取消
        }
    }

    /**
     * 采用请求类下载apk
     */
    public void downloadApk() {
        // The request is built before the storage check, so the error path for missing storage can
        // still call cancel on it in sendUpdateMessage.
        downloadRequest = OkHttpUtils.get().url(apkUrl).build();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory() + "/download";// 指定的位置      
            File file = new File(path); // 如果目录不中存在，创建这个目录         
            if (!file.exists()) {
                // mkdir creates only the last folder, so this relies on the storage root already
                // existing.
                file.mkdir();
            }
            apkFilePath = path + "/NewVersion_GalviVan.apk";
            File f = new File(apkFilePath);
            if (f.exists()) {
                // Any earlier APK is removed so a failed run cannot leave an old file that looks
                // like the new one.
                f.delete();
            }
            // execute is asynchronous; FileCallBack writes the body into path under the given name
            // and reports through the methods below.
            downloadRequest.execute(new FileCallBack(path, "NewVersion_GalviVan.apk") {

                @Override
                public void onError(Call mCall, Exception arg1, int arg2) {
                    errorMsg = "下载失败，请重试！";
                    sendUpdateMessage(2);
                }

                @Override
                public void onResponse(File arg0, int arg1) {
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    endTime = System.currentTimeMillis();
                    // progress is a 0 to 1 fraction, so 0.456 becomes 45.
                    int p = (int) (progress * 100);
                    if (p == 100)
                        isEndDown = true;
                    // Progress is posted at most once per 1000 ms. The final 100% may fall inside
                    // that window and go unposted, and isEndDown makes onAfter post completion
                    // anyway.
                    if (endTime - strTime > 1000) {
                        downloadProgress = p;
                        sendUpdateMessage(1);
                        strTime = endTime;
                    }
                }

                @Override
                public void onBefore(Request mRequest, int id) {
                    super.onBefore(mRequest, id);
                    // Sets the starting time for the throttle before the first byte arrives.
                    strTime = System.currentTimeMillis();
                }

                @Override
                public void onAfter(int arg0) {
                    super.onAfter(arg0);
                    if (isEndDown) {
                        Logger2.log("下载结束", new Object[0]);
                        sendUpdateMessage(3);
                    }
                }

            });
        } else {
            errorMsg = "SD卡异常导致下载失败！";
            sendUpdateMessage(2);
        }
    }

    /**
     * Throttle timestamps shared with the download callbacks; they are fields because the
     * anonymous callback updates them across calls.
     */
    long strTime = 0;
    long endTime = 0;

    /**
     * Alternative download using HttpURLConnection that writes the same file. THREAD_FINISH starts
     * true, and finishThreak sets it false so the loop stops after the current chunk.
     */
    public class downloadApkThread extends Thread {
        private boolean THREAD_FINISH = true;

        public void finishThreak() {
            THREAD_FINISH = false;
        }

        @Override
        public void run() {
            super.run();
            long strTimeTemp = System.currentTimeMillis();
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String path = Environment.getExternalStorageDirectory() + "/download";// 指定的位置      
                    File file = new File(path); // 如果目录不中存在，创建这个目录         
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    // 取得路径的url
                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Reads time out after 5 seconds, which surfaces as an IOException and posts
                    // state 2.
                    conn.setReadTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
                    // HttpURLConnection returns -1 here when the server sends no length.
                    int contentLength = conn.getContentLength();
                    InputStream inStream = conn.getInputStream();
                    apkFilePath = path + "/NewVersion_GalviVan.apk";
                    File f = new File(apkFilePath);
                    if (f.exists()) {
                        f.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(f);
                    //创建写入文件内存  
                    byte[] buffer = new byte[1024];
                    // 每次读取到内存缓存区的数据，总数的数目  
                    int len = 0;
                    int totalLen = 0;
                    int tempPercent = 0;
                    // 开始读取  
                    while (true) {
                        len = inStream.read(buffer);
                        totalLen += len;
                        // 计算当前下载百分比  
                        tempPercent = (int) (((float) totalLen / contentLength) * 100);
                        // The time is measured from when the thread started, not from the last
                        // post.
                        if (System.currentTimeMillis() - strTimeTemp >= 700) {
                            downloadProgress = tempPercent;
                            sendUpdateMessage(1);
                        }
                        if (len > 0) {
                            // 读取到指定文件夹  
                            fos.write(buffer, 0, len);
                        } else {
                            // 结束后让他停止下载  
                            sendUpdateMessage(3);
                            break;
                        }
                        // The stop flag is checked only after a chunk has been written.
                        if (!THREAD_FINISH) {
                            break;
                        }
                    }
                    fos.close();
                    inStream.close();
                } else {
                    errorMsg = "SD卡异常导致下载失败！";
                    sendUpdateMessage(2);
                }
            } catch (MalformedURLException e) {
                errorMsg = "下载地址无效！";
                sendUpdateMessage(2);
            } catch (IOException e) {
                errorMsg = "下载失败，请重试！";
                sendUpdateMessage(2);
            }
        }
    }

    /**
     * 发送更新消息(进度更新，开始更新，更新异常,安装apk)
     *
     * @param msg
     */
    private void sendUpdateMessage(int msg) {
        if (updateCase != null) {
            switch (msg) {
                case 1:
                    // While downloadState is false, late progress callbacks leave the status
                    // unchanged, but the object below is still reposted.
                    if (downloadState) {
                        updateCase.setState(1);
                        updateCase.setProgress(downloadProgress);
                        if (downloadNewVersion != null) {
                            downloadNewVersion.showProgress(downloadProgress);
                        }
                    }
                    break;
                case 2:
                    downloadState = false;
                    updateCase.setState(2);
                    updateCase.setErrorMsg(errorMsg);
                    cancelNotification();
                    // The error path cancels the request and stops the service, so onDestroy then
                    // clears the status.
                    downloadRequest.cancel();
                    killService();
                    break;
                case 3:
                    downloadState = false;
                    updateCase.setState(3);
                    // Completion keeps the service running and hands the APK path to listeners
                    // through the status object.
                    updateCase.setApkPath(apkFilePath);
                    cancelNotification();
                    break;
                case 4:
                    downloadState = false;
                    updateCase.setState(4);
                    cancelNotification();
                    killService();
                    break;

                default:
                    break;
            }
        }
        if (updateCase != null) {
            // Posted for every code, including unknown ones, as long as a status exists.
            EventBus.getDefault().post(updateCase);
        }


    }

    /**
     * 取消通知
     */
    private void cancelNotification() {
        if (downloadNewVersion != null) {
            downloadNewVersion.cancel();
        }
    }

    /**
     * 安装apk
     */
    private void installAPK() {
        //安装应用
        File apkFile = new File(apkFilePath);
        Logger2.log("=========", new Object[]{"安装apk文件" + apkFile.exists()});
        // Returns silently when the file is missing, so nothing is installed and the process is
        // left running.
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        startActivity(intent);
        AppApplication mAppApplication = (AppApplication) getApplicationContext();
        // After the installer is launched, the application is terminated and its process killed.
        mAppApplication.onTerminate();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 关闭后台服务
     */
    private void killService() {
        Intent killAppIntent = new Intent();
        // An explicit intent to this class stops the service; onDestroy then resets the shared
        // state.
        killAppIntent.setClass(this, UpdateVersionService.class);
        stopService(killAppIntent);
    }

    public class UpdateVersionServiceBinder extends Binder implements IBinder {
        public UpdateVersionService getService() {
            return UpdateVersionService.this;
        }
    }

    @Override
    public void onDestroy() {
        Logger2.log("onDestroy   ser", new Object[]{});
        // Clears the static flag and all per-run fields so a new bind starts without stale status,
        // path or notification.
        downloadState = false;
        apkFilePath = null;
        apkUrl = null;
        cancelNotification();
        downloadNewVersion = null;
        updateCase = null;
        super.onDestroy();
    }
}
