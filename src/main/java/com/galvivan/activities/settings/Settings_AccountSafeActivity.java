/*
 * Account security screen showing whether a phone is bound, whether the password can be changed,
 * and which social accounts are linked. onCreate starts BindStatusModel.loadBindStatus, whose
 * result arrives in showUserInfo, which stores the UserInfo and calls refreshUi. Row taps are
 * ignored until that user is set, and then open the verify, phone-binding or social-binding
 * screens with a "dataFrom" value for each path. The social-binding screen is started for result
 * 100 and returns an updated user, which replaces the stored one and redraws the rows.
 */
package com.galvivan.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.account2.BindStatusModel;
import com.galvivan.presenters.ResultView;

import java.io.Serializable;

/****
 * 账号安全
 */
public class Settings_AccountSafeActivity extends Activity implements View.OnClickListener, ResultView, Serializable {

    public static Settings_AccountSafeActivity instance = null;
    private Button backButton;
    private RelativeLayout accountPassLayout, phoneLayout, socialLayout;
    private TextView titleText;    // 标题
    private TextView accountText;
    private TextView phoneNumText;
    private TextView socialText;
    private BindStatusModel accountSafeModel;
    private UserInfo user;

    /**
     * Needs user to be non-null and the views bound. It is called only after user is assigned.
     * Without a bound phone the password row is disabled, so its click listener does not fire.
     */
    private void refreshUi() {
        if (TextUtils.isEmpty(user.getCellPhone())) {//未绑定手机号
            titleText.setText("账号密码");
            accountText.setText("绑定手机后方可设置");
            accountPassLayout.setEnabled(false);
            phoneNumText.setText("未设置");
        } else {//已绑定手机号
            titleText.setText("修改密码");
            // Masks the middle four digits of an 11-digit number: 13812345678 shows as
            // 138****5678.
            phoneNumText.setText(user.getCellPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            accountPassLayout.setEnabled(true);
            accountText.setText("修改");
        }

        if (!user.isQqBound() && !user.isWeiboBound() && !user.isWechatBound()) {
            socialText.setText("未绑定");
        } else {
            // Joins the bound services with "/" only between present ones. Weibo and QQ give
            // "已绑定微博/QQ", and WeChat alone gives "已绑定微信".
            String socialStatus = "已绑定" + (user.isWeiboBound() ? "微博" : "")
                    + ((user.isWeiboBound() && (user.isWechatBound() || user.isQqBound())) ? "/" : "") + (user.isWechatBound() ? "微信" : "")
                    + ((user.isWechatBound() && (user.isQqBound())) ? "/" : "") + (user.isQqBound() ? "QQ" : "");
            socialText.setText(socialStatus);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_accountsafe);
        instance = this;
        bindViews();
        initModel();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accountPassLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        socialLayout.setOnClickListener(this);
    }

    private void initModel() {
        accountSafeModel = new BindStatusModel(this, this);
        accountSafeModel.loadBindStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindViews() {
        backButton = findViewById(R.id.btn_settingsback);
        accountPassLayout = findViewById(R.id.rl_accountsafe_accountpass);
        phoneLayout = findViewById(R.id.rl_accountsafe_phonenum);
        socialLayout = findViewById(R.id.rl_accountsafe_social);

        accountText = findViewById(R.id.tv_accountsafe_account);
        titleText = findViewById(R.id.TextView_account);
        phoneNumText = findViewById(R.id.tv_accountsafe_phonenum);
        socialText = findViewById(R.id.tv_accountsafe_social);
    }

    @Override
    public void onClick(View v) {
        // user is null until showUserInfo receives a result, so taps before then do nothing.
        if(user!=null){
            switch (v.getId()) {
                case R.id.rl_accountsafe_accountpass:
                    Intent intent = new Intent();
                    intent.setClass(this, Setting_SafeVerify_Activity.class);
                    intent.putExtra("cellPhone", user.getCellPhone());
                    // dataFrom 1 marks the password-change path. The phone row below uses 2 for
                    // binding a new number and 3 for changing a bound one.
                    intent.putExtra("dataFrom", 1);
                    startActivity(intent);
                    break;
                case R.id.rl_accountsafe_phonenum:
                    if (TextUtils.isEmpty(user.getCellPhone())) {//未绑定手机号
                        intent = new Intent();
                        intent.putExtra("dataFrom", 2);
                        intent.putExtra("isThird", false);
                        intent.setClass(this, Setting_BindingPhone_OneActivity.class);
                        startActivity(intent);
                    } else {//修改手机号
                        intent = new Intent();
                        intent.putExtra("cellPhone", user.getCellPhone());
                        intent.putExtra("dataFrom", 3);
                        intent.setClass(this, Setting_SafeVerify_Activity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_accountsafe_social:
                    intent = new Intent();
                    intent.setClass(this, Account_socialbindActivity.class);
                    intent.putExtra("user", user);
                    // Request code 100 is the one onActivityResult checks before reading back the
                    // updated user.
                    startActivityForResult(intent, 100);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the returned "user" extra is read, and resultCode is not checked, so any result
        // with data refreshes the rows.
        if (requestCode == 100) {
            if (data != null) {
                user = (UserInfo) data.getSerializableExtra("user");
                refreshUi();
            }
        }
    }


    @Override
    public void showUserInfo(UserInfo user) {
        /**请求绑定信息返回的回调*/
        if (user != null) {
            // A null result is ignored, and the previous state and rows stay as they were.
            this.user = user;
            Log.d("Settings_AccountSafeAct",user.getCellPhone());
            refreshUi();

        }
    }

    @Override
    public void showError(int errorCode) {

    }
}
