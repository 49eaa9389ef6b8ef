/*
 * Main settings screen: it shows the app version and cache size, and routes taps to account
 * security, cache clearing, update check, about page, terms and logout. SettingsPresenter does the
 * work and reports back through the TextCallback methods. setText carries the version, setHint the
 * cache size, hide follows a cache clear, and clear follows a logout. The account and logout rows
 * appear only for a logged-in user.
 */
package com.galvivan.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melrorio.galvivan.R;
import com.galvivan.activities.AboutWeActivity;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.register.RegisterAgreementActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.models.privateletter.PrivateLetterPushModel;
import com.galvivan.presenters.SettingsPresenter;
import com.galvivan.presenters.VersionUpdatePresenter;
import com.galvivan.presenters.activity.TextCallback;
import com.galvivan.util.AppConfig;

/**
 * 功能:设置页面
 */
public class SettingsMainActivity extends Activity implements TextCallback {
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static SettingsMainActivity instance = null;

    // 定义控件
    private TextView versionText, cacheSizeText;    // 版本/缓存显示
    private RelativeLayout accountLayout, logoutLayout;    // 「账号安全」布局、「退出登录」布局

    private SettingsPresenter presenter;
    private PlayerViewLinearLayout playerView;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settingsmain_main);
        instance = this;
        presenter = new SettingsPresenter(this, this);    // 实例化
        // Views must be bound before the two load calls, since their results are written into
        // versionText and cacheSizeText through setText and setHint.
        bindViews();
        presenter.loadCacheSize();    // 为缓存大小赋值
        presenter.loadVersionName();// 为当前版本赋值
        super.onCreate(savedInstanceState);
    }

    /**
     * 绑定属性
     */
    private void bindViews() {
        cacheSizeText = findViewById(R.id.tv_cachesize);
        playerView = findViewById(R.id.pv_settingsmain);
        versionText = findViewById(R.id.tv_versioncode);
        cacheSizeText = findViewById(R.id.tv_cachesize);
        logoutLayout = findViewById(R.id.layout_logoutlogin);
        accountLayout = findViewById(R.id.layout_account);
        // 根据登录状态选择「退出登录」显示否
        if (AppConfig.isLogin && 0 != AppApplication.instance.getUserId()) {// 已登录
            accountLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
        } else {// 未登录
            logoutLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 统一的事件控制方法
     *
     * @param v 被点击的控件
     */
    public void onClick_Event(View v) {
        // Handles clicks by view id, and ids not listed are ignored.
        switch (v.getId()) {
            case R.id.btn_settingsback:// 返回按钮
                finish();
                break;
            case R.id.layout_account:// 账号安全
                intent = new Intent();
                intent.setClass(this, Settings_AccountSafeActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_clearcache://清除缓存
                // "0B" is the text hide() writes after a clear, so once cleared, further taps do
                // nothing. The size is loaded only in onCreate.
                if (!"0B".equals(cacheSizeText.getText().toString())) {
                    presenter.clearCache();
                }
                break;
            case R.id.layout_checkversion:// 检查更新
                new VersionUpdatePresenter(this).checkUpdate(1);
                break;
            case R.id.layout_aboutyishuo:// 关于我们
                intent = new Intent();
                intent.setClass(this, AboutWeActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_item:// 使用条款
                intent = new Intent();
                intent.putExtra("type", 0);
                intent.setClass(this, RegisterAgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_logoutlogin://退出登录
                presenter.logout();//退出登录
                break;
        }
    }

    @Override
    protected void onPause() {
        // Pairs with StatService.onResume so the analytics library can track time spent on this
        // page.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    /**
     * 版本号
     */
    @Override
    public void setText(String text) {
        versionText.setText(text);
    }

    /**
     * 缓存文件大小
     */
    @Override
    public void setHint(String text) {
        cacheSizeText.setText(text);
    }

    /**
     * 已退出
     */
    @Override
    public void clear() {
        // Marks the app as logged out and releases the private-letter push model. It then opens
        // LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, passing this page's name as "fromPage". The
        // zoom transition is set right after finish so it applies to leaving this page.
        AppConfig.hasLoggedOut = true;
        PrivateLetterPushModel.getInstance().release();
        intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, LoginActivity.class);
        intent.putExtra("fromPage", "SettingsMainActivity");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    /**
     * 清除缓存
     */
    @Override
    public void hide() {
        // Writes the same "0B" text that onClick_Event checks to skip clearing an empty cache.
        cacheSizeText.setText("0B");
    }

    @Override
    protected void onDestroy() {
        // Releases the player view and tears down the presenter. presenter is then set to null so
        // it is not destroyed twice.
        playerView.release();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        super.onDestroy();
    }
}
