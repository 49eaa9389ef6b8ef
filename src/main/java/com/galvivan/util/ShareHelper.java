/*
 * Builds and shows a OnekeyShare dialog for each kind of shareable content: audio, album,
 * activity, activity audio, device picture, album message, group, audio title and file. Each
 * method assembles the share text (usually a description cut to 60 characters, a " >> " separator
 * and a web page link keyed by the content id) and picks a remote image or a fallback image file
 * under external storage. It then excludes platforms, attaches a ShareParamsCustomizer whose last
 * argument is a per-method kind code, and shows the dialog. All but shareAudioText and shareFile
 * first call reportShare, which sends the content id and a share code over the socket connection.
 */
package com.galvivan.util;

import Jjd.messagePush.vo.reporting.req.ShareThirdPartyReq;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import com.melrorio.galvivan.R;
import com.galvivan.bean.ActivityInfo;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.AudioShareToGroupActivity;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.PlayAudio_AudioForwardPublishActivity;
import com.galvivan.activities.my.FriendListActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.protocol.SocketManager;
import com.galvivan.share.ShareParamsCustomizer;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;

/**
 * 分享工具
 */
public class ShareHelper {

    /**
     * 分享录音
     *
     * @param audio
     * @param siteUrl
     * @param resources
     * @param context
     */
    public static void shareAudio(final AudioItem audio, final String siteUrl, final Resources resources, final Context context) {

        // External storage root; the fallback logo image is read from under it when the audio has
        // no usable image.
        File sdcardDir = Environment.getExternalStorageDirectory();
        OnekeyShare ad = new OnekeyShare();
        // In-app friend and group entries appear for public audio whose source type is not 1, and
        // for any audio of source type 2; e.g. public type 0 shows them, public type 1 and private
        // type 0 do not.
        if ((audio.getSourceType() != 1 && audio.isPublic()) ||
                audio.getSourceType() == 2) {
            ad.addItem(BitmapFactory.decodeResource(resources, R.drawable.logo_friend), "声享好友", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each custom entry needs both the login flag and a non-zero user id;
                    // otherwise it opens LoginActivity with into_type 1 instead of the target
                    // screen.
                    if (AppConfig.isLogin && 0 != AppApplication.userSession.getUserId()) {
                        // 进入到好友列表
                        Intent it = new Intent();
                        // This UserInfo carries just the session user's id to FriendListActivity.
                        UserInfo user = new UserInfo();
                        user.setId(AppApplication.userSession.getUserId());
                        it.putExtra("audio", audio);
                        it.putExtra("user", user);
                        it.setClass(context, FriendListActivity.class);
                        context.startActivity(it);
                    } else {
                        Intent it = new Intent();
                        it.putExtra("into_type", 1);
                        it.setClass(context, LoginActivity.class);
                        context.startActivity(it);
                    }
                }
            });
            ad.addItem(BitmapFactory.decodeResource(resources, R.drawable.logo_grop), "群组", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppConfig.isLogin && 0 != AppApplication.userSession.getUserId()) {
                        Intent it = new Intent();
                        it.putExtra("audio", audio);
                        // The group entry and the device entry below both open
                        // AudioShareToGroupActivity and differ only in this type extra, 1 here and
                        // 2 there.
                        it.putExtra("type", 1);
                        it.setClass(context, AudioShareToGroupActivity.class);
                        context.startActivity(it);
                    } else {
                        Intent it = new Intent();
                        it.putExtra("into_type", 1);
                        it.setClass(context, LoginActivity.class);
                        context.startActivity(it);
                    }
                }
            });
        }

        // The share is reported as soon as the dialog is built, before any platform is chosen:
        // source type 0 reports code 1, type 1 reports 6, any other type reports 11.
        if (audio.getSourceType() == 0) {
            reportShare(audio.getId(), 1);
        } else if (audio.getSourceType() == 1) {
            reportShare(audio.getId(), 6);
        } else {
            reportShare(audio.getId(), 11);
        }
        // The device entry is added when the audio is public, free, or of source type 0.
        if (audio.isPublic() || audio.isFree() || audio.getSourceType() == 0) {
            ad.addItem(BitmapFactory.decodeResource(resources, R.drawable.icon_share_to_device),
                    "设备", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppConfig.isLogin && 0 != AppApplication.userSession.getUserId()) {
                        Intent it = new Intent();
                        it.putExtra("audio", audio);
                        it.putExtra("type", 2);
                        it.setClass(context, AudioShareToGroupActivity.class);
                        context.startActivity(it);
                    } else {
                        Intent it = new Intent();
                        it.putExtra("into_type", 1);
                        it.setClass(context, LoginActivity.class);
                        context.startActivity(it);
                    }
                }
            });
        }
        // The personal-trend entry is offered only for source type 2 with sub-type 2.
        if (audio.getSourceType() == 2 && 2 == audio.getSubType()) {
            ad.addItem(BitmapFactory.decodeResource(resources, R.drawable.icon_share_to_trend),
                    "个人动态", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (AppConfig.isLogin && 0 != AppApplication.userSession.getUserId()) {
                                Intent it = new Intent();
                                it.putExtra("audio", audio);
                                it.setClass(context, PlayAudio_AudioForwardPublishActivity.class);
                                context.startActivity(it);
                            } else {
                                Intent it = new Intent();
                                it.putExtra("into_type", 1);
                                it.setClass(context, LoginActivity.class);
                                context.startActivity(it);
                            }
                        }
                    });
        }

        ad.excludePlatform("WechatFavorite");
        ad.excludePlatform("TencentWeibo");
        StringBuffer desc = new StringBuffer();
        // Source type 2 uses a fixed text; otherwise the audio text is cut to its first 60
        // characters plus "..." when longer than 60, e.g. 75 characters become 60 and "...".
        if (audio.getSourceType() == 2) {
            desc.append("我正在声享开直播，快来听吧");
        } else {
            if (audio.getText() != null && audio.getText().length() > 60) {
                desc.append(audio.getText().substring(0, 60));
                desc.append("...");
            } else {
                desc.append(audio.getText());
            }
        }
        // The closing quote and separator are appended whatever the text was.
        desc.append("\"");
        desc.append("  >>  ");
        // The link depends on source type: type 1 links the album page by album id, types 0 and 2
        // use the audio id, and other types get no link so the text ends with the separator.
        if (audio.getSourceType() == 0) {
            // 点点
            desc.append("http://www.voicecast.example/mobile/voiceShareDetail/voiceShareDetail.html?voiceId="
                    + audio.getId());
        } else if (audio.getSourceType() == 1) {
            // 专辑
            desc.append("http://www.voicecast.example/mobile/payAlbumVoices/payAlbumVoices.html?albumId=" + audio.getAlbumId() + "&" + "isWeb=1");
        } else if (audio.getSourceType() == 2) {
            // 直播
            desc.append("http://www.voicecast.example/mobile/liveH5/liveStart.html?liveId=" + audio.getId());
        }

        ad.setText(desc.toString());
        String imageUrl = "";

        // Image order: first entry of the image list if present and non-null, else a non-empty
        // cover URL, else the local logo file; imageUrl mirrors the choice so the customizer sees
        // the same image.
        if (audio.getImageUrls() != null && audio.getImageUrls().size() > 0 && audio.getImageUrls().get(0) != null) {
            ad.setImageUrl(audio.getImageUrls().get(0));
            imageUrl = audio.getImageUrls().get(0);
        } else if (audio.getCoverUrl() != null && audio.getCoverUrl().length() > 0) {
            ad.setImageUrl(audio.getCoverUrl());
            imageUrl = audio.getCoverUrl();
        } else {
            ad.setImagePath(sdcardDir.getPath() + "/com.clickku/logo.png");
            imageUrl = sdcardDir.getPath() + "/com.clickku/logo.png";
        }

        // siteUrl is optional; null leaves it unset.
        if (siteUrl != null) {
            ad.setSiteUrl(siteUrl);
        }
        ad.addShareParams(new ShareParamsCustomizer(audio, null, null, null, imageUrl, null, false, 0));
        // Shown with the caller's context, whereas the other methods use the application context.
        ad.show(context);
    }

    /**
     * 分享专辑
     *
     * @param album
     */
    public static void shareAlbum(Album album) {
        // Album type 2 reports code 9 and links the payAlbumShare page with isWeb=1; any other
        // type reports 2 and links the albumShareDetail page.
        if (album.getType() == 2) {
            reportShare(album.getId(), 9);
        } else {
            reportShare(album.getId(), 2);
        }
        File sdcardDir = Environment.getExternalStorageDirectory();
        OnekeyShare ad = new OnekeyShare();
        ad.excludePlatform("WechatFavorite");
        ad.excludePlatform("TencentWeibo");
        StringBuffer desc = new StringBuffer();
        // Same 60-character cut as for audio, then the album name is appended after its label.
        if (album.getText() != null && album.getText().length() > 60) {
            desc.append(album.getText().substring(0, 60));
            desc.append("...");
        } else {
            desc.append(album.getText());
        }
        desc.append("专辑名" + album.getName());
        desc.append("  >>  ");
        if (album.getType() == 2) {
            desc.append("http://www.voicecast.example/mobile/payAlbumShare/payAlbumShare.html?albumId=" + album.getId() + "&" + "isWeb=1");
        } else {
            desc.append("http://www.voicecast.example/mobile/albumShareDetail/albumShareDetail.html?albumId=" + album.getId());
        }

        ad.setText(desc.toString());
        // A non-empty cover URL is used as the image, otherwise the local logo file.
        if (album.getCoverUrl() != null && album.getCoverUrl().length() > 0) {
            ad.setImageUrl(album.getCoverUrl());
        } else {
            ad.setImagePath(sdcardDir.getPath() + "/com.clickku/logo.png");
        }
        ad.addShareParams(new ShareParamsCustomizer(null, album, null, null, null, null, false, 1));
        ad.show(AppApplication.context);
    }

    /**
     * 分享活动
     *
     * @param activityInfo
     */
    public static void shareActivity(ActivityInfo activityInfo) {
        // Activities always report code 3 against the activity id.
        reportShare(activityInfo.getId(), 3);
        File sdcardDir = Environment.getExternalStorageDirectory();
        OnekeyShare ad = new OnekeyShare();
        ad.excludePlatform("WechatFavorite");
        ad.excludePlatform("TencentWeibo");
        StringBuffer desc = new StringBuffer();
        // The activity description is cut to 60 characters plus "..." when longer, followed by the
        // activity name.
        if (activityInfo.getDescription() != null && activityInfo.getDescription().length() > 60) {
            desc.append(activityInfo.getDescription().substring(0, 60));
            desc.append("...");
        } else {
            desc.append(activityInfo.getDescription());
        }
        desc.append("活动名" + activityInfo.getName());
        desc.append("  >>  ");
        desc.append("http://www.voicecast.example/mobile/activity/activityIndex.html?activityId=" + activityInfo.getId());

        ad.setText(desc.toString());
        if (activityInfo.getImageUrl() != null && activityInfo.getImageUrl().length() > 0) {
            ad.setImageUrl(activityInfo.getImageUrl());
        } else {
            ad.setImagePath(sdcardDir.getPath() + "/com.clickku/logo.png");
        }
        ad.addShareParams(new ShareParamsCustomizer(null, null, activityInfo, null, null, null, false, 2));
        ad.show(AppApplication.context);
    }

    /**
     * 分享活动点点
     *
     * @param activityInfo
     * @param audio
     * @param isLike
     */
    public static void shareActivityVoice(ActivityInfo activityInfo, AudioItem audio, boolean isLike) {
        // isLike selects report code 4 over 5 and, below, replaces the audio text with a fixed
        // vote message whatever the text length; only when isLike is false is the text cut at 60
        // characters.
        if (isLike) {
            reportShare(audio.getId(), 4);
        } else {
            reportShare(audio.getId(), 5);
        }
        File sdcardDir = Environment.getExternalStorageDirectory();
        OnekeyShare ad = new OnekeyShare();
        ad.excludePlatform("WechatFavorite");
        ad.excludePlatform("TencentWeibo");
        StringBuffer desc = new StringBuffer();
        if (audio.getText() != null && audio.getText().length() > 60) {
            if (isLike) {
                desc.append("赞！快来帮我投上你宝贵的一票吧~");
            } else {
                desc.append(audio.getText().substring(0, 60));
                desc.append("...");
            }
        } else {
            if (isLike) {
                desc.append("赞！快来帮我投上你宝贵的一票吧~");
            } else {
                desc.append(audio.getText());
            }
        }
        desc.append("\"");
        desc.append("  >>  ");
        // The link carries both the activity id and the audio id.
        desc.append("http://www.voicecast.example/mobile/activity/voiceShare.html?activityId=" + activityInfo.getId()
                + "&voiceId=" + audio.getId());

        ad.setText(desc.toString());
        String imageUrl = "";
        if (audio.getCoverUrl() != null && audio.getCoverUrl().length() > 0) {
            ad.setImageUrl(audio.getCoverUrl());
            imageUrl = audio.getCoverUrl();
        } else {
            ad.setImagePath(sdcardDir.getPath() + "/com.clickku/logo.png");
            imageUrl = sdcardDir.getPath() + "/com.clickku/logo.png";
        }
        // isLike is also passed on to the customizer, with kind code 3.
        ad.addShareParams(new ShareParamsCustomizer(audio, null, activityInfo, null, imageUrl, null, isLike, 3));
        ad.show(AppApplication.context);
    }

    public static void shareDeviceLogo(String content, int type) {
        // Reported against the session user's id, not a content id, with code 8.
        reportShare(AppApplication.userSession.getUserId(), 8);

        File sdcardDir = Environment.getExternalStorageDirectory();
        OnekeyShare ad = new OnekeyShare();
        ad.excludePlatform("WechatFavorite");
        ad.excludePlatform("TencentWeibo");
        StringBuffer desc = new StringBuffer();
        desc.append(content);
        ad.setText(desc.toString());

        String imagePath = "";
        // type 4 picks the device image file, any other type the logo file; the same type is also
        // passed as the customizer's kind code.
        if (type == 4) {
            ad.setImagePath(sdcardDir.getPath() + "/com.clickku/device.png");
            imagePath = sdcardDir.getPath() + "/com.clickku/device.png";
        } else {
            ad.setImagePath(sdcardDir.getPath() + "/com.clickku/logo.png");
            imagePath = sdcardDir.getPath() + "/com.clickku/logo.png";
        }
        ad.addShareParams(new ShareParamsCustomizer(null, null, null, null, imagePath, content, false, type));
        ad.show(AppApplication.context);
    }

    public static void shareAlbumMessage(String content, Album album) {
        // Reports code 7 against the album id.
        reportShare(album.getId(), 7);
        OnekeyShare ad = new OnekeyShare();
        ad.excludePlatform("WechatFavorite");
        ad.excludePlatform("TencentWeibo");
        // No text or image is set on the dialog itself; content reaches the share only through the
        // customizer, with kind code 5.
        ad.addShareParams(new ShareParamsCustomizer(null, album, null, null, null, content, false, 5));
        ad.show(AppApplication.context);
    }

    public static void shareGroup(GroupInfo group) {
        // Reports code 10 against the group id.
        reportShare(group.getId(), 10);
        // A null or empty description is replaced by the default.
        if (group.getDescription() == null
                || group.getDescription().length() <= 0) {
            // This writes into the caller's GroupInfo, so the default description stays on that
            // object after the call.
            group.setDescription("这是一个神秘的组织，加入他们一探究竟吧！");
        }
        File sdcardDir = Environment.getExternalStorageDirectory();
        OnekeyShare ad = new OnekeyShare();
        ad.excludePlatform("WechatFavorite");
        ad.excludePlatform("TencentWeibo");
        StringBuffer desc = new StringBuffer();
        if (group.getDescription() != null
                && group.getDescription().length() > 60) {
            desc.append(group.getDescription().substring(0, 60));
            desc.append("...");
        } else {
            desc.append(group.getDescription());
        }
        desc.append("  >>  ");
        desc.append("http://www.voicecast.example/mobile/groupShare/groupShare.html?groupId=" + group.getId());

        ad.setText(desc.toString());
        if (group.getImageUrl() != null && group.getImageUrl().length() > 0) {
            // Unlike the other methods, the group image goes through AppConfig.toImageUrl before
            // use.
            ad.setImageUrl(AppConfig.toImageUrl(group.getImageUrl()));
        } else {
            ad.setImagePath(sdcardDir.getPath() + "/com.clickku/logo.png");
        }
        ad.addShareParams(new ShareParamsCustomizer(null, null, null, group, null, null, false, 6));
        ad.show(AppApplication.context);
    }

    /**
     * Shares only the audio title with the local logo image, sends no report, and uses kind code
     * 7.
     */
    public static void shareAudioText(AudioItem audio) {
        OnekeyShare ad = new OnekeyShare();
        ad.excludePlatform("WechatFavorite");
        ad.excludePlatform("TencentWeibo");
        File sdcardDir = Environment.getExternalStorageDirectory();

        StringBuffer desc = new StringBuffer();
        desc.append(audio.getTitle());
        ad.setText(desc.toString());

        String imagePath = "";
        ad.setImagePath(sdcardDir.getPath() + "/com.clickku/logo.png");
        imagePath = sdcardDir.getPath() + "/com.clickku/logo.png";
        ad.addShareParams(new ShareParamsCustomizer(audio, null, null, null, imagePath, null, false, 7));
        ad.show(AppApplication.context);
    }

    /**
     * 分享文件
     * @param content
     */
    public static void shareFile(String content) {
        // Two more platforms are excluded here than in the other methods.
        OnekeyShare ad = new OnekeyShare();
        ad.excludePlatform("WechatFavorite");
        ad.excludePlatform("TencentWeibo");
        ad.excludePlatform("SinaWeibo");
        ad.excludePlatform("QZone");
        File sdcardDir = Environment.getExternalStorageDirectory();

        // content is appended to the external storage path to locate the image file, which is
        // shared with kind code 8.
        ad.setImagePath(sdcardDir.getPath() + content);
        String imagePath = sdcardDir.getPath() + "/" + content;
        ad.addShareParams(new ShareParamsCustomizer(null, null, null, null, imagePath, null, false, 8));
        ad.show(AppApplication.context);
    }

    /**
     * Builds a ShareThirdPartyReq from the id and code, serializes it with toByteArray and sends
     * it through the SocketManager instance under a fixed request code, with null as the last
     * argument; nothing here waits for or reads a reply. Callers pass audio, album, activity,
     * group or user ids as voiceId.
     */
    public static void reportShare(long voiceId, long shareType) {
        ShareThirdPartyReq vo = new ShareThirdPartyReq.Builder()
                .shareId(voiceId)
                .shareType(shareType)
                .build();
        SocketManager.getInstance(AppApplication.context).sendRequest(-267194365, vo.toByteArray(), null);
    }
}
