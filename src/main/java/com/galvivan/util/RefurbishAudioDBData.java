/*
 * Asks Android's media scanner to pick up one file and posts an empty message with what code 222
 * to the given Handler when the scan is done. startRefurbishDB chooses the route by API level.
 * Before KitKat it broadcasts ACTION_MEDIA_MOUNTED for the file and, if asked, listens for the
 * scanner-finished broadcast. From KitKat on it calls MediaScannerConnection.scanFile and reports
 * from the callback. The receiver unregisters itself after the first finished broadcast when a
 * handler exists, and ReleaseReceiverAndBinder lets the owner unregister it earlier.
 */
package com.galvivan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

/**
 * @Des:音频媒体库更新
 */

public class RefurbishAudioDBData {
    private Context context;
    private Handler handler;
    private ScanReceiver scanReceiver;

    public RefurbishAudioDBData(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 刷新数据信息
     *
     * @param filePath 要刷新的文件路径
     */
    public void startRefurbishDB(String filePath, boolean isRegisterBrocast) {
        // A null path does nothing, and no message is ever sent.
        if (filePath != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                RefurbishDB_19Before(filePath, isRegisterBrocast);
            } else {
                RefurbishDB_19Later(filePath);
            }
        }
    }

    /**
     * Android 4.4之前刷新数据信息
     *
     * @param filePath 要刷新的文件路径
     */
    private void RefurbishDB_19Before(String filePath, boolean isRegisterBrocast) {
        if (scanReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // The scanner broadcasts carry a file: URI as their data, so without this scheme the
            // filter would not match them.
            intentFilter.addDataScheme("file");
            // With false, no receiver is registered and no completion message comes on this route,
            // though the scan is still triggered below.
            if (isRegisterBrocast) {
                scanReceiver = new ScanReceiver();
                context.registerReceiver(scanReceiver, intentFilter);
            }
        }
        // Sent whether or not a receiver was registered; a receiver left from an earlier call also
        // handles this scan's finished broadcast.
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_MOUNTED,
                Uri.parse("file://" + filePath)));
    }

    private class ScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 开始扫描更新
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {

            }
            // 扫描更新完成
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                // With a null handler the receiver is not unregistered here, and it stays
                // registered until ReleaseReceiverAndBinder is called.
                if (handler != null) {
                    handler.sendEmptyMessage(222);
                    ReleaseReceiverAndBinder();
                }
            }
        }

    }

    /**
     * 释放扫描广播接收器
     */
    public void ReleaseReceiverAndBinder() {
        try {
            if (scanReceiver != null) {
                // Unregistering a receiver the system no longer holds throws, which the empty
                // catch absorbs; clearing the field lets the next pre-KitKat call register a new
                // receiver.
                context.unregisterReceiver(scanReceiver);
                scanReceiver = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Android 4.4之后刷新数据信息（扫描指定文件）
     *
     * @param filePath 要刷新的文件路径
     */
    private void RefurbishDB_19Later(String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Runs once per scanned path. uri is null if the scan failed, yet the
                        // message is still sent, so the handler cannot tell success from failure.
                        if (handler != null) {
                            handler.sendEmptyMessage(222);
                        }
                    }
                });
    }
}
