// Stand-in for ShareSDK (Mob) OnekeyShare: shares straight to the set platform, or shows a plain list of the platforms and custom entries to pick from; the share itself goes through Platform.share (no network) and its outcome is shown as a toast, as the library's own callback does.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import callback.ShareParamsCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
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

    /**
     * Kept but never copied into the share params here, whereas the library's OnekeyShare passes
     * the site URL on with the share.
     */
    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void addShareParams(ShareParamsCallback callback) {
        this.paramsCallback = callback;
    }

    /**
     * Both logos are ignored here and only the label becomes a list entry, whereas the library
     * shows the logo on the custom entry.
     */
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

    private void share(final Context context, String name) {
        Platform target = ShareSDK.getPlatform(context, name);
        target.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
            }
        });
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
