/*
 * Adjusts the share parameters for each target platform just before a share is sent, using the
 * audio entry and picture path given to the constructor. onShare compares the platform's name with
 * each supported platform constant in turn and overwrites title, text, link, image or music fields
 * as that platform needs. Tencent Weibo and any platform not matched keep the parameters exactly
 * as they arrived.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galvivan.bean.AudioDetail;

public class OwrShareContentCustomize implements ShareContentCustomizeCallback {

    /**
     * Must be non-null and hold a voice for the QZone, WeChat, WeChat Moments and QQ branches,
     * since each of them reads the voice's id, title, description or music URL.
     */
    private AudioDetail voiceInfo;
    private String picPath;
    private int picType;

    public OwrShareContentCustomize(AudioDetail voiceInfo, String picPath, int picType) {
        this.voiceInfo = voiceInfo;
        this.picPath = picPath;
        this.picType = picType;
    }

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        if (QZone.NAME.equals(platform.getName())) {
            paramsToShare.setTitle("一说:玩转好声音");
            paramsToShare.setTitleUrl("http://www.voiceapp.example/voice/voice_share/" + voiceInfo.getVoice().getId() );
            // Keeps only the text before the first "<<": "Nice song<<more" becomes "Nice song",
            // while text without "<<" is kept whole because split then returns a single element.
            paramsToShare.setText(paramsToShare.getText().split("<<")[0]);
        }else if (SinaWeibo.NAME.equals(platform.getName())){
            paramsToShare.setText(paramsToShare.getText()+" （分享自@声音分享官方）");
        }else if (TencentWeibo.NAME.equals(platform.getName())){
            // 腾讯微博使用默认的分享内容
        }else if(Wechat.NAME.equals(platform.getName())){
            // WeChat chat and Moments both share as music, with the same image, music URL and
            // voice-id page link. They differ only in wording: chat uses the fixed title with the
            // voice title as text, and Moments uses the voice title with its description.
            paramsToShare.setShareType(Platform.SHARE_MUSIC);
            paramsToShare.setTitle("一说:玩转好声音");
            paramsToShare.setText(voiceInfo.getVoice().getTitle());
            paramsToShare.setImageUrl(picPath);
            paramsToShare.setMusicUrl(voiceInfo.getVoice().getMusicUrl());
            paramsToShare.setUrl("http://www.voiceapp.example/voice/voice_share/" + voiceInfo.getVoice().getId() );
        }else if(WechatMoments.NAME.equals(platform.getName())){
            paramsToShare.setShareType(Platform.SHARE_MUSIC);
            paramsToShare.setTitle(voiceInfo.getVoice().getTitle());
            paramsToShare.setText(voiceInfo.getVoice().getDescription());
            paramsToShare.setImageUrl(picPath);
            paramsToShare.setMusicUrl(voiceInfo.getVoice().getMusicUrl());
            paramsToShare.setUrl("http://www.voiceapp.example/voice/voice_share/" + voiceInfo.getVoice().getId() );
        }else if(QQ.NAME.equals(platform.getName())) {
            paramsToShare.setTitleUrl("http://www.voiceapp.example/voice/voice_share/" + voiceInfo.getVoice().getId() );
            paramsToShare.setText(voiceInfo.getVoice().getDescription());
            paramsToShare.setTitle("一说:玩转好声音");
        }
    }

}
