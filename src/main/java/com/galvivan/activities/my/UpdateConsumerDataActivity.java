/*
 * Lets the current user edit avatar, nickname, signature and gender, with the fields prefilled
 * from AppApplication.currentUser. Avatar picking goes through ImagePickerPresenter: its activity
 * results end in a compressed file whose path is kept in avatarPath, and that file is deleted in
 * onDestroy. submitProfile validates the nickname, sends only when something differs, and hands
 * the request to SubmitPresenter. The presenter reports back through the two FlagCallback methods.
 * Both post to a Handler that dismisses the progress dialog and then either shows the failure
 * toast or returns the updated user with result code 444.
 */
package com.galvivan.activities.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.BitmapCallback;
import com.galvivan.presenters.ImagePickerPresenter;
import com.galvivan.presenters.SubmitPresenter;
import com.galvivan.presenters.activity.FlagCallback;
import com.galvivan.util.ImageCompressor;
import com.galvivan.util.StringUtils;

import java.io.File;

public class UpdateConsumerDataActivity extends Activity implements View.OnClickListener, FlagCallback {
    /**
     * Used only for the counter text and its colour here; nothing in this class blocks longer
     * input.
     */
    private final int maxSignLength = 50;
    // 图片来源
    private final int albumRequestCode = 1;//// 用于从相册中选取
    private final int cameraRequestCode = 2;//// 用于调用摄像头拍摄

    private String avatarPath;//头像图片保存在本地的路径
    private String nickname;//设置的昵称
    private String signature;//设置的签名
    /**
     * 0 selects the women icon and 1 the men icon; the value is compared with the stored gender on
     * submit.
     */
    private int gender;//设置的性别

    private CircleImageView avatarView;//用户头像

    private ImagePickerPresenter photoPresenter;
    private SubmitPresenter updatePresenter;

    private EditText nicknameEdit;//昵称
    private EditText signEdit;//签名
    private TextView signCountText;//签名字数计数

    private ImageView womenIcon;//女
    private ImageView menIcon;//男

    private Dialog photoDialog;
    private LoadingDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_updateconsumerdata_main);

        photoPresenter = new ImagePickerPresenter(this);
        // Restored when the screen was recreated while the camera was in front; its result reads it.
        photoPresenter.restoreState(savedInstanceState);
        updatePresenter = new SubmitPresenter(this, this);

        initViews();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate so a pending picker result survives recreation.
        photoPresenter.saveState(outState);
    }

    // 初始化控件
    private void initViews() {
        //设置点击事件
        ((Button) findViewById(R.id.btn_updateconsumerdataback)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_updatesubmit)).setOnClickListener(this);

        avatarView = findViewById(R.id.iv_userphoto);
        avatarView.setOnClickListener(this);

        womenIcon = findViewById(R.id.iv_choosewomen);
        womenIcon.setOnClickListener(this);

        menIcon = findViewById(R.id.iv_choosemen);
        menIcon.setOnClickListener(this);

        nicknameEdit = findViewById(R.id.et_usernickname);
        signEdit = findViewById(R.id.et_consumersign);
        // The field shows a half-width conversion of the signature, while the initial counter uses
        // the raw stored length.
        signEdit.setText(StringUtils.toHalfWidth(AppApplication.currentUser.getSignature()));
        signCountText = findViewById(R.id.tv_consumersignnum);
        if (null == AppApplication.currentUser.getSignature()) {
            signCountText.setText("0/" + maxSignLength);
        } else {
            signCountText.setText(AppApplication.currentUser.getSignature().length() + "/" + maxSignLength);
        }
        signEdit.addTextChangedListener(new TextWatcher() {
            // Holds the latest text from onTextChanged, which afterTextChanged then reads.
            private CharSequence text;

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // 49 characters show "49/50" plainly; 50 or more show the count in red.
                if (text.length() < maxSignLength) {
                    signCountText.setText(text.length() + "/" + maxSignLength);
                } else {
                    signCountText.setText(Html.fromHtml("<font color='red'>" + text.length() + "/" + maxSignLength
                            + "</font>"));
                }
            }
        });

        nicknameEdit.setText(AppApplication.currentUser.getNickname());

        // A stored gender of 0 selects women; any other value selects men and is normalised to 1.
        if (AppApplication.currentUser.getGender() == 0) {
            womenIcon.setImageResource(R.drawable.icon_circlefoundnew_selected);
            menIcon.setImageResource(R.drawable.icon_circlefoundnew_unselect);
            gender = 0;
        } else {
            womenIcon.setImageResource(R.drawable.icon_circlefoundnew_unselect);
            menIcon.setImageResource(R.drawable.icon_circlefoundnew_selected);
            gender = 1;
        }

        // 设置用户头像
        if (AppApplication.currentUser.getAvatarUrl() != null && AppApplication.currentUser.getAvatarUrl().length() > 0) {
            // The avatar URL is stored as the view's tag, and the placeholder drawable is used
            // while the image loads.
            avatarView.setTag(AppApplication.currentUser.getAvatarUrl());
            ImageLoader.getInstance().displayImage(AppApplication.currentUser.getAvatarUrl(), avatarView, R.drawable.ic_public_mr_headpicture);
        }
    }

    // 处理控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_updatesubmit:
                submitProfile();
                break;
            case R.id.btn_updateconsumerdataback:
                finish();
                break;
            case R.id.iv_userphoto:
                showPhotoDialog();
                break;
            case R.id.iv_choosewomen:
                // Icons change only when the other gender was selected, so repeated taps on the
                // same icon do nothing.
                if (gender == 1) {
                    womenIcon.setImageResource(R.drawable.icon_circlefoundnew_selected);
                    menIcon.setImageResource(R.drawable.icon_circlefoundnew_unselect);
                    gender = 0;
                }
                break;
            case R.id.iv_choosemen:
                if (gender == 0) {
                    womenIcon.setImageResource(R.drawable.icon_circlefoundnew_unselect);
                    menIcon.setImageResource(R.drawable.icon_circlefoundnew_selected);
                    gender = 1;
                }
                break;
        }
    }

    // 捕获返回键的方法
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是返回键，返回上一个界面
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showPhotoDialog() {
        // The dialog is built on the first tap and reused afterwards.
        if (photoDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popwin_selectphoto_headphoto, null);

            photoDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
            photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            photoDialog.setContentView(view, layoutParams);// 把布局添加到一个dialog中
            photoDialog.setCanceledOnTouchOutside(true);// 点击外部可关闭

            Button cancelDialogButton = view.findViewById(R.id.btn_cancel);// 取消按钮
            cancelDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();
                }
            });

            Button pickPhotoButton = view.findViewById(R.id.btn_photoalbum);// 从相册中选取按钮
            pickPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();
                    photoPresenter.startPicker(albumRequestCode);
                }
            });

            Button takePhotoButton = view.findViewById(R.id.btn_takephoto);//拍照按钮
            takePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();
                    photoPresenter.startPicker(cameraRequestCode);
                }
            });
        }

        photoDialog.show();
    }

    // 图片选择器选择之后拍照或者从相册中返回数据进行处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Codes 1 and 2 go to the presenter. Code 3 is handled here by loading the resulting
        // bitmap and compressing its file.
        switch (requestCode) {
            case albumRequestCode:
                photoPresenter.onActivityResult(albumRequestCode, intent);
                break;
            case cameraRequestCode:
                photoPresenter.onActivityResult(cameraRequestCode, intent);
                break;
            case 3:
                photoPresenter.loadBitmap(new BitmapCallback() {
                    @Override
                    public void getBitmap(Bitmap bitmap, String path) {
                        ImageCompressor compressor = new ImageCompressor();
                        // Returns the compressed file's path, or null; on null both avatarPath and
                        // the shown image stay unchanged.
                        String cropFile = compressor.compress(path, 40, 140);

                        if (cropFile != null) {
                            avatarPath = cropFile;
                            // Deletes the source file when compression wrote a separate one, so
                            // only the copy in avatarPath remains on disk.
                            if (path != null && !cropFile.equals(path)) {
                                new File(path).delete();
                            }

                            if (bitmap != null) {
                                avatarView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // 删除照片文件
    private void deleteAvatarFile() {
        // Called from onDestroy, so the picked file is removed after a successful submit too,
        // because finish leads to destroy.
        if (avatarPath != null) {
            File file = new File(avatarPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    // 提交签名等个人信息到服务器
    private void submitProfile() {
        // 如果昵称为空
        if (TextUtils.isEmpty(nicknameEdit.getText())) {
            ToastUtil.show(this, "昵称不能为空！");
        } else {
            nickname = nicknameEdit.getText().toString().trim();
            if (nickname.length() < 2) {
                ToastUtil.show(this, "昵称不能少于两个字哦");
            } else {
                signature = signEdit.getText().toString();
                //检测头像是否修改，以及头像图片文件是否存在
                boolean isAvatarRight = false;
                // A new avatar counts as changed only when its file still exists.
                if (avatarPath != null && new File(avatarPath).exists()) {
                    isAvatarRight = true;
                }

                //判断资料是否修改过
                boolean isProfileRight = true;
                // Any differing field marks the profile as changed. A null stored signature never
                // equals the field text, so it always counts as changed.
                if (AppApplication.currentUser.getGender() == gender && nickname.equals(AppApplication.currentUser.getNickname())
                        && signature.equals(AppApplication.currentUser.getSignature())) {
                    isProfileRight = false;
                }

                if (!isAvatarRight && !isProfileRight) {
                    ToastUtil.show(UpdateConsumerDataActivity.this, "你什么也没有改变！");
                } else {
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(this);
                    }
                    progressDialog.setMessage("正在提交你的信息");
                    progressDialog.show();

                    // Results come back through setLoading or finish2, since this activity is
                    // passed as the callback.
                    updatePresenter.submit(AppApplication.currentUser.getUserId(), signature, gender, nickname, avatarPath, this);
                }
            }
        }
    }

    //退出页面后删除保存在本地的图片文件
    @Override
    protected void onDestroy() {
        deleteAvatarFile();
        super.onDestroy();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The flag is ignored: every call is treated as success and posts message 50.
        if (handler != null) {
            handler.sendEmptyMessage(50);
        }
    }

    @Override
    public void finish2() {
        if (handler != null) {
            // Failure is posted as message 1 with its toast text in obj.
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = "修改信息失败";
            handler.sendMessage(message);
        }
    }

    /**
     * Built without an explicit Looper, so it runs on the thread that creates the activity;
     * presenter callbacks therefore touch views on that thread whatever thread they come from.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            switch (msg.what) {
                // Message 2 shows the same "nothing changed" toast that submitProfile uses.
                case 2:
                    ToastUtil.show(UpdateConsumerDataActivity.this, "你什么也没有改变！");
                    break;
                case 1:
                    String toast = (String) msg.obj;
                    if (toast != null && toast.length() > 0) {
                        ToastUtil.show(UpdateConsumerDataActivity.this, toast);
                    }
                    break;
                case 50: {
                    //将修改后的用户数据返回上一界面
                    Intent intent = new Intent();
                    // Returns the updated user data to the caller under result code 444, then
                    // closes the screen.
                    intent.putExtra("user", AppApplication.currentUser.toUserData(AppApplication.currentUser));
                    setResult(444, intent);
                    UpdateConsumerDataActivity.this.finish();
                    break;
                }
            }
            super.handleMessage(msg);
        }

    };
}
