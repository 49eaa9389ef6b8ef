/*
 * Fills in per-platform share parameters for several kinds of content, through a share callback
 * whose single method receives the chosen platform and its pending ShareSDK parameter object and
 * edits that object in place. The constructor captures every input once: voice, album, activity,
 * group, image URL, link URL, voted flag and a numeric content type. onShare first switches on the
 * type, then compares the platform name against QZone, Sina Weibo, WeChat, WeChat Moments and QQ
 * to decide which fields to overwrite. QQ and QZone links go through setTitleUrl, WeChat and
 * Moments links through setUrl, and most Weibo branches only append a fixed suffix to the text
 * already present. Links are built by appending ids to the prefix fields, so except in the two
 * types that check for null, the objects a type reads must be non-null when onShare runs.
 */
package com.galvivan.share;

import callback.ShareParamsCallback;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galvivan.bean.ActivityInfo;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;

/**
 * Keeps only what the constructor stores and never changes it afterwards, so repeated onShare
 * calls for the same platform and incoming text produce the same edits.
 */
public class ShareParamsCustomizer implements ShareParamsCallback{

    /**
     * Each prefix ends with a query key and '=', so an id is appended directly; for example, voice
     * id 42 makes this link end in voiceId=42.
     */
    private String voiceShareUrl = "http://www.voice-share.example/mobile/voiceShareDetail/voiceShareDetail.html?voiceId=";
    /**
     * Takes the voice's album id rather than its own id, followed by '&isWeb=1', for voices whose
     * type is neither 0 nor 2.
     */
    private String payAlbumVoicesUrl = "http://www.voice-share.example/mobile/payAlbumVoices/payAlbumVoices.html?albumId=";
    private String albumShareUrl = "http://www.voice-share.example/mobile/albumShareDetail/albumShareDetail.html?albumId=";
    /**
     * Chosen instead of albumShareUrl when the album type is 2, again followed by '&isWeb=1'.
     */
    private String payAlbumShareUrl = "http://www.voice-share.example/mobile/payAlbumShare/payAlbumShare.html?albumId=";
    private String activityIndexUrl = "http://www.voice-share.example/mobile/activity/activityIndex.html?activityId=";
    /**
     * Takes two parameters: the activity id is appended, then '&voiceId=' and the voice id.
     */
    private String voiceShareActivityUrl = "http://www.voice-share.example/mobile/activity/voiceShare.html?activityId=";
    private String groupShareUrl = "http://www.voice-share.example/mobile/groupShare/groupShare.html?groupId=";
    /**
     * Used for voices of type 2, whose own id is appended as the live id.
     */
    private String liveStartUrl = "http://www.voice-share.example/mobile/liveFrist/liveStart.html?liveId=";

    /**
     * Read by types 0, 3 and 7; only type 7 checks it for null before use.
     */
    private AudioItem voice;

    /**
     * Read by types 1 and 5 for its name, cover, id and album type.
     */
    private Album album;

    /**
     * Read by types 2 and 3 for its id, title and image.
     */
    private ActivityInfo activity;

    /**
     * Read only by type 6.
     */
    private GroupInfo group;

    /**
     * Image for types 0, 3, 4 and 7; for type 8 it is passed as the image path itself, and nothing
     * is set unless it is non-null.
     */
    private String imageUrl;

    /**
     * Ready-made link used as-is by types 4, 5, 9 and 10; no id is appended to it.
     */
    private String url;

    /**
     * Only type 3 reads it, to switch between the voice's own title with a vote appeal and the
     * generic title with the voice title as text.
     */
    private boolean voted;
    // 0-单声音分享，1-专辑分享，2-活动链接分享，3-活动投票，4-机器人，5-专辑文案链接分享，6-群组分享，7-声音链接分享，8-图片分享，9-主播招募，10-合伙人招募
    private int type;

    /**
     * Stores every argument unchanged and checks nothing; a caller can pass null for whatever the
     * chosen type does not read.
     */
    public ShareParamsCustomizer(AudioItem voice, Album album, ActivityInfo activity,GroupInfo group, String imageUrl, String url, boolean voted, int type){

        this.voice = voice;
        this.album = album;
        this.imageUrl = imageUrl;
        this.activity = activity;
        this.group = group;
        this.url = url;
        this.voted = voted;
        this.type = type;
    }

    /**
     * Edits shareParams in place and returns nothing. An unknown type matches no case and leaves
     * the parameters untouched. An unlisted platform gets no edits, except in types 5, 9 and 10,
     * which set share type, title and text before looking at the platform.
     */
    @Override
    public void onShare(Platform platform, Platform.ShareParams shareParams) {

        // Every case ends in break, so exactly one content type is applied per call.
        switch (type) {
            case 0: // 单个声音分享

                // QZone keeps the incoming text but trims it to the part before the first '<<', so
                // 'Song<<Album>>' becomes 'Song' and text that starts with '<<' becomes empty;
                // getText must return non-null here.
                if (QZone.NAME.equals(platform.getName())) {

                    shareParams.setTitle("声享:分享声音之美");

                    // Voice type picks the link. Type 0 uses the voice id, type 2 the live page
                    // with the voice id, and any other value the paid album page keyed by the
                    // album id. For example, type 1 with album id 42 gives the prefix plus
                    // 42&isWeb=1.
                    if (voice.getVoiceType() == 0) {

                        shareParams.setTitleUrl(voiceShareUrl + voice.getId());

                    } else if (voice.getVoiceType() == 2) {

                        // Live voices replace the generic title set just above with their own
                        // title.
                        shareParams.setTitle(voice.getTitle());

                        shareParams.setTitleUrl(liveStartUrl + voice.getId());

                    } else {

                        shareParams.setTitleUrl(payAlbumVoicesUrl + voice.getAlbumId() + "&isWeb=1");
                    }

                    // 只保留第一个 "<<" 之前的文字
                    shareParams.setText(shareParams.getText().split("<<")[0]);

                    // sina weibo
                } else if (SinaWeibo.NAME.equals(platform.getName())) {

                    // Appends a fixed attribution suffix to the text the parameters already carry;
                    // nothing else is changed for Weibo.
                    shareParams.setText(shareParams.getText() + " （分享自@声享官方）");

                    // wechat
                } else if (Wechat.NAME.equals(platform.getName())) {

                    // Music type is the default here; the live branch below overrides it with
                    // webpage type, so this call must come before the voice-type check.
                    shareParams.setShareType(Platform.SHARE_MUSIC);

                    shareParams.setTitle("声享:分享声音之美");
                    shareParams.setText(voice.getTitle());
                    shareParams.setImageUrl(imageUrl);
                    shareParams.setMusicUrl(voice.getAudioUrl());

                    if (voice.getVoiceType() == 0) {

                        shareParams.setUrl(voiceShareUrl + voice.getId());

                    } else if (voice.getVoiceType() == 2) {

                        // Overrides the share type, title and text set above, while the music URL
                        // set earlier stays on the parameters.
                        shareParams.setShareType(Platform.SHARE_WEBPAGE);
                        shareParams.setTitle(voice.getTitle());
                        shareParams.setText("我正在声享开直播，快来听吧");

                        shareParams.setUrl(liveStartUrl + voice.getId());
                    } else {

                        shareParams.setUrl(payAlbumVoicesUrl + voice.getAlbumId() + "&isWeb=1");
                    }
                    //wechat moments
                } else if (WechatMoments.NAME.equals(platform.getName())) {

                    // Same shape as the WeChat branch, but the title is the voice title and the
                    // text its description rather than the generic title and the voice title.
                    shareParams.setShareType(Platform.SHARE_MUSIC);

                    shareParams.setTitle(voice.getTitle());
                    shareParams.setText(voice.getDescription());
                    shareParams.setImageUrl(imageUrl);
                    shareParams.setMusicUrl(voice.getAudioUrl());

                    if (voice.getVoiceType() == 0) {

                        shareParams.setUrl(voiceShareUrl + voice.getId());

                    } else if (voice.getVoiceType() == 2) {

                        shareParams.setShareType(Platform.SHARE_WEBPAGE);
                        shareParams.setTitle(voice.getTitle());
                        shareParams.setText("我正在声享开直播，快来听吧");

                        shareParams.setUrl(liveStartUrl + voice.getId());
                    } else {

                        shareParams.setUrl(payAlbumVoicesUrl + voice.getAlbumId() + "&isWeb=1");
                    }

                } else if (QQ.NAME.equals(platform.getName())) {

                    // Webpage type with the description as text; live voices swap in their own
                    // title and a fixed live message.
                    shareParams.setShareType(Platform.SHARE_WEBPAGE);

                    shareParams.setText(voice.getDescription());

                    shareParams.setTitle("声享:分享声音之美");

                    if (voice.getVoiceType() == 0) {

                        shareParams.setTitleUrl(voiceShareUrl + voice.getId());

                    } else if (voice.getVoiceType() == 2) {

                        shareParams.setTitle(voice.getTitle());
                        shareParams.setText("我正在声享开直播，快来听吧");

                        shareParams.setTitleUrl(liveStartUrl + voice.getId());
                    } else {

                        shareParams.setTitleUrl(payAlbumVoicesUrl + voice.getAlbumId() + "&isWeb=1");
                    }
                }

                break;
            case 1: // 专辑分享

                // Album type 2 selects the paid album share page with '&isWeb=1', and any other
                // type the plain album page; the same choice repeats for each platform below.
                if (QZone.NAME.equals(platform.getName())) {

                    shareParams.setTitle(album.getName());

                    if (album.getAlbumType() == 2) {

                        shareParams.setTitleUrl(payAlbumShareUrl + album.getId() + "&isWeb=1");

                    } else {

                        shareParams.setTitleUrl(albumShareUrl + album.getId());
                    }

                    // sina weibo
                } else if (SinaWeibo.NAME.equals(platform.getName())) {

                    shareParams.setText(shareParams.getText() + " （分享自@声享官方）");

                    // wechat
                } else if (Wechat.NAME.equals(platform.getName())) {

                    // WeChat uses the generic title, while Moments and QQ use the album name; only
                    // WeChat and Moments also take the album cover as image.
                    shareParams.setShareType(Platform.SHARE_WEBPAGE);

                    shareParams.setTitle("声享:分享声音之美");
                    shareParams.setImageUrl(album.getCoverUrl());

                    if (album.getAlbumType() == 2) {

                        shareParams.setUrl(payAlbumShareUrl + album.getId() + "&isWeb=1");

                    } else {

                        shareParams.setUrl(albumShareUrl + album.getId());
                    }
                    //wechat moments
                } else if (WechatMoments.NAME.equals(platform.getName())) {

                    shareParams.setShareType(Platform.SHARE_WEBPAGE);

                    shareParams.setTitle(album.getName());
                    shareParams.setImageUrl(album.getCoverUrl());

                    if (album.getAlbumType() == 2) {

                        shareParams.setUrl(payAlbumShareUrl + album.getId() + "&isWeb=1");

                    } else {

                        shareParams.setUrl(albumShareUrl + album.getId());
                    }
                } else if (QQ.NAME.equals(platform.getName())) {

                    shareParams.setTitle(album.getName());

                    if (album.getAlbumType() == 2) {

                        shareParams.setTitleUrl(payAlbumShareUrl + album.getId() + "&isWeb=1");

                    } else {

                        shareParams.setTitleUrl(albumShareUrl + album.getId());
                    }
                }

                break;
            case 2: // 活动链接分享

                // QZone and QQ link straight to the activity page, while WeChat and Moments go
                // through a WeChat OAuth authorize link.
                if (QZone.NAME.equals(platform.getName())) {

                    shareParams.setTitle(activity.getTitle());
                    shareParams.setTitleUrl(activityIndexUrl + activity.getId());

                    // sina weibo
                } else if (SinaWeibo.NAME.equals(platform.getName())) {

                    shareParams.setText(shareParams.getText() + " （分享自@声享官方）");

                    // wechat
                } else if (Wechat.NAME.equals(platform.getName())) {

                    shareParams.setShareType(Platform.SHARE_WEBPAGE);

                    shareParams.setTitle("声享:分享声音之美");
                    shareParams.setImageUrl(activity.getImageUrl());
                    // The redirect target is percent-encoded inside redirect_uri, so the activity
                    // id and page name travel to the redirect and not to the authorize endpoint;
                    // that is why the '&' before activityPageName is written as %26. With activity
                    // id 7, the decoded redirect query reads
                    // activityId=7&activityPageName=activityIndex. The snsapi_base scope asks
                    // WeChat for the user's openid without a consent page.
                    shareParams.setUrl("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=http%3A%2F%2Fevents.voice-share.example%2Fjinjidian3.0%2FgetWxOpenId%3FactivityId%3D" + activity.getId() + "%26activityPageName%3DactivityIndex" + "&response_type=code&scope=snsapi_base#wechat_redirect");

                    //wechat moments
                } else if (WechatMoments.NAME.equals(platform.getName())) {

                    shareParams.setShareType(Platform.SHARE_WEBPAGE);

                    // Same link as WeChat, but titled with the activity title instead of the
                    // generic title.
                    shareParams.setTitle(activity.getTitle());
                    shareParams.setImageUrl(activity.getImageUrl());
                    shareParams.setUrl("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=http%3A%2F%2Fevents.voice-share.example%2Fjinjidian3.0%2FgetWxOpenId%3FactivityId%3D" + activity.getId() + "%26activityPageName%3DactivityIndex" + "&response_type=code&scope=snsapi_base#wechat_redirect");

                }else if (QQ.NAME.equals(platform.getName())) {

                    shareParams.setTitle(activity.getTitle());
                    shareParams.setTitleUrl(activityIndexUrl + activity.getId());

                }

                break;
            case 3: // 活动声音投票分享

                // This type reads both voice and activity on every listed platform except Weibo,
                // so both must be non-null.
                if (QZone.NAME.equals(platform.getName())) {

                    if (voted) {

                        shareParams.setTitle(voice.getTitle());

                    } else {

                        shareParams.setTitle("声享:分享声音之美");
                    }

                    // For example, activity 7 and voice 42 give the activity voice prefix followed
                    // by 7&voiceId=42.
                    shareParams.setTitleUrl(voiceShareActivityUrl + activity.getId() + "&voiceId=" + voice.getId());

                    // 只保留第一个 "<<" 之前的文字
                    shareParams.setText(shareParams.getText().split("<<")[0]);

                    // sina weibo
                } else if (SinaWeibo.NAME.equals(platform.getName())) {

                    shareParams.setText(shareParams.getText() + " （分享自@声享官方）");

                    // wechat
                } else if (Wechat.NAME.equals(platform.getName())) {

                    shareParams.setShareType(Platform.SHARE_MUSIC);

                    // Voted shares lead with the voice's title and a vote appeal; others use the
                    // generic title with the voice title as text.
                    if (voted) {

                        // 标题超过 12 个字时截断并加省略号
                        StringBuffer wechatShareTitle = new StringBuffer();

                        // Only this WeChat voted branch shortens the title. A 15-character title
                        // keeps its first 12 characters plus '...'; a title of 12 or fewer is kept
                        // whole, and a null title appends the text 'null'. Length counts UTF-16
                        // units, one per common Chinese character.
                        if (voice.getTitle() != null && voice.getTitle().length() > 12) {

                            wechatShareTitle.append(voice.getTitle().substring(0, 12));
                            wechatShareTitle.append("...");

                        } else {

                            wechatShareTitle.append(voice.getTitle());
                        }

                        shareParams.setTitle(wechatShareTitle.toString());
                        shareParams.setText("赞！快来帮我投上你宝贵的一票吧~");

                    } else {

                        shareParams.setTitle("声享:分享声音之美");
                        shareParams.setText(voice.getTitle());
                    }

                    shareParams.setImageUrl(imageUrl);
                    shareParams.setMusicUrl(voice.getAudioUrl());
                    // Same OAuth pattern as the activity link, with the voice id added inside the
                    // encoded redirect and voiceShare as the page name.
                    shareParams.setUrl("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=http%3A%2F%2Fevents.voice-share.example%2Fjinjidian3.0%2FgetWxOpenId%3FactivityId%3D" + activity.getId() + "%26voiceId%3D" + voice.getId() + "%26activityPageName%3DvoiceShare" + "&response_type=code&scope=snsapi_base#wechat_redirect");

                    //wechat moments
                } else if (WechatMoments.NAME.equals(platform.getName())) {

                    shareParams.setShareType(Platform.SHARE_MUSIC);

                    if (voted) {

                        shareParams.setTitle(voice.getTitle());
                        shareParams.setText("赞！快来帮我投上你宝贵的一票吧~");

                    } else {

                        shareParams.setTitle("声享:分享声音之美");
                        shareParams.setText(voice.getTitle());
                    }

                    shareParams.setImageUrl(imageUrl);
                    shareParams.setMusicUrl(voice.getAudioUrl());
                    shareParams.setUrl("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=http%3A%2F%2Fevents.voice-share.example%2Fjinjidian3.0%2FgetWxOpenId%3FactivityId%3D" + activity.getId() + "%26voiceId%3D" + voice.getId() + "%26activityPageName%3DvoiceShare" + "&response_type=code&scope=snsapi_base#wechat_redirect");

                }else if (QQ.NAME.equals(platform.getName())) {

                    // Same title and text choice as Moments, linked through the title URL like
                    // QZone.
                    if (voted) {

                        shareParams.setTitle(voice.getTitle());
                        shareParams.setText("赞！快来帮我投上你宝贵的一票吧~");

                    } else {

                        shareParams.setTitle("声享:分享声音之美");
                        shareParams.setText(voice.getTitle());
                    }

                    shareParams.setTitleUrl(voiceShareActivityUrl + activity.getId() + "&voiceId=" + voice.getId());
                }

                break;
            case 4: // 机器人分享

                // All four non-Weibo platforms receive the same fixed title, text, image and the
                // caller's url; only the setter for the link differs.
                if (QZone.NAME.equals(platform.getName())) {

                    shareParams.setShareType(Platform.SHARE_WEBPAGE);

                    shareParams.setTitle("声享宝宝儿童机器人");
                    shareParams.setText("亲子社交 听·见·爱\n我们关爱孩子的成长，我们关心孩子的健康；我们想让宝贝感知世界，但不愿让宝贝恋上手机");
                    shareParams.setImageUrl(imageUrl);
                    shareParams.setTitleUrl(url);

                    // sina weibo
                } else if (SinaWeibo.NAME.equals(platform.getName())) {

                    shareParams.setText(shareParams.getText() + " （分享自@声享官方）");

                    // wechat
                } else if (Wechat.NAME.equals(platform.getName())) {

                    shareParams.setShareType(Platform.SHARE_WEBPAGE);

                    shareParams.setTitle("声享宝宝儿童机器人");
                    shareParams.setText("亲子社交 听·见·爱\n我们关爱孩子的成长，我们关心孩子的健康；我们想让宝贝感知世界，但不愿让宝贝恋上手机");
                    shareParams.setImageUrl(imageUrl);
                    shareParams.setUrl(url);

                    //wechat moments
                } else if (WechatMoments.NAME.equals(platform.getName())) {

                    shareParams.setShareType(Platform.SHARE_WEBPAGE);

                    shareParams.setTitle("声享宝宝儿童机器人");
                    shareParams.setText("亲子社交 听·见·爱\n我们关爱孩子的成长，我们关心孩子的健康；我们想让宝贝感知世界，但不愿让宝贝恋上手机");
                    shareParams.setImageUrl(imageUrl);
                    shareParams.setUrl(url);

                }else if (QQ.NAME.equals(platform.getName())) {

                    shareParams.setShareType(Platform.SHARE_WEBPAGE);

                    shareParams.setTitle("声享宝宝儿童机器人");
                    shareParams.setText("亲子社交 听·见·爱\n我们关爱孩子的成长，我们关心孩子的健康；我们想让宝贝感知世界，但不愿让宝贝恋上手机");
                    shareParams.setImageUrl(imageUrl);
                    shareParams.setTitleUrl(url);

                }

                break;
            case 5: // 带专辑文案的链接分享

                // Set before the platform check, so every platform, including unlisted ones, gets
                // webpage type, the generic title, text built from the album name, and the cover.
                shareParams.setShareType(Platform.SHARE_WEBPAGE);

                shareParams.setTitle("声享:分享声音之美");
                shareParams.setText(album.getName()+"\n声音里动人的故事，献给最有情怀的你");
                shareParams.setImageUrl(album.getCoverUrl());

                if (QZone.NAME.equals(platform.getName())) {

                    shareParams.setTitleUrl(url);

                } else if (SinaWeibo.NAME.equals(platform.getName())) {

                    // Replaces rather than appends: the album text set above is dropped, and Weibo
                    // gets only the url plus the attribution suffix.
                    shareParams.setText(url + " （分享自@声享官方）");

                } else if (Wechat.NAME.equals(platform.getName())) {

                    shareParams.setUrl(url);

                } else if (WechatMoments.NAME.equals(platform.getName())) {

                    shareParams.setUrl(url);

                } else if (QQ.NAME.equals(platform.getName())) {

                    shareParams.setTitleUrl(url);

                }

                break;
            case 6: // 群组分享

                // Group name and introduction fill the title and text on every non-Weibo platform,
                // linked by group id.
                if (QZone.NAME.equals(platform.getName())) {

                    shareParams.setTitle(group.getName());
                    shareParams.setText(group.getIntroduction());
                    shareParams.setTitleUrl(groupShareUrl + group.getId());

                } else if (SinaWeibo.NAME.equals(platform.getName())) {

                    shareParams.setText(shareParams.getText()+ " （分享自@声享官方）");

                } else if (Wechat.NAME.equals(platform.getName())) {

                    shareParams.setShareType(Platform.SHARE_WEBPAGE);

                    shareParams.setTitle(group.getName());
                    shareParams.setText(group.getIntroduction());
                    shareParams.setUrl(groupShareUrl + group.getId());

                } else if (WechatMoments.NAME.equals(platform.getName())) {

                    shareParams.setShareType(Platform.SHARE_WEBPAGE);

                    shareParams.setTitle(group.getName());
                    shareParams.setText(group.getIntroduction());
                    shareParams.setUrl(groupShareUrl + group.getId());

                } else if (QQ.NAME.equals(platform.getName())) {

                    shareParams.setTitle(group.getName());
                    shareParams.setText(group.getIntroduction());
                    shareParams.setTitleUrl(groupShareUrl + group.getId());

                }

                break;
            case 7: // 声音链接分享（需有声音）

                // Without a voice, nothing is set for any platform.
                if (voice != null) {

                    if (QZone.NAME.equals(platform.getName())) {

                        shareParams.setShareType(Platform.SHARE_WEBPAGE);

                        shareParams.setTitle(voice.getTitle());
                        // The audio URL serves as both text and link, so the share points at the
                        // audio address itself rather than a page built from the voice id.
                        shareParams.setText(voice.getAudioUrl());
                        shareParams.setImageUrl(imageUrl);
                        shareParams.setTitleUrl(voice.getAudioUrl());

                    } else if (SinaWeibo.NAME.equals(platform.getName())) {

                        shareParams.setText(shareParams.getText() + " （分享自@声享官方）");

                    } else if (Wechat.NAME.equals(platform.getName())) {

                        shareParams.setShareType(Platform.SHARE_WEBPAGE);

                        shareParams.setTitle(voice.getTitle());
                        shareParams.setText(voice.getAudioUrl());
                        shareParams.setImageUrl(imageUrl);
                        shareParams.setUrl(voice.getAudioUrl());

                    } else if (WechatMoments.NAME.equals(platform.getName())) {

                        shareParams.setShareType(Platform.SHARE_WEBPAGE);

                        shareParams.setTitle(voice.getTitle());
                        shareParams.setText(voice.getAudioUrl());
                        shareParams.setImageUrl(imageUrl);
                        shareParams.setUrl(voice.getAudioUrl());

                    } else if (QQ.NAME.equals(platform.getName())) {

                        shareParams.setShareType(Platform.SHARE_WEBPAGE);

                        shareParams.setTitle(voice.getTitle());
                        shareParams.setText(voice.getAudioUrl());
                        shareParams.setImageUrl(imageUrl);
                        shareParams.setTitleUrl(voice.getAudioUrl());

                    }

                }

                break;
            case 8: // 单个图片分享

                // Weibo has no branch here, so a Weibo share of this type keeps its incoming
                // parameters.
                if (imageUrl != null) {

                    if (QZone.NAME.equals(platform.getName())) {

                        shareParams.setShareType(Platform.SHARE_IMAGE);
                        // The value goes through the image path setter, not setImageUrl as in the
                        // other types.
                        shareParams.setImagePath(imageUrl);

                    } else if (Wechat.NAME.equals(platform.getName())) {

                        shareParams.setShareType(Platform.SHARE_IMAGE);
                        shareParams.setImagePath(imageUrl);

                    } else if (WechatMoments.NAME.equals(platform.getName())) {

                        shareParams.setShareType(Platform.SHARE_IMAGE);
                        shareParams.setImagePath(imageUrl);

                    } else if (QQ.NAME.equals(platform.getName())) {

                        shareParams.setShareType(Platform.SHARE_IMAGE);
                        shareParams.setImagePath(imageUrl);

                    }

                }

                break;

                case 9: // 实现主播梦想
                    // Common fields come first so that platforms without a branch still receive
                    // them; QQ and QZone get the url as title link, WeChat and Moments as url.
                    shareParams.setShareType(Platform.SHARE_WEBPAGE);
                    shareParams.setTitle("实现主播梦想，从这里开始");
                    shareParams.setText("邀您加入声享当主播，让世界听见您的声音");
                    if (QZone.NAME.equals(platform.getName())) {

                        shareParams.setTitleUrl(url);

                    } else if (SinaWeibo.NAME.equals(platform.getName())) {

                        // Overwrites the invitation text set above with the url plus the
                        // attribution suffix.
                        shareParams.setText(url + " （分享自@声享官方）");

                    } else if (Wechat.NAME.equals(platform.getName())) {

                        shareParams.setUrl(url);

                    } else if (WechatMoments.NAME.equals(platform.getName())) {

                        shareParams.setUrl(url);

                    } else if (QQ.NAME.equals(platform.getName())) {

                        shareParams.setTitleUrl(url);

                    }

                    break;

                case 10: // 合伙人计划邀请
                    // Same structure as type 9, with a different fixed title and text.
                    shareParams.setShareType(Platform.SHARE_WEBPAGE);
                    shareParams.setTitle("诚邀您加入声享合伙人计划");
                    shareParams.setText("声享平台重点扶持合伙人，助您实现主播梦，让您名利双收");

                    if (QZone.NAME.equals(platform.getName())) {
                        shareParams.setTitleUrl(url);
                    } else if (SinaWeibo.NAME.equals(platform.getName())) {
                        // As in type 9, Weibo loses the invitation text and gets only the url plus
                        // the suffix.
                        shareParams.setText(url + " （分享自@声享官方）");
                    } else if (Wechat.NAME.equals(platform.getName())) {
                        shareParams.setUrl(url);
                    } else if (WechatMoments.NAME.equals(platform.getName())) {
                        shareParams.setUrl(url);
                    } else if (QQ.NAME.equals(platform.getName())) {
                        shareParams.setTitleUrl(url);
                    }

                    break;
        }
    }
}
