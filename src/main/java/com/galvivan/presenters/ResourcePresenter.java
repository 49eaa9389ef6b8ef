/*
 * Backs the splash screen. SplashModel loads the splash and reports download progress or failure
 * back here, and these are passed on to the ProgressCallback view. prepareStorageFiles creates the
 * app's folders on external storage and copies two bundled image assets there, using copyAsset and
 * copyStream. Without mounted storage it shows a toast and ends the view's wait through onDone.
 */
package com.galvivan.presenters;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.publish.SplashModel;
import com.galvivan.models.publish.callback.SplashCallback;
import com.galvivan.presenters.activity.ProgressCallback;
import com.galvivan.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Description :资源Presenter
 */
public class ResourcePresenter implements SplashCallback {
    private SplashModel model;

    private ProgressCallback view;
    private Context context;

    public ResourcePresenter(ProgressCallback view, Context context) {
        this.context = context;
        this.view = view;
        this.model = new SplashModel(this, context);
    }


    public void loadSplash() {
        model.loadSplash();
    }

    /**
     * 上报次数
     */
    public void reportSplashClick(long adId) {
        model.reportSplashClick(adId);
    }

    public void prepareStorageFiles() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String extraFileRoot = AppConfig.rootPath;

            File fileDir = new File(extraFileRoot);
            // Each folder is created only if it does not exist yet, and mkdirs also creates any
            // missing parent folders.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File book = new File(AppConfig.bookPath);
            if (!book.exists()) {
                book.mkdirs();
            }
            File program = new File(AppConfig.programPath);
            if (!program.exists()) {
                program.mkdirs();
            }
            File cacheDir = new File(AppConfig.cachePath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            File logoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/com.clickku/logo.png");
            // An asset is copied only when its target file is missing, so an existing file is
            // never overwritten; a failed copy deletes its partial file, and the next call tries
            // again.
            if (!logoFile.exists()) {
                copyAsset("logo.png", logoFile);
            }

            File deviceFile = new File(Environment.getExternalStorageDirectory().getPath() + "/com.clickku/device.png");
            if (!deviceFile.exists()) {
                copyAsset("device.png", deviceFile);
            }

        } else {
            ToastUtil.show(context, "SD卡读取异常！");
            view.onDone();
        }
    }

    /**
     * Copies an asset to file. A copy that fails is printed and its partial file deleted.
     */
    private void copyAsset(String name, File file) {
        // The streams close in nested finally blocks, output first and then input, so both are
        // closed even when the copy throws; the catch then deletes the file.
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(name);
            try {
                OutputStream fos = new FileOutputStream(file);
                try {
                    copyStream(is, fos);
                } finally {
                    fos.close();
                }
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Read and write errors end the copy
     * and are rethrown unchecked. Neither stream is closed here; the caller closes them.
     */
    public void copyStream(InputStream is, OutputStream fos) {
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            // read can return fewer than 1024 bytes, so only len bytes are written each round; for
            // example, a 2500-byte asset is written as 1024, 1024 and then 452 bytes.
            while ((len = is.read(buffer, 0, 1024)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDownloadProgress(long total, String fileName, String url, long cur, long contentLength, long isDone) {
        view.onProgress(total, fileName, url, cur, contentLength, isDone);
    }

    @Override
    public void onDownloadFailed(int errCode) {
        // A failed download ends the screen's wait through onDone, the same way as missing storage
        // does.
        view.onDone();
    }
}
