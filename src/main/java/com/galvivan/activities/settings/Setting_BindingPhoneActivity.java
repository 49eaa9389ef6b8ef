package com.galvivan.activities.settings;

import android.os.Bundle;

import com.galvivan.application.AppApplication;

/**
 * 更换绑定手机号：输入新手机号，发送短信验证码，验证后以当前密码绑定 (the change-phone form of
 * Setting_BindingPhone_OneActivity, for the logged-in user's bound phone).
 */
public class Setting_BindingPhoneActivity extends Setting_BindingPhone_OneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("dataFrom", 3).putExtra("cellPhone", AppApplication.currentUser.getPhone());
        super.onCreate(savedInstanceState);
    }
}
