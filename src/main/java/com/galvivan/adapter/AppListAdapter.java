/*
 * Lists recommended apps and drives each row's button from installedList. The text that
 * refreshView puts on the button is read back in onClick to choose between launching the app and
 * downloading it. Each download runs on its own DownloadApk thread, which streams the APK to a
 * file. The thread reaches the UI only through the shared handler: it posts progress text, sends
 * message 200 once the file is written, and always posts a final reset. A holder's downloading
 * flag is set on the UI thread and cleared only by that reset, so each holder runs at most one
 * download at a time.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AppInfo;
import com.galvivan.holder.BaseHolder;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 应用推荐列表. A row's button opens an installed app, or downloads the APK into getDownloadPath();
 * when a download ends the handler gets message 200 with the package name, and installs it.
 */
public class AppListAdapter extends DefaultAdapter<AppInfo> {

    private Context mContext;
    private Handler handler;
    /**
     * The apps installed on the phone, compared by package name and version.
     */
    private List<AppInfo> installedList;

    public AppListAdapter(List<AppInfo> datas, Context context, Handler handler, List<AppInfo> installedList) {
        super(datas, context);
        this.mContext = context;
        this.handler = handler;
        this.installedList = installedList;
    }

    @Override
    protected BaseHolder<AppInfo> getHolder(int position) {
        return new AppHolder();
    }

    /**
     * The folder the APKs are saved in; the file of an app is its package name plus ".apk".
     */
    public String getDownloadPath() {
        return Environment.getExternalStorageDirectory() + "/downloadApp";
    }

    class AppHolder extends BaseHolder<AppInfo> implements View.OnClickListener {

        private ImageView iv_app_pic;
        private ImageView iv_app_desc;
        private TextView tv_app_name;
        private TextView tv_app_size;
        private TextView tv_app_desc;
        private Button bt_telecom;
        private RelativeLayout rl_flag;
        private boolean expanded;
        /**
         * Belongs to the holder, not to the app. A recycled holder therefore stays busy until its
         * running download posts the reset.
         */
        private boolean downloading;

        @Override
        protected View initView() {
            View view = LayoutInflater.from(mContext).inflate(R.layout.itemview_mine_app, null);
            iv_app_pic = view.findViewById(R.id.iv_app_pic);
            iv_app_desc = view.findViewById(R.id.iv_app_desc);
            tv_app_name = view.findViewById(R.id.tv_app_name);
            tv_app_size = view.findViewById(R.id.tv_app_size);
            tv_app_desc = view.findViewById(R.id.tv_app_desc);
            bt_telecom = view.findViewById(R.id.bt_telecom);
            rl_flag = view.findViewById(R.id.rl_flag);
            // The listeners are set once per inflated view. onClick reads the holder's current
            // data, so it follows rebinding.
            bt_telecom.setOnClickListener(this);
            rl_flag.setOnClickListener(this);
            return view;
        }

        @Override
        protected void refreshView(AppInfo data) {
            tv_app_name.setText(data.getName());
            tv_app_size.setText(data.getSize() + "");
            tv_app_desc.setText(data.getBriefDesc());
            // A recycled row starts collapsed to one line.
            expanded = false;
            tv_app_desc.setMaxLines(1);
            iv_app_desc.setImageResource(R.drawable.icon_desc_down);

            // The default text is set before the search, so a recycled row from an installed app
            // does not keep "打开" or "更新".
            bt_telecom.setText("下载");
            // The search stops at the first match. A row whose package name is null never matches
            // and stays "下载".
            for (AppInfo app : installedList) {
                if (data.getPackageName() != null && data.getPackageName().equals(app.getPackageName())) {
                    // Installed: a different version can be updated, the same one opened.
                    if (app.getVersionName() != null && data.getVersion() != null
                            && !data.getVersion().equals(app.getVersionName())) {
                        bt_telecom.setText("更新");
                    } else {
                        // The same version, or a missing version on either side, shows "打开". For
                        // example, "2.0" against an installed "1.9" gives "更新".
                        bt_telecom.setText("打开");
                    }
                    break;
                }
            }
            // The default icon is set first so a recycled row does not show the previous app's
            // logo.
            iv_app_pic.setImageResource(R.drawable.icon_public_voice_album);
            if (data.getLogoUrl() != null && data.getLogoUrl().length() > 0) {
                ImageLoader.getInstance().displayImage(data.getLogoUrl(), iv_app_pic);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_flag:
                    expanded = !expanded;
                    tv_app_desc.setMaxLines(expanded ? Integer.MAX_VALUE : 1);
                    iv_app_desc.setImageResource(expanded ? R.drawable.icon_desc_up : R.drawable.icon_desc_down);
                    break;
                case R.id.bt_telecom:
                    // The action follows the button text. "更新" and "下载" both download, and a
                    // percentage shown mid-download leads to the downloading check.
                    if ("打开".equals(bt_telecom.getText().toString())) {
                        startApp(data.getPackageName());
                    } else if (!downloading) {
                        // A second tap while the APK is loading is ignored.
                        downloading = true;
                        // The row's button is passed to the thread; the same button is reused by
                        // recycled rows, so the thread checks the URL before changing its text.
                        new DownloadApk(data.getPackageName(), data.getDownloadUrl(), bt_telecom).start();
                    }
                    break;
            }
        }

        /**
         * Writes the APK to getDownloadPath()/name.apk, shows the percentage on the button and
         * sends message 200 with the name when done.
         */
        class DownloadApk extends Thread {

            private String name;
            private String urlDown;
            private Button button;

            DownloadApk(String name, String urlDown, Button button) {
                this.name = name;
                this.urlDown = urlDown;
                this.button = button;
            }

            @Override
            public void run() {
                try {
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Returning here still runs the outer finally, which clears downloading
                        // and resets the text.
                        return;
                    }
                    File saveDir = new File(getDownloadPath());
                    if (!saveDir.exists()) {
                        // mkdir creates only the last folder of the path.
                        saveDir.mkdir();
                    }
                    File apkFile = new File(saveDir, name + ".apk");
                    // The name is resolved against saveDir before anything is fetched. A name such
                    // as "../x" resolves outside the folder and is rejected with IOException, so
                    // no request is made and no message 200 is sent. The appended separator also
                    // rejects a sibling folder such as "downloadAppX".
                    if (!apkFile.getCanonicalPath().startsWith(saveDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid file name: " + name);
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(urlDown).openConnection();
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                    conn.setReadTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    // getContentLength returns -1 when the server sends no length; progress is
                    // then skipped below and the file is still written.
                    int length = conn.getContentLength();
                    is = conn.getInputStream();
                    fos = new FileOutputStream(apkFile);
                    byte[] buf = new byte[1024];
                    int count = 0;
                    int numread;
                    while ((numread = is.read(buf)) > 0) {
                        fos.write(buf, 0, numread);
                        count += numread;
                        if (length <= 0) {
                            continue;
                        }
                        // Casting to float avoids integer division; for example, 256000 of 1024000
                        // bytes gives 25.
                        final int progress = (int) ((float) count / length * 100);
                        // The text change runs on the handler's thread, since the button must not
                        // be touched from this download thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The button may be showing another app by now.
                                if (urlDown.equals(data.getDownloadUrl())) {
                                    button.setText(progress + "%");
                                }
                            }
                        });
                    }
                    // Closing here lets a failed close reach the IOException catch and skip
                    // message 200. Nulling the reference keeps the finally from closing it twice.
                    fos.close();
                    fos = null;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                        conn.disconnect();
                    }
                    // Reached only after the whole stream was written and closed. The package name
                    // goes in obj.
                    Message message = handler.obtainMessage();
                    message.what = 200;
                    message.obj = name;
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // This runs on every exit from the outer try, including success. The button
                    // goes back to "下载" even after a finished download.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloading = false;
                            // The button may be showing another app by now.
                            if (TextUtils.equals(urlDown, data.getDownloadUrl())) {
                                button.setText("下载");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 打开本地应用
     */
    private void startApp(String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and the toast covers both cases.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            mContext.startActivity(intent);
        } else {
            ToastUtil.show(mContext, "没有安装");
        }
    }
}
