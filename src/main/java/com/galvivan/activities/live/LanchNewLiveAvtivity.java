/*
 * Collects what a new live broadcast needs: a theme, a tag picked from a grid, a cover image, and
 * either "now" or a picked start time. It then launches the broadcast in two asynchronous stages.
 * Tags arrive from the group presenter through requestCourseList. The start button validates the
 * inputs and uploads the compressed cover through ImageUploader, and onUploadSuccess passes the
 * returned URL and the other inputs to the presenter. The presenter answers with requestCourse on
 * success or requestCourses on failure, and a 405 failure leads into the unfinished-live prompt.
 * UI callbacks write the shared fields beginTime, coverPath and selectedTag, which are read only
 * when the request is sent.
 */
package com.galvivan.activities.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.netease.neliveplayer.util.sys.NetworkUtil;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.GroupItem;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.CourseListContract;
import com.galvivan.contract.OrderContract;
import com.galvivan.customview.TimePicker;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.BitmapCallback;
import com.galvivan.presenters.ContentView;
import com.galvivan.presenters.ImagePickerPresenter;
import com.galvivan.presenters.MessagePresenter;
import com.galvivan.presenters.follow.GroupListPresenter;
import com.galvivan.util.ImageCompressor;
import com.galvivan.util.ImageUploader;
import com.galvivan.util.ModelFactory;
import com.galvivan.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * 发起直播
 *
 */

public class LanchNewLiveAvtivity extends Activity implements View.OnClickListener,CourseListContract.Model,ImageUploader.UploadCallback {
    private ImageView backView,addCoverView,changeCoverView;

    private GridView tagGrid;

    private EditText themeEdit;

    private LinearLayout bgLayout;

    private LinearLayout.LayoutParams startLayoutParams;

    private RelativeLayout startLayout;

    private TimePicker timePicker;

    private RadioGroup timeGroup;
    private RadioButton nowButton;
    private RadioButton orderButton;
    private TextView orderTimeText, nowText;

    private GroupListPresenter createPresenter;

    /**
     * Tag list from the presenter; it stays null until the first non-empty result, and TagAdapter
     * reads it directly, so the adapter is only installed after this is set.
     */
    private List<GroupItem> tags;

    private TagAdapter tagAdapter;

    private String[] tagNames = new String[]{"娱乐","音乐","教育","游戏","热门","数码","电影","旅游","美食","其他"};

    private ImagePickerPresenter photoPicker;

    private ImageUploader uploadTask;

    /**
     * Local path of the compressed cover written in onActivityResult; while it is null the start
     * button stops with a toast before any network work.
     */
    private String coverPath;

    private Dialog photoDialog;

    /**
     * Set only inside TagAdapter.getView when the highlighted cell is drawn, so it follows
     * selectedIndex only after the grid has redrawn.
     */
    private GroupItem selectedTag;

    /**
     * Grid position of the highlighted tag; requestCourseList starts it at the last tag and item
     * clicks overwrite it.
     */
    private int selectedIndex;

    /**
     * Start time in epoch milliseconds, with 0 meaning start immediately; onUploadSuccess sends it
     * divided by 1000, and requestCourse treats any non-zero value as a scheduled live.
     */
    private long beginTime = 0;

    private LoadingDialog loadingDialog;

    /**
     * Built during field initialisation on the thread that creates the activity, so runnables
     * posted to it run on that thread's looper; onUploadFailure shows its toast through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private MessagePresenter liveRoomPresenter;

    /**
     * Kept so that a repeated 405 failure cancels the previous prompt before a new one is built.
     */
    private LeftRightConfirmDialog unfinishedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanchnewlive);
        liveRoomPresenter = new MessagePresenter(this);
        // initViews must run before initPresenters, which writes to orderTimeText, and photoPicker
        // must exist before restoreState is called on it below.
        initViews();
        initPresenters();
        // Restored when the screen was recreated while the camera was in front; its result reads it.
        photoPicker.restoreState(savedInstanceState);
        initTimePicker();
        initListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate so the picker's pending state survives the activity
        // being recreated.
        photoPicker.saveState(outState);
    }

    private void initPresenters() {
        photoPicker = new ImagePickerPresenter(this);
        createPresenter = new GroupListPresenter
                (this, ModelFactory.createFeedbackListModel(this));
        // Asynchronous; the tags come back through requestCourseList, and a failure comes back
        // through requestCourses with option 1.
        createPresenter.loadGroups(AppApplication.user.getUserId());
        orderTimeText.setText("预约");

    }

    private void initViews() {
        backView = findViewById(R.id.iv_newlive_back);
        changeCoverView = findViewById(R.id.iv_lanchnewlive_changecover);
        addCoverView = findViewById(R.id.iv_lanchnewlive_addcover);
        tagGrid = findViewById(R.id.gv_lanchnewlive_tag);
        themeEdit = findViewById(R.id.et_lanchnewlive_livetheme);
        bgLayout = findViewById(R.id.ll_lanchnewlive_bg);
        startLayout = findViewById(R.id.rl_lauchernewlive_start);
        timeGroup = findViewById(R.id.rg_lanchnewlive_timeselect);
        nowButton = findViewById(R.id.rb_lanchnewlive_now);
        orderButton = findViewById(R.id.rb_lanchnewlive_order);
        orderTimeText = findViewById(R.id.tv_lanchnewlive_ordertime);
        nowText = findViewById(R.id.tv_lanchnewlive_now);
        nowButton.setChecked(true);
        loadingDialog = new LoadingDialog(this);
        // Back cannot close the loading dialog; it stays up until a result or upload-failure
        // callback dismisses it.
        loadingDialog.setCancelOnBack(false);
        loadingDialog.setMessage("发起直播中,请稍等...");
    }

    private void initListeners() {
        final View decorView = getWindow().getDecorView();
        // Fixed 224 by 48 dp params for the start button, created once and reused on every layout
        // pass so the identity check below can tell whether they are already installed.
        startLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx
                (this, 224), DensityUtil.dpToPx(this, 48));
        startLayoutParams.gravity = Gravity.CENTER;
        //根视图在布局发生变化时回调的接口获取View可显示的区域高度
        bgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Stays 0 if the reflection below fails, in which case any hidden height above
                // zero counts as an open keyboard.
                int statusBarHeight = 0;
                //获取View可见区域的bottom
                Rect rect = new Rect();
                bgLayout.getWindowVisibleDisplayFrame(rect);
                //屏幕高度，DecorView即为activity的顶级view
                int screenHeight = decorView.getRootView().getHeight();
                //两者相减就是键盘高度
                int heightDifference = screenHeight - (rect.bottom - rect.top);
                // The internal dimen class field holds a resource id rather than a size, which is
                // why it is parsed to an int and then converted to pixels through
                // getDimensionPixelSize.
                try {
                    //动态加载这个类
                    Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                    //新建一个实例
                    Object dimenInstance = dimenClass.newInstance();
                    //状态栏高度的资源id
                    int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
                    //得到状态栏（系统bar）高度
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A soft keyboard is assumed open when the hidden height minus the status bar
                // still exceeds the status bar. Example: screen 1920, visible frame 1000, bar 60
                // gives 920 - 60 = 860 > 60, so the button moves up to 5dp. With no keyboard the
                // visible frame is 1860, giving 0 > 60, so it sits at 105dp.
                // The params are set again only when they change: setting them asks for another
                // layout, which would call this listener again without end.
                int topMargin = DensityUtil.dpToPx(LanchNewLiveAvtivity.this,
                        heightDifference - statusBarHeight > statusBarHeight ? 5 : 105);
                if (startLayout.getLayoutParams() != startLayoutParams || startLayoutParams.topMargin != topMargin) {
                    startLayoutParams.topMargin = topMargin;
                    startLayout.setLayoutParams(startLayoutParams);
                }
            }
        });
        backView.setOnClickListener(this);
        nowText.setOnClickListener(this);
        orderTimeText.setOnClickListener(this);
        addCoverView.setOnClickListener(this);
        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_lanchnewlive_now) {
                    beginTime = 0;
                    Toast.makeText(LanchNewLiveAvtivity.this, "现在直播", Toast.LENGTH_SHORT).show();
                } else if (checkedId == R.id.rb_lanchnewlive_order) {
                    String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
                    timePicker.setTimeEnabled(true);
                    timePicker.setTime(nowTime);
                }
            }
        });
        startLayout.setOnClickListener(this);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("LanchNewLiveAvtivity", "position:" + position);
                // Only the index is stored here; notifyDataSetChanged makes getView redraw the
                // cells, and that redraw moves the highlight and updates selectedTag.
                selectedIndex = position;
                tagAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_newlive_back:
                finish();
                break;
            case R.id.iv_lanchnewlive_addcover:
                showCoverDialog();
                break;
            case R.id.tv_lanchnewlive_now:
                // Checking the button fires the group listener, which also zeroes beginTime; when
                // it is already checked nothing changes.
                if (!nowButton.isChecked()) {
                    beginTime = 0l;
                    nowButton.setChecked(true);
                }
                break;
            case R.id.tv_lanchnewlive_ordertime:
                //点击时间或图标弹出时间选择框
                if (orderButton.isChecked()) {
                    String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
                    timePicker.setTimeEnabled(true);
                    timePicker.setTime(nowTime);
                } else {
                    // When "order" is not yet checked, checking it fires the group listener, which
                    // opens the picker just as the branch above does.
                    orderButton.setChecked(true);
                }
                break;
            case R.id.rl_lauchernewlive_start:
                // Checks run in order: non-empty theme, at least two characters after trimming, a
                // tag, a cover, then network. For example, " a " trims to "a" of length 1, so the
                // too-short toast shows and nothing is uploaded.
                final String content = themeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "请输入直播主题", Toast.LENGTH_SHORT).show();
                } else if (content.length() < 2) {
                    Toast.makeText(this, "直播主题不能少于2个字符哦", Toast.LENGTH_SHORT).show();
                } else if (selectedTag == null) {
                    Toast.makeText(this, "请选择直播标签", Toast.LENGTH_SHORT).show();
                } else {
                    if (coverPath == null) {
                        Toast.makeText(this, "你还没有选择直播封面哦", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!NetworkUtil2.isNetworkAvailable(this)) {
                        ToastUtil.show(this, "额...网络出错了，检查一下网络吧");
                    } else {
                        // On a connection other than Wi-Fi the upload waits for the right button
                        // of the mobile-data dialog; otherwise it starts at once. Both paths show
                        // the loading dialog first.
                        if (!NetworkUtil.isWifi(this)) {
                            LeftRightConfirmDialog dialog2 = new LeftRightConfirmDialog(this);
                            dialog2.setRightClickListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onClickRight() {
                                    if (loadingDialog != null) {
                                        loadingDialog.show();
                                    }
                                    // The activity is passed as both context and callback, so the
                                    // result arrives in onUploadSuccess or onUploadFailure.
                                    uploadTask = new ImageUploader
                                            (LanchNewLiveAvtivity.this, LanchNewLiveAvtivity.this, coverPath);
                                    uploadTask.uploadImage();
                                }
                            });
                            if (dialog2 != null) {
                                dialog2.setMessage("当前网络为移动网络，确定继续直播吗？");
                            }
                        }
                        else {
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }
                            //先上传封面图片，拿到返回的地址再发起直播
                            uploadTask = new ImageUploader
                                    (LanchNewLiveAvtivity.this, LanchNewLiveAvtivity.this, coverPath);
                            uploadTask.uploadImage();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void requestCourseList(List<GroupItem> groups) {
        // A null or empty list leaves the grid untouched. Otherwise the grid ends up with the
        // adapter stored in tagAdapter, which the click listener refreshes, and the last tag is
        // preselected. With ten groups, selectedIndex becomes 9, and selectedTag is filled in when
        // that cell is drawn.
        if (groups == null || groups.isEmpty()) {
        } else {
            tags = groups;
            tagGrid.setAdapter(new TagAdapter());
            if (groups == null || groups.isEmpty()) {
            }
            else {
                tags = groups;
                tagAdapter = new TagAdapter();
                selectedIndex = tags.size() - 1;
                tagGrid.setAdapter(tagAdapter);
            }
        }
    }

    @Override
    public void requestCourse(long liveId, String location) {
        // The loading dialog opened before the upload closes here on success, as it does in
        // requestCourses on failure.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Log.d("LanchNewLiveAvtivity", "" + location);
        // A non-zero beginTime means a scheduled live: the live list screen is brought forward
        // with CLEAR_TOP. Otherwise the broadcast screen opens as anchor with a LiveInfo holding
        // the returned id and URL. Either way this screen finishes.
        if (beginTime != 0) {
            Toast.makeText(this, "你的直播已经预约成功了", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LanchLiveActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else {
            Intent intent = new Intent(LanchNewLiveAvtivity.this, LiveBroadcastActivity.class);
            LiveInfo live = new LiveInfo();
            live.setUrl(location);
            live.setId(liveId);
            intent.putExtra("live", live);
            intent.putExtra("isAnchor", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void requestCourses(int option ,int code) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Option tells which request failed: 1 is tag loading and 2 is the launch. For the launch,
        // code 402 reports a scheduled time earlier than now, 405 opens the unfinished-live
        // prompt, and any other code shows a generic failure toast.
        if (option == 1) {
            Toast.makeText(this, "获取直播标签失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
        else if (option == 2) {
            if (code == 402) {
                Toast.makeText(this, "预约直播时间不能小于当前时间", Toast.LENGTH_SHORT).show();
            }
            else if (code == 405){
                showUnfinishedDialog();
            }
            else {
                Toast.makeText(this, "发起直播失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showUnfinishedDialog() {
        // Only one prompt is kept: an earlier one is cancelled before the unfinished live is
        // loaded again.
        if (unfinishedDialog != null) {
            unfinishedDialog.cancel();
        }
        // The open live is reported through onLiveLoaded; the other ContentView callbacks do
        // nothing here.
        liveRoomPresenter.loadUnfinishedLive(new ContentView() {
            @Override
            public void onLiveLoaded(final LiveInfo live) {
                unfinishedDialog = new LeftRightConfirmDialog(LanchNewLiveAvtivity.this);
                unfinishedDialog.setRightClickListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onClickRight() {
                        // "Continue" reopens the broadcast screen with the loaded live, without
                        // finishing this screen.
                        unfinishedDialog.cancel();
                        Intent intent = new Intent();
                        intent.putExtra("live", live);
                        intent.setClass(LanchNewLiveAvtivity.this, LiveBroadcastActivity.class);
                        startActivity(intent);
                    }
                });
                unfinishedDialog.setLeftClickListener(new LeftRightConfirmDialog.LeftClickListener() {
                    @Override
                    public void onClickLeft() {
                        unfinishedDialog.cancel();
                        // Ending first calls closeLive with an empty flag and zero duration.
                        // showOrder then delivers the ended live, and a second dialog asks whether
                        // to keep it as a replay.
                        liveRoomPresenter.closeLive(AppApplication.user.getUserId(), live.getId(), "", 0l, new OrderContract.Callback() {
                            @Override
                            public void showOrderItem(LiveInfo live) {

                            }

                            @Override
                            public void showOrder(long liveUid, int orderPeople, final LiveInfo order) {
                                final LeftRightConfirmDialog dialog = new LeftRightConfirmDialog(LanchNewLiveAvtivity.this);
                                dialog.setRightClickListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onClickRight() {
                                        dialog.cancel();
                                        // Keeping the replay sends "true" with the live's
                                        // duration, then opens the share screen with the zoom
                                        // transition.
                                        liveRoomPresenter.closeLive(AppApplication.user.getUserId(), order.getId(), "true",
                                                order.getDuration(), null);
                                        Intent intent = new Intent();
                                        intent.putExtra("live", order);
                                        intent.setClass(LanchNewLiveAvtivity.this, LiveShareActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.zoomin_share, R.anim.zoomout_share);
                                    }
                                });
                                dialog.setLeftClickListener(new LeftRightConfirmDialog.LeftClickListener() {
                                    @Override
                                    public void onClickLeft() {
                                        dialog.cancel();
                                        // Discarding sends "false" with zero duration and stays on
                                        // this screen.
                                        liveRoomPresenter.closeLive(AppApplication.user.getUserId(), order.getId(), "false",
                                                0l, null);
                                    }
                                });
                                if (dialog != null) {
                                    dialog.setMessage("是否需要保存为直播回放？");
                                }
                            }

                            @Override
                            public void showError(int option, String e, int code) {

                            }
                        });
                    }
                });
                // Neither back nor an outside touch closes the prompt, so the user must choose
                // between ending and continuing.
                unfinishedDialog.setCancelable(false);
                unfinishedDialog.setCanceledOnTouchOutside(false);
                unfinishedDialog.setButtons("结束直播", "继续直播");
                unfinishedDialog.setMessage("你还有个未结束的直播哦~");
            }

            @Override
            public void onTimeLoaded(long liveId) {

            }

            @Override
            public void onPromoLoaded(long liveId, double latitude, double longitude) {

            }

            @Override
            public void onEmpty() {

            }
        });
    }

    private void showCoverDialog() {
        // The dialog is built on the first call and reused afterwards. Each button dismisses it
        // before handing off to the picker, with 1 for the album and 2 for the camera.
        if (photoDialog == null) {
            View pView = LayoutInflater.from(this)
                    .inflate(R.layout.popwin_selectphoto_headphoto, null);
            TextView t = pView.findViewById(R.id.textView1);
            t.setText("添加封面");
            photoDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
            photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            photoDialog.setContentView(pView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            photoDialog.setCanceledOnTouchOutside(true);
            Button cancel = pView.findViewById(R.id.btn_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();
                }
            });
            Button photoalbum = pView.findViewById(R.id.btn_photoalbum);
            photoalbum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 相册选择
                    photoDialog.dismiss();
                    photoPicker.startPicker(1);
                }
            });
            Button takephoto = pView.findViewById(R.id.btn_takephoto);
            takephoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 相机选择
                    photoDialog.dismiss();
                    photoPicker.startPicker(2);
                }
            });
        }
        photoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 pass the returned data back to the picker for album and camera results.
        // Code 3 reads the final image through loadBitmap, whose callback supplies both the bitmap
        // and its file path.
        switch (requestCode) {
            case 1:
                photoPicker.onActivityResult(1, data);
                break;
            case 2:
                photoPicker.onActivityResult(2, data);
                break;
            case 3:
                photoPicker.loadBitmap(new BitmapCallback() {
                    @Override
                    public void getBitmap(Bitmap bitmap, String path) {
                        ImageCompressor imageCompressor = new ImageCompressor();
                        // The sampled bitmap serves only as a check that the file decodes.
                        // coverPath is written only when that check passes, and the preview shows
                        // the bitmap supplied by the picker.
                        Bitmap bitmap1 = imageCompressor.getSampledBitmap(path, 40, 140);
                        if (bitmap1 != null) {
                            // The compressed copy's path is what the start button later uploads as
                            // the cover.
                            coverPath = imageCompressor.compressToPath(path, 100, 800);
                            if (bitmap != null) {
                                addCoverView.setImageBitmap(bitmap);
                                changeCoverView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each tag is rendered as a new fixed-size 60 by 30 dp TextView, and convertView is ignored.
     * getItem and getItemId return fixed values, so selection works by position alone.
     */
    class TagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return !tags.isEmpty() ? tags.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(LanchNewLiveAvtivity.this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                    (DensityUtil.dpToPx(LanchNewLiveAvtivity.this, 60),
                            DensityUtil.dpToPx(LanchNewLiveAvtivity.this, 30));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setTextSize(15);
            textView.setBackgroundResource(R.drawable.bg_lanchnewlive_tagselect);
            textView.setText(tags.get(position).getName());
            textView.setLayoutParams(params);
            // Drawing the highlighted cell is what records selectedTag, so the tag sent with the
            // launch is the one last drawn highlighted.
            if (position == selectedIndex) {
                selectedTag = tags.get(selectedIndex);
                textView.setBackgroundResource(R.drawable.bg_lanchnewlive_presstag);
            } else {
                textView.setBackgroundResource(R.drawable.bg_lanchnewlive_nomaltag);
            }
            return textView;
        }
    }

    @Override
    public void onUploadSuccess(String url) {
        // Second stage of the launch. It sends the trimmed theme, the uploaded URL, the tag id,
        // the user id and beginTime in seconds. An immediate start stays 0, and 1,234,567 ms
        // becomes 1234 by integer division.
        Log.d("LanchNewLiveAvtivity", url);
        createPresenter.searchGroups(themeEdit.getText().toString().trim(), url, selectedTag.getId(),
                AppApplication.user.getUserId(), beginTime / 1000);
    }

    @Override
    public void onUploadFailure(String msg) {
        // Failure closes the loading dialog and posts the toast through the handler so it runs on
        // the handler's thread.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LanchNewLiveAvtivity.this, "发起直播失败请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initTimePicker() {
        // Preset to the current minute. Each picked string becomes beginTime through parseTime,
        // and the reservation label shows it formatted by TimeUtil.
        String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        timePicker = new TimePicker(this, new TimePicker.TimePickListener() {

            @Override
            public void onTimePicked(String time) {
                // A string that fails to parse yields 0, so a bad pick falls back to an immediate
                // start.
                beginTime = parseTime(time);
                Log.d("LanchNewLiveAvtivity", "beginTime:" + beginTime);
                orderTimeText.setText(TimeUtil.format(new Date(beginTime)));
            }
        }, "2017-01-01 00:00", nowTime);
        timePicker.setTimeEnabled(true);
        timePicker.setCyclic(true);
    }

    public static long parseTime(String time) {
        // Uses the default locale, while the preset strings above use Locale.CHINA. A string that
        // does not match "yyyy-MM-dd HH:mm" returns 0; for example, "12:30" alone fails at the
        // first dash and yields 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long beginTime = 0l;
        try {
            Date date = format.parse(time);
            beginTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return beginTime;
    }

    @Override
    protected void onDestroy() {
        // Only the superclass runs here; no presenter, dialog or upload is released.
        super.onDestroy();
    }

}
