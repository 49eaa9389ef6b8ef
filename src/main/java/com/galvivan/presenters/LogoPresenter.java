package com.galvivan.presenters;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.common.LogoModel;
import com.galvivan.models.common.interfaces.LogoInterface;
import com.galvivan.presenters.interfaces.LogoActivityInterface;
import com.galvivan.util.BasicUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares local storage for the splash screen and forwards the model's splash results to the
 * activity.
 */
public class LogoPresenter implements LogoInterface {

    private Context context;
    private LogoActivityInterface logoActivityInterface;
    private LogoModel logoModel;

    public LogoPresenter(LogoActivityInterface logoActivityInterface, Context context) {
        this.context = context;
        this.logoActivityInterface = logoActivityInterface;
        logoModel = new LogoModel(this,context);
    }


    public void getModelLogoData() {
        logoModel.getLogoActivityData();
    }

    /**
     * Each cache directory is created if missing. The bundled logo and device images are copied
     * out of assets only when absent, so existing files are never overwritten. Without mounted
     * external storage, a toast is shown and the activity's fail() is called instead.
     */
    public void createSDCardDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String sdCardDir = BasicUtil.imageCacheDir;
            File file = new File(sdCardDir);

            if (!file.exists()) {
                file.mkdirs();
            }

            sdCardDir = BasicUtil.audioCacheDir;
            file = new File(sdCardDir);

            if (!file.exists()) {
                file.mkdirs();
            }

            sdCardDir = BasicUtil.downCacheDir;
            file = new File(sdCardDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            sdCardDir = BasicUtil.filesCacheDir;
            file = new File(sdCardDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            sdCardDir = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/com.clickku/logo.png";
            file = new File(sdCardDir);
            if (!file.exists()) {
                copyAsset("logo.png", file);
            }

            sdCardDir = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/com.clickku/device.png";
            file = new File(sdCardDir);
            if (!file.exists()) {
                copyAsset("device.png", file);
            }

        } else {
            ToastUtil.show(context, "SD卡读取异常！");
            logoActivityInterface.fail();
        }
    }

    /**
     * Copies an asset to file. A copy that fails is printed and its partial file deleted.
     */
    private void copyAsset(String name, File file) {
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(name);
            try {
                OutputStream os = new FileOutputStream(file);
                try {
                    CopyStream(is, os);
                } finally {
                    os.close();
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
     * Copies in 1024-byte chunks until read returns -1. The caller closes both streams.
     */
    public void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            while (true) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    //联网逻辑 回调
    @Override
    public void getLogoData(long splashType,String show_pic,String jumpUrl) {
        logoActivityInterface.getLogoData(splashType,show_pic,jumpUrl);
    }

    /**
     * Every failure code reaches the activity as the same fail().
     */
    @Override
    public void requestFailure(int code){
        logoActivityInterface.fail();
    }

}
