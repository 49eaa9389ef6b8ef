// Stand-in for ShareSDK (Mob) OnekeyShare: shares straight to the set platform, or shows a plain list of the platforms and custom entries to pick from; the share itself goes through Platform.share (no network).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

import callback.ShareParamsCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

    private static final String[] PLATFORMS = {SinaWeibo.NAME, TencentWeibo.NAME, QZone.NAME, QQ.NAME,
            Wechat.NAME, WechatMoments.NAME};

    private final HashSet<String> hiddenPlatforms = new HashSet<String>();
    private final ArrayList<String> logoLabels = new ArrayList<String>();
    private final ArrayList<View.OnClickListener> logoListeners = new ArrayList<View.OnClickListener>();
    private String text;
    private String imageUrl;
    private String imagePath;
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;
    private ShareParamsCallback paramsCallback;
    private String siteUrl;

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void excludePlatform(String platform) {
        addHiddenPlatform(platform);
    }

    public void addItem(Bitmap logo, String label, View.OnClickListener ocListener) {
        setCustomerLogo(logo, logo, label, ocListener);
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void addShareParams(ShareParamsCallback callback) {
        this.paramsCallback = callback;
    }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener ocListener) {
        logoLabels.add(label);
        logoListeners.add(ocListener);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void show(final Context context) {
        if (platform != null) {
            share(context, platform);
            return;
        }
        final ArrayList<String> names = new ArrayList<String>();
        for (String name : PLATFORMS) {
            if (!hiddenPlatforms.contains(name)) {
                names.add(name);
            }
        }
        ArrayList<String> labels = new ArrayList<String>(names);
        labels.addAll(logoLabels);
        new AlertDialog.Builder(context)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < names.size()) {
                            share(context, names.get(which));
                        } else {
                            logoListeners.get(which - names.size()).onClick(null);
                        }
                    }
                })
                .show();
    }

    private void share(Context context, String name) {
        Platform target = ShareSDK.getPlatform(context, name);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(text);
        params.setImageUrl(imageUrl);
        params.setImagePath(imagePath);
        if (customizeCallback != null) {
            customizeCallback.onShare(target, params);
        }
        if (paramsCallback != null) {
            paramsCallback.onShare(target, params);
        }
        target.share(params);
    }
}
