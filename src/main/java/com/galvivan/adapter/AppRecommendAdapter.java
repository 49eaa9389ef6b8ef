/*
 * Backs a list of recommended apps. Each row shows a name, size, icon and a description that folds
 * between one line and its full height, plus a button labelled 下载, 更新 or 打开 by comparing the row's
 * package and version with mServiceList. Tapping 打开 launches the app by its launch intent.
 * Otherwise a background thread downloads the APK into downloadApp on external storage and posts
 * progress through the shared handler. When the stream ends, it sends a message with what 200 and
 * the package name as obj.
 */
package com.galvivan.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.AppRecommend;
import com.galvivan.holder.BaseHolder;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 应用推荐
 */
public class AppRecommendAdapter extends DefaultAdapter<AppRecommend> {

    /**
     * Receives the download-finished message and runs every posted UI update; posted runnables
     * change views, so it has to run on the main thread.
     */
    private Handler handler;
    /**
     * Entries to match rows against by package name; a match turns the row's button into 打开 or 更新
     * instead of 下载.
     */
    private List<AppRecommend> mServiceList;
    private Context mContext;

    /**
     * datas goes to DefaultAdapter as the rows to show; the other three arguments are kept for the
     * holders.
     */
    public AppRecommendAdapter(List<AppRecommend> datas, Context context, Handler handler, List<AppRecommend> mServiceList) {
        super(datas);
        this.mContext = context;
        this.handler = handler;
        this.mServiceList = mServiceList;
    }

    @Override
    protected BaseHolder<AppRecommend> getHolder(int position) {

        // A new holder is made for every request; no view type depends on position.
        return new AppRecommendHolder();
    }

    /**
     * Acts as click listener for both the download button and the description area rl_flag.
     */
    class AppRecommendHolder extends BaseHolder<AppRecommend> implements View.OnClickListener {

        private View view;

        private ImageView iv_app_pic;
        private TextView tv_app_name;
        private Button bt_telecom;
        private TextView tv_app_desc, tv_app_size;
        private ImageView iv_app_desc;
        private RelativeLayout rl_flag;
        /**
         * Written on the download thread with the full path of the saved APK.
         */
        private String apkFilePath;
        /**
         * True while the description is folded to one line; refreshView resets it and each tap on
         * rl_flag flips it.
         */
        private boolean flag = true;

        @Override
        protected View initView() {
            // Inflated without a parent, so the root element's layout_ attributes are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.itemview_mine_app, null);
            iv_app_desc = view.findViewById(R.id.iv_app_desc);//openView
            tv_app_desc = view.findViewById(R.id.tv_app_desc);
            tv_app_name = view.findViewById(R.id.tv_app_name);
            tv_app_size = view.findViewById(R.id.tv_app_size);
            iv_app_pic = view.findViewById(R.id.iv_app_pic);
            bt_telecom = view.findViewById(R.id.bt_telecom);
            rl_flag = view.findViewById(R.id.rl_flag);
            return view;
        }

        @Override
        protected void refreshView(AppRecommend data) {
            //给控件绑定数据
            tv_app_desc.setText(data.getApp_brief_desc());

            // Every bind starts folded, so the height is forced to one line and flag is set to
            // match.
            ViewGroup.LayoutParams layoutParams = tv_app_desc.getLayoutParams();
            // 默认情况下把高度设置为1行的高度
            layoutParams.height = getShortMeasureHeight(tv_app_desc);
            tv_app_desc.setLayoutParams(layoutParams);
            flag = true;

            tv_app_name.setText(data.getApp_name());
            tv_app_size.setText(data.getApp_size());

            // Listeners are set on each bind; the label and tag set next decide what a click does.
            bt_telecom.setOnClickListener(this);
            rl_flag.setOnClickListener(this);
            //初始化
            bt_telecom.setText("下载");
            // The tag holds the download URL, which the download thread compares by reference
            // before touching this button.
            bt_telecom.setTag(data.getDownload_url());
            // Only the first entry with the same package counts. Its null version gives 打开, a
            // different version gives 更新 and an equal one gives 打开. For example, row version 2.0
            // against entry 1.9 gives 更新, and no match leaves 下载.
            for (AppRecommend app : mServiceList) {//判断是否已经安装
                if (data.getApp_package_name().equals(app.getApp_package_name())) {
                    if (app.getApp_version() == null) {
                        bt_telecom.setText("打开");
                    } else {
                        if (!(data.getApp_version().equals(app.getApp_version()))) {
                            bt_telecom.setText("更新");
                        } else {
                            bt_telecom.setText("打开");
                        }
                    }
                    break;
                }
            }
            //显示图片
            iv_app_pic.setBackgroundResource(R.drawable.icon_public_voice_album);//给定个默认的图片
            // A default image is set first, so rows with a null or empty logo still show
            // something.
            if (data.getApp_logo() != null && data.getApp_logo().length() > 0) {
                iv_app_pic.setTag(data.getApp_logo());
                ImageLoader.getInstance().displayImage(data.getApp_logo(), iv_app_pic);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_flag:
                    int start;
                    int end;
                    // flag is flipped before the animation, so it already holds the target state;
                    // from folded, the height runs from the short measure, say 40 px, up to the
                    // long one, say 120 px.
                    if (flag) {

                        flag = false;
                        start = getShortMeasureHeight(tv_app_desc);
                        end = getLongMeasureHeight(tv_app_desc);

                    } else {
                        flag = true;
                        start = getLongMeasureHeight(tv_app_desc);
                        end = getShortMeasureHeight(tv_app_desc);
                    }
                    // 属性动画对整型变量进行操作, 所以可以用于动画高度的加载
                    final ValueAnimator animator = ValueAnimator.ofInt(start, end);
                    // The same params object is changed each frame and set again, so the view lays
                    // itself out at the new height.
                    final ViewGroup.LayoutParams layoutParams = tv_app_desc.getLayoutParams();
                    // 动画过程监听
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int height = (int) animation.getAnimatedValue();
                            layoutParams.height = height;
                            tv_app_desc.setLayoutParams(layoutParams);
                        }
                    });

                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // flag already holds the new state here, so the arrow icon matches the
                            // direction just finished.
                            if (flag) {
                                iv_app_desc.setImageResource(R.drawable.icon_desc_up);
                            } else {
                                iv_app_desc.setImageResource(R.drawable.icon_desc_down);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // Each fold or unfold takes 300 ms.
                    animator.setDuration(300);
                    animator.start();

                    break;
                case R.id.bt_telecom:
                    // The choice rests on the label text: 下载 and 更新 both lead to a download.
                    if (bt_telecom.getText().toString().equals("打开")) {
                        startAPP(data.getApp_package_name());
                    } else {
                        // A nonzero progress means a download is already running for this item;
                        // the thread sets it back to 0 when it ends or fails.
                        if (data.getApp_progress() == 0) {//防止在下载中时重复下载
                            downAppRecommend(data.getApp_package_name(), data.getDownload_url(), bt_telecom);
                        }
                    }
                    break;
            }
        }

        public void downAppRecommend(String name, String url, Button bt_telecom) {
            // Each call starts its own thread; the guard in onClick is all that stops two threads
            // for the same row.
            new downloadApk(name, url, bt_telecom).start();
        }

        /**
         * Downloads one APK off the main thread. The final reset and the failure path use app, the
         * item bound when the thread was built. The per-chunk progress runnable reads the holder's
         * data as it is when it runs.
         */
        public class downloadApk extends Thread {

            private String name;
            private String urlDown;
            private Button view;
            private AppRecommend app;

            public downloadApk(String name, String urlDown, Button bt_telecom) {
                this.name = name;
                this.urlDown = urlDown;
                this.view = bt_telecom;
                this.app = data;
            }

            @Override
            public void run() {
                super.run();
                InputStream is = null;
                FileOutputStream fos = null;
                HttpURLConnection conn = null;
                try {
                    // With no mounted external storage, run returns without a download, a message
                    // or a toast.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        final String fileSavePath = getCommonUrl(); // 取得存放下载文件的目录
                        File saveDir = new File(fileSavePath);
                        File targetFile = new File(saveDir, name + ".apk");
                        // A name that resolves outside the save directory, such as one holding
                        // "../", is rejected here and handled as a failed download.
                        if (!targetFile.getCanonicalPath().startsWith(saveDir.getCanonicalPath() + File.separator)) {
                            throw new IOException("Invalid file name: " + name);
                        }
                        URL url = new URL(urlDown);
                        conn = (HttpURLConnection) url
                                .openConnection();
                        conn.setReadTimeout(5 * 1000);
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
                        // Content length is -1 when unknown; the progress formula then reports 0
                        // throughout.
                        int length = conn.getContentLength();
                        is = conn.getInputStream();
                        int count = 0;
                        // mkdir makes only the last level, downloadApp, under the storage root.
                        File file = new File(fileSavePath);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        apkFilePath = fileSavePath + "/" + name + ".apk";
                        File ApkFile = new File(apkFilePath);
                        // Any earlier file with the same name is removed before writing.
                        if (ApkFile.exists()) {
                            ApkFile.delete();// 如果已有删除掉该文件
                        }
                        fos = new FileOutputStream(ApkFile);
                        byte buf[] = new byte[1024];
                        int numread;
                        // Each pass reads up to 1024 bytes and posts progress before checking for
                        // the end. With a length of 2048, the first full read gives 1024 / 2048 ×
                        // 100 = 50%. At the end, read returns -1, which lowers count by one before
                        // the last progress is posted.
                        do {
                            final int progress;
                            numread = is.read(buf);
                            count += numread;
                            progress = length > 0 ? (int) ((float) count / length * 100) : 0;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A reference comparison: true only while the button's tag is
                                    // the very String instance passed in as urlDown.
                                    if (view.getTag() != null && view.getTag() == urlDown) {
                                        view.setText(progress + "%");//界面显示进度
                                        data.setApp_progress(progress);
                                    }
                                }
                            });
                            // 下载完成
                            if (numread <= 0) {
                                Message message = handler.obtainMessage();
                                message.obj = name;
                                message.what = 200;
                                handler.sendMessage(message);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (view.getTag() != null && view.getTag() == urlDown) {
                                            view.setText("下载");
                                        }
                                        app.setApp_progress(0);
                                    }
                                }, 800);
                                break;
                            }
                            // Only reached with a positive count, since the end case breaks out
                            // first.
                            fos.write(buf, 0, numread);
                        } while (true);
                        fos.close();
                        is.close();
                    }
                } catch (MalformedURLException e) {
                    downloadFailed();
                } catch (IOException e) {
                    downloadFailed();
                } finally {
                    // The streams are closed again here so they are released when an exception
                    // skips the closes above; close errors are ignored.
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    if (conn != null) conn.disconnect();
                }

            }

            private void downloadFailed() {
                // Runs on the handler's thread: clears progress so the button works again,
                // restores 下载 when the tag still matches, and shows 下载失败.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        app.setApp_progress(0);
                        if (view.getTag() != null && view.getTag() == urlDown) {
                            view.setText("下载");
                        }
                        ToastUtil.show(mContext, "下载失败");
                    }
                });
            }
        }
    }

    /**
     * 获取textview一行的高度
     */
    public int getShortMeasureHeight(TextView textView) {
        // 为了让测量一行textview的高度时不受其最大行数的影响
        // 这边新建一个textview 来测量它一行的高度
        TextView textView2 = new TextView(mContext);
        // A fresh empty TextView at 14 dip, held to one line, measured at the given view's width
        // and at most 1000 px tall. Its height is one line's height, whatever the real view's line
        // limit.
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        textView2.setMaxLines(1);
        textView2.setLines(1);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        textView2.measure(widthMeasureSpec, heightMeasureSpec);
        return textView2.getMeasuredHeight();
    }
    /**
     * 获取textview的高度
     */
    public int getLongMeasureHeight(TextView textView) {
        int width = textView.getMeasuredWidth();
        // Sets WRAP_CONTENT on the live view's params as a side effect; the fold animation
        // overwrites this height on its first frame.
        textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;// 用文本的wrap属性来填充
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        // Measures the real view with its text at its current width, so the result is the full
        // text height, capped at 1000 px.
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }

    /**
     * 打开本地应用
     */
    public void startAPP(String appPackageName) {
        try {
            // If the package has no launch intent, or starting it throws, the exception is caught
            // and 没有安装 is shown.
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(appPackageName);
            mContext.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(mContext, "没有安装");
        }
    }

    public String getCommonUrl() {
        // No trailing separator is returned; the download thread appends "/" and the name with
        // ".apk".
        String sdpath = Environment.getExternalStorageDirectory() + "/";
        String path = sdpath + "downloadApp";
        return path;
    }

}
