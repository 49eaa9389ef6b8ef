/*
 * Shows whether the user's Weibo, WeChat and QQ accounts are bound, and turns a tap on a row into
 * an unbind or a bind. A tap stores the row's type in actionType. A bound row asks for
 * confirmation and sends an unbind request. An unbound row runs the ShareSDK authorization, whose
 * onComplete sends a bind request with the third-party id. ThirdPartyBindModel's answers land in
 * the ActionCallback methods, and on success setBound changes the flag of the type still held in
 * actionType. Both exits go through leave, so the caller gets the possibly changed user back.
 */
package com.galvivan.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.dialog.MessageDialog;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.account2.ThirdPartyBindModel;
import com.galvivan.presenters.ActionCallback;

import java.util.HashMap;

/**
 * 社交账号绑定：微博、微信、QQ。未绑定的点击授权后绑定，已绑定的点击确认后解绑；
 * 返回时把更新后的 user 交回账号安全页
 */
public class Account_socialbindActivity extends Activity implements View.OnClickListener,
        ActionCallback, PlatformActionListener {

    private TextView weiboText;
    private TextView wechatText;
    private TextView qqText;
    private LoadingDialog progressDialog;
    private ThirdPartyBindModel bindModel;
    /**
     * Taken from the "user" extra in onCreate and read at once by refreshUi, so callers must send
     * it. Its bound flags drive the labels and it is what leave returns.
     */
    private UserInfo user;
    /**
     * The account being bound or unbound, as the login types number them: 1 微博，2 QQ，3 微信.
     */
    private int actionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_socialbind);
        // The SDK is set up here, before any Platform object is created by a tap.
        ShareSDK.initSDK(this);
        user = (UserInfo) getIntent().getSerializableExtra("user");
        bindModel = new ThirdPartyBindModel(this, this);
        progressDialog = new LoadingDialog(this);

        Button backButton = findViewById(R.id.btn_socialbind_back);
        weiboText = findViewById(R.id.tv_socialbind_weibo);
        wechatText = findViewById(R.id.tv_socialbind_wechat);
        qqText = findViewById(R.id.tv_socialbind_qq);
        backButton.setOnClickListener(this);
        findViewById(R.id.ll_socialbind_weibo).setOnClickListener(this);
        findViewById(R.id.ll_socialbind_wechat).setOnClickListener(this);
        findViewById(R.id.ll_socialbind_qq).setOnClickListener(this);
        refreshUi();
    }

    private void refreshUi() {
        weiboText.setText(user.isWeiboBound() ? "已绑定" : "未绑定");
        wechatText.setText(user.isWechatBound() ? "已绑定" : "未绑定");
        qqText.setText(user.isQqBound() ? "已绑定" : "未绑定");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_socialbind_back:
                leave();
                break;
            case R.id.ll_socialbind_weibo:
                // Each row passes its type number, its current flag and a new Platform object. The
                // numbers must match setBound's cases: the QQ row passes 2, so a successful bind
                // calls setQqBound.
                bindOrUnbind(1, user.isWeiboBound(), new SinaWeibo(this));
                break;
            case R.id.ll_socialbind_qq:
                bindOrUnbind(2, user.isQqBound(), new QZone(this));
                break;
            case R.id.ll_socialbind_wechat:
                bindOrUnbind(3, user.isWechatBound(), new Wechat(this));
                break;
            default:
                break;
        }
    }

    private void bindOrUnbind(final int type, boolean bound, Platform platform) {
        // Stored before either branch because the result arrives later and setBound reads it then.
        // A second tap before that result would replace it.
        actionType = type;
        if (bound) {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setTitleText("提示");
            dialog.setMessageText("确定解除绑定？");
            dialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    progressDialog.show();
                    // The request uses the logged-in user's id from AppApplication, not the user
                    // extra. The loading dialog stays until onUnbindResult or onUnbindFailed
                    // dismisses it.
                    bindModel.unbindThirdParty(AppApplication.currentUser.getUserId(), (long) type);
                }
            });
            dialog.show();
        } else {
            // 授权后在 onComplete 中绑定
            progressDialog.show();
            platform.setPlatformActionListener(this);
            platform.SSOSetting(false);
            // The outcome arrives in onComplete, onError or onCancel through the listener set two
            // lines up.
            platform.showUser(null);
        }
    }

    private void setBound(boolean bound) {
        switch (actionType) {
            case 1:
                user.setWeiboBound(bound);
                break;
            case 2:
                user.setQqBound(bound);
                break;
            case 3:
                user.setWeixinBound(bound);
                break;
            default:
                break;
        }
        // Redraws all three labels from user, so the screen matches the object that leave sends
        // back.
        refreshUi();
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void leave() {
        Intent data = new Intent();
        data.putExtra("user", user);
        // RESULT_OK is sent even when nothing changed; the caller reads the user extra either way.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 授权完成：以第三方账号 id 绑定（微信用 unionid）
     */
    @Override
    public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
        // WeChat binds with the unionid value from the platform's stored data; Weibo and QQ bind
        // with its user id.
        final String thirdId = Wechat.NAME.equals(platform.getName())
                ? platform.getDb().get("unionid") : platform.getDb().getUserId();
        // The bind request is posted to the main thread, so the dialogs its result dismisses are
        // handled there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindModel.bindThirdParty(thirdId, AppApplication.currentUser.getUserId(), actionType);
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Dismissing the dialog and showing a toast are view work, so this method and onCancel
        // post it to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                ToastUtil.show(Account_socialbindActivity.this, "授权失败");
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                ToastUtil.show(Account_socialbindActivity.this, "已经取消了授权");
            }
        });
    }

    @Override
    public void onResult(String msg, Long state) {
        progressDialog.dismiss();
        // Only state 200 marks the type in actionType as bound. Any other state shows the server's
        // message unchanged.
        if (state == 200L) {
            setBound(true);
            ToastUtil.show(this, "绑定成功");
        } else {
            ToastUtil.show(this, msg);
        }
    }

    @Override
    public void onFailed(int errCode) {
        progressDialog.dismiss();
        // errCode is not shown; every failure gets the same retry tip.
        ToastUtil.show(this, "绑定失败，请稍后重试");
    }

    @Override
    public void onUnbindResult(String msg, Long state) {
        progressDialog.dismiss();
        // For example, confirming on the bound Weibo row and getting 200 calls
        // setWeiboBound(false).
        if (state == 200L) {
            setBound(false);
            ToastUtil.show(this, "解绑成功");
        } else {
            ToastUtil.show(this, msg);
        }
    }

    @Override
    public void onUnbindFailed(int errCode) {
        progressDialog.dismiss();
        ToastUtil.show(this, "解绑失败，请稍后重试");
    }
}
