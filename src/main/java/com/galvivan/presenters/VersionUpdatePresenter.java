/*
 * Checks for a newer app version and leads the user through download and install. checkUpdate
 * shows a waiting dialog for type 1, asks VersionDescModel for the latest version, reads the
 * installed versionCode and subscribes to EventBus. onVersionLoaded compares the two codes and
 * offers an update dialog. Confirming starts and binds UpdateVersionService, whose connection
 * starts the download; UpdateStatus events then move the progress dialog, report errors or hand
 * the file to installApk. release unbinds the service, drops the loader and unsubscribes.
 */
package com.galvivan.presenters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;

import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.DownloadProgressDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.dialog.UpdateInfoDialog;
import com.galvivan.model.UpdateStatus;
import com.galvivan.entity.VersionInfo;
import com.galvivan.library.log.Logger2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.publish.VersionDescModel;
import com.galvivan.models.publish.callback.VersionDescCallback;
import com.galvivan.service.UpdateVersionService;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Description :版本更新
 */
public class VersionUpdatePresenter implements VersionDescCallback {
    private VersionDescModel versionLoader;
    /**
     * Kept from onVersionLoaded so the service connection can read the download URL after binding.
     */
    private VersionInfo versionInfo;
    /**
     * 1 marks a check the user asked for; only then are the waiting dialog and the already-latest
     * toast shown.
     */
    private int updateType;
    /**
     * The installed versionCode; it stays 0 if the package lookup fails, and 0 blocks the update
     * offer.
     */
    private int versionCode;

    private UpdateVersionService updateService;
    private UpdateServiceConnection serviceConnection;

    private UpdateInfoDialog updateDialog;
    private DownloadProgressDialog downloadDialog;
    private LoadingDialog progressDialog;
    private Context context;

    public VersionUpdatePresenter(Context context) {
        this.context = context;
    }

    /**
     * @param updateType 1:主动检查
     */
    public void checkUpdate(int updateType) {
        this.updateType = updateType;
        if (updateType ==  1) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(context);
                progressDialog.setMessage("请稍后...");
            }
            progressDialog.show();
        }

        versionLoader = new VersionDescModel(context, this);
        versionLoader.requestVersion();

        readVersionCode();

        // The isRegistered check keeps repeated checks from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(VersionUpdatePresenter.this)) {
            EventBus.getDefault().register(VersionUpdatePresenter.this);
        }
    }

    private void readVersionCode() {
        //读取当前版本号
        try{
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    @Override
    public void onVersionLoaded(VersionInfo versionInfo) {
        if (progressDialog != null) progressDialog.cancel();

        if (versionInfo != null) {
            this.versionInfo = versionInfo;
            // An offer is shown only when the installed code is known (above 0) and lower than the
            // server's. For example, installed 12 with server 13 shows the dialog; 13 with 13 only
            // toasts, and only for type 1; a higher installed code does nothing.
            if (!(versionCode <= 0) && (versionCode < versionInfo.getVersionCode())) {
                // there is new version, show version description
                if (updateDialog == null) {
                    updateDialog = new UpdateInfoDialog(context);
                }

                updateDialog.setMessage(versionInfo.getDescription());
                updateDialog.setTitle("检查到新的版本:");
                // Confirm replaces the info dialog with the progress dialog at 0 and binds the
                // service; showDownloadDialog must run first because it creates downloadDialog.
                updateDialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        showDownloadDialog();
                        downloadDialog.setProgress(0);
                        downloadDialog.show();
                        bindUpdateService();
                    }
                });
                updateDialog.show();
            } else if (versionCode == versionInfo.getVersionCode() && updateType == 1) {
                ToastUtil.show(context, "已经是最新版本");
            }
        }
    }

    private void showDownloadDialog() {
        // The progress dialog and its two listeners are created once. Cancel asks a bound service
        // to stop the download, and close only releases this presenter.
        if (downloadDialog == null) {
            downloadDialog = new DownloadProgressDialog(context);
            downloadDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.log("桌面取消成功", new Object[0]);
                    downloadDialog.dismiss();
                    if (updateService != null) {
                        updateService.cancelDownloadAPK();
                    }
                }
            });

            downloadDialog.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.dismiss();
                    release(1);
                }
            });
        }
    }


    /**
     * EventBus calls this on the main thread because of the onEventMainThread name, so dialogs can
     * be touched here. Error and cancel release the binding; completion does not, and goes on to
     * install.
     */
    public void onEventMainThread(UpdateStatus evt) {
        if (evt != null) {
            switch (evt.getType()) {
                case 1://下载进度
                    if (downloadDialog != null) downloadDialog.setProgress(evt.getProgress());
                    break;
                case 2://下载出错
                    if (downloadDialog != null) downloadDialog.cancel();
                    if (evt.getMessage() != null && evt.getMessage().length() > 0)
                        ToastUtil.show(context, evt.getMessage());
                    release(0);
                    break;
                case 3://下载完成
                    if (downloadDialog != null) downloadDialog.cancel();
                    if (evt.getFilePath() != null) installApk(evt.getFilePath());
                    break;
                case 4://取消下载
                    if (downloadDialog != null) downloadDialog.cancel();
                    release(0);
                    break;
                default:
                    break;
            }
        }
    }

    private void installApk(String apk) {
        File apkFile = new File(apk);
        // A missing file is skipped without a message; an existing one must match this app's
        // package name and signing certificates before the installer opens.
        if (apkFile.exists()) {
            if (!matchesInstalledPackage(apkFile)) {
                ToastUtil.show(context, "安装包校验失败");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A file URI points the system package installer at the apk; NEW_TASK allows starting
            // the activity from a context that is not an activity.
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
            ((AppApplication) context.getApplicationContext()).onTerminate();
        }
    }

    private boolean matchesInstalledPackage(File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            // Reads the package name and signatures from the apk file itself. A null result means
            // the archive could not be parsed, and a different package name fails at once.
            if (archive == null || !context.getPackageName().equals(archive.packageName)) return false;
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) return false;
            // Signatures are compared as sets, so their order does not matter; both sides must
            // have at least one signature, or the check fails.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void bindUpdateService() {
        // Binds only when no service is held yet. The service is started first so that it keeps
        // running after unbind, then bound with flags 0, so binding does not create it.
        if (updateService == null) {
            startUpdateService();
            Intent bindIntent = new Intent();
            bindIntent.setAction("com.galvivan.updateversion");
            serviceConnection = new UpdateServiceConnection();
            // setPackage limits the action to this app, so the implicit intent resolves to its own
            // service.
            bindIntent.setPackage(context.getPackageName());
            context.bindService(bindIntent, serviceConnection, 0);
        }
    }

    private void startUpdateService() {
        Intent startIntent = new Intent();
        startIntent.setClass(context, UpdateVersionService.class);
        context.startService(startIntent);
    }

    class UpdateServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UpdateVersionService.UpdateVersionServiceBinder binder =
                    (UpdateVersionService.UpdateVersionServiceBinder) service;

            // The cast to the service's local binder works only for a service in the same process.
            // The download starts as soon as the connection arrives and uses versionInfo from the
            // last onVersionLoaded.
            updateService = binder.getService();
            updateService.startDownloadAPK(versionInfo.getDownloadUrl());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Each call drops the loader, unbinds if a connection exists, clears updateService so the next
     * confirm binds again, and unsubscribes from EventBus.
     */
    public void release(int step) {
        if (versionLoader != null) {
            versionLoader.release();
            versionLoader = null;
        }

        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        updateService = null;
        EventBus.getDefault().unregister(this);
    }
}
