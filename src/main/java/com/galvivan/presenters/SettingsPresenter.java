/*
 * Backs a settings screen: it shows the app version and cache size, clears the cache directory on
 * a background thread after the user confirms, and logs out through a LogoutModel. Results reach
 * the TextCallback view as setText, setHint, hide and clear calls. The clear and logout flows
 * share loadingDialog. It is shown when work starts and dismissed by the handler or by the logout
 * callbacks. release drops the model and context and removes queued handler messages, so calls
 * made after it run with a null context.
 */
package com.galvivan.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.dialog.MessageDialog;
import com.galvivan.library.util.FileSizeUtil;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.publish.LogoutModel;
import com.galvivan.models.publish.callback.LogoutCallback;
import com.galvivan.presenters.activity.TextCallback;
import com.galvivan.util.AppConfig;
import com.galvivan.util.FileCache;
import com.galvivan.util.HttpError;

import java.io.File;

/**
 * 设置类
 *
 */
public class SettingsPresenter extends BasePresenter implements LogoutCallback {
    private Context context;
    private LoadingDialog loadingDialog;
    private TextCallback view;
    private FileCache fileCache = null;

    private LogoutModel logoutModel;

    public SettingsPresenter(Context context, TextCallback view) {
        this.context = context;
        this.view = view;
        loadingDialog = new LoadingDialog(context, false);
    }

    public void loadVersionName() {
        // Stays empty if the package lookup throws, so the view then receives an empty string.
        String version = "";
        try {
            // The lookup uses the application context, not the context given to the constructor.
            version = AppApplication.appContext.getPackageManager().getPackageInfo(AppApplication.appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        view.setText(version);
    }

    public void loadCacheSize() {
        // This value is shown if formatting throws. A missing cache directory leaves size at 0,
        // and that 0 is still formatted.
        String fileSize = "0KB";

        long size = 0;
        File cacheDir = new File(AppConfig.cachePath);
        // Kept in the field so the clear thread can reuse it instead of creating another.
        fileCache = new FileCache();
        try {
            if (cacheDir.exists()) {
                size = fileCache.getSize(cacheDir);
            }
            fileSize = FileSizeUtil.formatSize(size, false);
        } catch (Exception e) {
        }


        view.setHint(fileSize);
    }

    public void clearCache() {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle("提示");
        dialog.setMessage("该操作会删除缓存在一说本地的图片文件!");
        dialog.setCancelText("放弃");
        dialog.setConfirmText("删除");
        dialog.setOnConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (loadingDialog != null) {
                    loadingDialog.setMessage("正在清除中");
                    loadingDialog.show();
                }

                // Deletion runs off the UI thread. When it ends, message 0 goes to the handler,
                // which dismisses the loading dialog and calls view.hide().
                new Thread() {
                    public void run() {
                        if (fileCache == null) {
                            fileCache = new FileCache();
                        }
                        try {
                            // false is passed as clearDir's second argument. Exceptions are
                            // swallowed, so the completion message is still sent.
                            fileCache.clearDir(AppConfig.cachePath, false);
                        } catch (Exception e) {
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                        super.run();
                    }
                }.start();
            }
        });
        dialog.show();
    }

    public void logout() {
        // Without a network the user only gets a toast, and no dialog or request is started.
        if (!NetworkUtil2.isNetworkAvailable(context)) {
            ToastUtil.show(context, "网络连接失败!");
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.setMessage("正在退出");
            loadingDialog.show();
        }
        // Created on the first logout and reused on later ones until release clears it.
        if (logoutModel == null) {
            logoutModel = new LogoutModel(context, this);
        }
        logoutModel.logout2();

    }

    @Override
    public void onSuccess() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Only success clears the view. onFailure below just dismisses the dialog and ignores the
        // status, error and body.
        view.clear();
    }

    @Override
    public void onFailure(int statusCode, HttpError HttpError, String responseBody) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Built as a field initializer, so it exists before the constructor body runs. Only what 0 is
     * acted on, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int c = msg.what;
            switch (c) {
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    view.hide();
                    break;

                default:
                    break;
            }
        }
    };

    public void release() {
        if (logoutModel != null) {
            logoutModel = null;
        }
        if (handler != null) {
            // Passing null removes every callback and message queued on this handler so far.
            handler.removeCallbacksAndMessages(null);
        }
        context = null;
    }

}
