/*
 * Fills in per-platform share content for the ShareSDK one-key share flow, which calls onShare
 * with the chosen platform before sending. Each constructor sets a different group of fields, and
 * onShare picks its branch from which of them are non-null, checked in this order: audio alone,
 * album, activity alone, activity with audio, then website URL. Within a branch, the platform name
 * decides which ShareParams fields are overwritten; for Sina Weibo the existing text is only
 * extended. Platforms other than the five named ones, and objects matching no branch, leave
 * shareParams unchanged.
 */
package com.galvivan.share.customize;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galvivan.bean.Album;
import com.galvivan.bean.Audio;
import com.galvivan.bean.Square;

/**
 * 分享内容编辑类
 */
public class OwrShareContentCustomize implements ShareContentCustomizeCallback {
	/** 音频Bean file */
	private Audio audio;
	/** 专辑Bean file */
	private Album album;
	/** 活动Bean file */
	private Square square;
	/** 音频封面缩略图路径 */
	private String picPath;
	/** 网站分享地址 */
	private String shareUrl;
	/** 活动是否进行中 */
	private boolean isOngoing;

	/**
	 * 构造方法
	 */
	public OwrShareContentCustomize(Audio audio, Square square, String picPath,
			boolean isOngoing) {
		// A null square selects the plain audio branch in onShare; a non-null square together with
		// a non-null audio selects the activity voice branch, which is the only place isOngoing is
		// read.
		super();
		this.audio = audio;
		this.picPath = picPath;
		this.square = square;
		this.isOngoing = isOngoing;
	}

	/**
	 * 构造方法(网站分享)
	 */
	public OwrShareContentCustomize(String shareUrl, String picPath) {
		// Leaves audio, album and square null, so onShare can only reach the final website branch,
		// and only when shareUrl is non-null.
		super();
		this.shareUrl = shareUrl;
		this.picPath = picPath;
	}

	/**
	 * 构造方法
	 */
	public OwrShareContentCustomize(Album album) {
		// Only album is set here, so picPath stays null and the album branch takes its image from
		// the album cover instead.
		this.album = album;
	}

	/**
	 * Works on shareParams in place: some branches read the text already present (to split it or
	 * append to it), the rest overwrite title, text, image, URLs and share type for the matched
	 * platform.
	 */
	@Override
	public void onShare(Platform platform, Platform.ShareParams shareParams) {
		// 音频
		if (audio != null && square == null) {
			// QQ空间
			if (QZone.NAME.equals(platform.getName())) {
				shareParams.setTitle("悦听:分享声音之美");
				shareParams.setTitleUrl("http://www.voiceshare.example/voice/voice_share/"+audio.getVoiceId());
				// Keeps only the text before the first "<<"; for example "Nice voice<<more"
				// becomes "Nice voice", and text without "<<" is kept whole.
				shareParams.setText(shareParams.getText().split("<<")[0]);
				// 新浪微博
			} else if (SinaWeibo.NAME.equals(platform.getName())) {
				// No link, image or music fields are set for Weibo; the attribution suffix is
				// appended to whatever text is already in shareParams.
				shareParams.setText(shareParams.getText()
						+ " （分享自@悦听_分享声音之美）");
				// 微信好友
			} else if (Wechat.NAME.equals(platform.getName())) {
				// Music share type: the voice file path goes in as the music URL and the voice
				// share page as the link, with the app slogan as title and the voice name as text.
				shareParams.setShareType(Platform.SHARE_MUSIC);
				shareParams.setTitle("悦听:分享声音之美");
				shareParams.setText(audio.getVoiceName());
				shareParams.setImageUrl(picPath);
				shareParams.setMusicUrl(audio.getVoicePath());
 				shareParams.setUrl("http://www.voiceshare.example/voice/voice_share/"+audio.getVoiceId());
				// 微信朋友圈
			} else if (WechatMoments.NAME.equals(platform.getName())) {
				shareParams.setShareType(Platform.SHARE_MUSIC);
				// Unlike the WeChat friends case, the voice name becomes the title and the
				// author's nickname the text.
				shareParams.setTitle(audio.getVoiceName());
				shareParams.setText(audio.getNickname());
				shareParams.setImageUrl(picPath);
				shareParams.setMusicUrl(audio.getVoicePath());
				shareParams.setUrl("http://www.voiceshare.example/voice/voice_share/"+audio.getVoiceId());
				// qq分享
			} else if (QQ.NAME.equals(platform.getName())) {
				shareParams.setTitleUrl("http://www.voiceshare.example/voice/voice_share/"+audio.getVoiceId());
				shareParams.setText(audio.getNickname());
				shareParams.setTitle("悦听:分享声音之美");
			}
			// 专辑分享
		} else if (album != null) {
			if (QZone.NAME.equals(platform.getName())) {
				// Album shares point to the album share page keyed by album id; QZone and QQ carry
				// it through setTitleUrl, the WeChat platforms through setUrl.
				shareParams.setTitle(album.getAlbum_name());
				shareParams.setTitleUrl("http://www.voiceshare.example/album/album_share/"+album.getAlbumId());
				// 新浪微博
			} else if (SinaWeibo.NAME.equals(platform.getName())) {
				shareParams.setText(shareParams.getText()
						+ " （分享自@悦听专辑_你最动听）");
				// 微信好友
			} else if (Wechat.NAME.equals(platform.getName())) {
				// Webpage type rather than music, with the album cover as image, because the album
				// constructor never sets picPath or audio.
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle("悦听:分享声音之美");
				shareParams.setImageUrl(album.getAlbum_cover());
				shareParams.setUrl("http://www.voiceshare.example/album/album_share/"+album.getAlbumId());
				// 微信朋友圈
			} else if (WechatMoments.NAME.equals(platform.getName())) {
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle(album.getAlbum_name());
				shareParams.setImageUrl(album.getAlbum_cover());
				shareParams.setUrl("http://www.voiceshare.example/album/album_share/"+album.getAlbumId());
			} else if (QQ.NAME.equals(platform.getName())) {
				shareParams.setTitle(album.getAlbum_name());
				shareParams.setTitleUrl("http://www.voiceshare.example/album/album_share/"+album.getAlbumId());
			}
			// 活动主页面
		} else if (square != null && audio == null) {
			// QQ空间
			if (QZone.NAME.equals(platform.getName())) {
				// QZone and QQ link to the activity index page, passing the activity id as a query
				// parameter.
				shareParams.setTitle(square.getActivityName());
				shareParams.setTitleUrl("http://www.voiceshare.example/assets/activity/activityIndex.html"
						+ "?activityId=" + square.getActivityId());
				// 新浪微博
			} else if (SinaWeibo.NAME.equals(platform.getName())) {
				shareParams.setText(shareParams.getText()
						+ " （分享自@悦听_分享声音之美）");
				// 微信好友
			} else if (Wechat.NAME.equals(platform.getName())) {
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle("悦听:分享声音之美");
				shareParams.setImageUrl(square.getVoicePic());
				// The link is a WeChat OAuth authorize address with snsapi_base scope; its
				// redirect_uri is percent-encoded (%26, %3D), so the activity id and page name
				// stay inside the redirect instead of becoming top-level parameters.
				shareParams.setUrl("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&"
						+ "redirect_uri=http%3A%2F%2Fjjd.voiceshare.example%2Fjinjidian3.0%2FgetWxOpenId%3FactivityId%3D"
						+ square.getActivityId()
						+ "%26activityPageName%3DactivityIndex" + 
						"&response_type=code&scope=snsapi_base#wechat_redirect");
				// 微信朋友圈
			} else if (WechatMoments.NAME.equals(platform.getName())) {
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle(square.getActivityName());
				shareParams.setImageUrl(square.getVoicePic());
				shareParams.setUrl("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&"
						+ "redirect_uri=http%3A%2F%2Fjjd.voiceshare.example%2Fjinjidian3.0%2FgetWxOpenId%3FactivityId%3D"
						+ square.getActivityId()
						+ "%26activityPageName%3DactivityIndex" + 
						"&response_type=code&scope=snsapi_base#wechat_redirect");
			} else if (QQ.NAME.equals(platform.getName())) {
				shareParams.setTitle(square.getActivityName());
				shareParams.setTitleUrl("http://www.voiceshare.example/assets/activity/activityIndex.html"
						+ "?activityId=" + square.getActivityId());
			}
			// 活动子页面
		} else if (square != null && audio!=null) {
			// QQ空间
			if (QZone.NAME.equals(platform.getName())) {
				// While the activity is ongoing the share is titled with the voice name; otherwise
				// it falls back to the app slogan.
				if(isOngoing){
					shareParams.setTitle(audio.getVoiceName());
				}else{
					shareParams.setTitle("悦听:分享声音之美");
				}
				shareParams.setTitleUrl("http://www.voiceshare.example/assets/activity/voiceShare.html"
						+ "?activityId=" + square.getActivityId()
						+ "&voiceId=" + audio.getVoiceId());
				// Same split as the plain audio QZone case: only the text before the first "<<" is
				// kept.
				shareParams.setText(shareParams.getText().split("<<")[0]);
				// 新浪微博
			} else if (SinaWeibo.NAME.equals(platform.getName())) {
				shareParams.setText(shareParams.getText()
						+ " （分享自@悦听_分享声音之美）");
				// 微信好友
			} else if (Wechat.NAME.equals(platform.getName())) {
				shareParams.setShareType(Platform.SHARE_MUSIC);
				if(isOngoing){
					// 标题过长时截断为12个字符
					StringBuffer str = new StringBuffer();
					// Names longer than 12 characters are cut to their first 12 plus "..."; a
					// 15-character name yields 15 characters, 12 of them from the name, while
					// names of 12 or fewer are kept whole.
					if(audio.getVoiceName()!=null && audio.getVoiceName().length()>12){
						str.append(audio.getVoiceName().substring(0, 12));
						str.append("...");
					}else{
						str.append(audio.getVoiceName());
					}
					shareParams.setTitle(str.toString());
					// The vote appeal text is used only while the activity is ongoing; finished
					// activities show the voice name as text instead.
					shareParams.setText("赞！快来帮我投上你宝贵的一票吧~");
				}else{
					shareParams.setTitle("悦听:分享声音之美");
					shareParams.setText(audio.getVoiceName());
				}
    			shareParams.setImageUrl(picPath);
    			shareParams.setMusicUrl(audio.getVoicePath());
    			// Same encoded redirect as the activity main page, with the voice id added and the
    			// page name switched to voiceShare, so the redirect targets the single voice page.
    			shareParams.setUrl("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&"
						+ "redirect_uri=http%3A%2F%2Fjjd.voiceshare.example%2Fjinjidian3.0%2FgetWxOpenId%3FactivityId%3D"
						+ square.getActivityId()
						+ "%26voiceId%3D"
						+ audio.getVoiceId()
						+ "%26activityPageName%3DvoiceShare" + 
						"&response_type=code&scope=snsapi_base#wechat_redirect");
				// 微信朋友圈
			} else if (WechatMoments.NAME.equals(platform.getName())) {
				// WeChat Moments uses the full voice name as title, without the 12-character cut
				// applied for WeChat friends.
				shareParams.setShareType(Platform.SHARE_MUSIC);
				if(isOngoing){
					shareParams.setTitle(audio.getVoiceName());
        			shareParams.setText("赞！快来帮我投上你宝贵的一票吧~");
				}else{
					shareParams.setTitle("悦听:分享声音之美");
        			shareParams.setText(audio.getVoiceName());
				}
    			shareParams.setImageUrl(picPath);
   			    shareParams.setMusicUrl(audio.getVoicePath());
        		shareParams.setUrl("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&"
						+"redirect_uri=http%3A%2F%2Fjjd.voiceshare.example%2Fjinjidian3.0%2FgetWxOpenId%3FactivityId%3D"
						+ square.getActivityId()
						+ "%26voiceId%3D"
						+ audio.getVoiceId()
						+ "%26activityPageName%3DvoiceShare" + 
						"&response_type=code&scope=snsapi_base#wechat_redirect");
			} else if (QQ.NAME.equals(platform.getName())) {
				if(isOngoing){
					shareParams.setTitle(audio.getVoiceName());
        			shareParams.setText("赞！快来帮我投上你宝贵的一票吧~");
				}else{
					shareParams.setTitle("悦听:分享声音之美");
        			shareParams.setText(audio.getVoiceName());
				}
				// QQ links straight to the voice share page with both activity id and voice id,
				// without the WeChat OAuth redirect.
				shareParams.setTitleUrl("http://www.voiceshare.example/assets/activity/voiceShare.html?activityId="
						+ square.getActivityId()
						+ "&voiceId="
						+ audio.getVoiceId());
			}
			// 网站
		}else if(shareUrl != null){
			// QQ空间
			if (QZone.NAME.equals(platform.getName())) {
				// Every listed platform except Weibo gets the same fixed title and text with
				// picPath as image; QZone and QQ take shareUrl as the title URL, the WeChat
				// platforms as the page URL.
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle("悦听宝宝儿童机器人");
				shareParams.setText("亲子社交 听·见·爱\n我们关爱孩子的成长，我们关心孩子的健康；我们想让宝贝感知世界，但不愿让宝贝恋上手机");
				shareParams.setTitleUrl(shareUrl);
				shareParams.setImageUrl(picPath);
				// 新浪微博
			} else if (SinaWeibo.NAME.equals(platform.getName())) {
				// As in the other branches, Weibo only gets an attribution suffix appended to its
				// existing text.
				shareParams.setText(shareParams.getText()
						+ " （分享自@悦听宝宝儿童机器人）");
				// 微信好友
			} else if (Wechat.NAME.equals(platform.getName())) {
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle("悦听宝宝儿童机器人");
				shareParams.setText("亲子社交 听·见·爱\n我们关爱孩子的成长，我们关心孩子的健康；我们想让宝贝感知世界，但不愿让宝贝恋上手机");
				shareParams.setUrl(shareUrl);
				shareParams.setImageUrl(picPath);
				// 微信朋友圈
			} else if (WechatMoments.NAME.equals(platform.getName())) {
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle("悦听宝宝儿童机器人");
				shareParams.setText("亲子社交 听·见·爱\n我们关爱孩子的成长，我们关心孩子的健康；我们想让宝贝感知世界，但不愿让宝贝恋上手机");
				shareParams.setUrl(shareUrl);
				shareParams.setImageUrl(picPath);
			} else if (QQ.NAME.equals(platform.getName())) {
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle("悦听宝宝儿童机器人");
				shareParams.setText("亲子社交 听·见·爱\n我们关爱孩子的成长，我们关心孩子的健康；我们想让宝贝感知世界，但不愿让宝贝恋上手机");
				shareParams.setTitleUrl(shareUrl);
				shareParams.setImageUrl(picPath);
			}
		}
	}
}
