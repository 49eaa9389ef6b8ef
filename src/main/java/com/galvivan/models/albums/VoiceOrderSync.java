/*
 * Syncs the user's ordered audio items into a local table and hands the cached list to a
 * HistoryContract callback. loadHistory delivers the cached items first, then asks for ids changed
 * since the timestamp stored under "audioorder". With no ids it stores the reply's timestamp and
 * delivers again. With ids it calls fetchVoiceDetails, which saves each returned item and then
 * delivers. The callback field has to be set before deliverLocalVoices runs, and one load can call
 * showHistory several times.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.VoiceOrderIncReq;
import Jjd.messagePush.vo.payservice.req.VoiceOrderReq;
import Jjd.messagePush.vo.payservice.resp.VoiceOrderIncResp;
import Jjd.messagePush.vo.payservice.resp.VoiceOrderResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.db.CommentPlayCountDao;
import com.galvivan.db.ConfigStore;
import com.galvivan.contract.HistoryContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.List;

/**
 * 专辑下最新音频列表同步获取
 */
public class VoiceOrderSync implements HistoryContract.Presenter {

    /**
     * Reread from the preferences on every loadHistory call.
     */
    private long lastReqTime = 0;
    private CommentPlayCountDao playCountDao;
    private Context context;
    private ConfigStore preferences;
    private HistoryContract.Callback callback;

    public VoiceOrderSync(Context context){
        this.context=context;
        playCountDao = new CommentPlayCountDao(context);
        preferences = ConfigStore.getInstance(context);
    }

    @Override
    public void loadHistory(final long userId, HistoryContract.Callback callback) {
        this.callback = callback;
        // Runs after the callback is stored, because deliverLocalVoices reports to that field.
        deliverLocalVoices(userId);
        // Long.parseLong needs a decimal string under "audioorder". A value that cannot be parsed
        // throws before any request is sent.
        lastReqTime=Long.parseLong(preferences.getString("audioorder"));
        VoiceOrderIncReq voiceOrderReq=new VoiceOrderIncReq.Builder().userId(userId).lastReqTime(lastReqTime).build();
        SocketManager.getInstance(context).sendRequest(-267128826, voiceOrderReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo arg0) {
                if(arg0.getMsgType()== -267128826){
                    try {
                        VoiceOrderIncResp voiceOrderResp=IoHandler.getInstance().wire.parseFrom(arg0.getMsg(), VoiceOrderIncResp.class);
                        if(voiceOrderResp.state==200) {
                            List<Long> voiceIds = voiceOrderResp.result.voiceIdArray;
                            // With ids, the timestamp is advanced only by fetchVoiceDetails, using
                            // thisReqTime, so an empty list is the only case stored here.
                            if (voiceIds.size() > 0)
                                fetchVoiceDetails(userId, voiceIds);
                            else {
                                preferences.putValue("audioorder",voiceOrderResp.result.lastReqTime);
                                deliverLocalVoices(userId);
                            }
                        }else
                            deliverLocalVoices(userId);
                    } catch (Exception e) {
                        deliverLocalVoices(userId);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int ishave) {
                deliverLocalVoices(userId);
            }
        });
    }

    private void fetchVoiceDetails(final long userId, List<Long> voiceIds) {

        VoiceOrderReq voiceOrderReq = new VoiceOrderReq.Builder().userId(userId).voiceIdArray(voiceIds).build();
        SocketManager.getInstance(context).sendRequest(-267128825, voiceOrderReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo arg0) {
                if(arg0.getMsgType()== -267128825){
                    try {
                        VoiceOrderResp voiceOrderResp=IoHandler.getInstance().wire.parseFrom(arg0.getMsg(), VoiceOrderResp.class);
                        if(voiceOrderResp.state==200) {
                            // "audioorder" advances only once the details arrive, so ids whose
                            // details were lost are asked for again on the next load.
                            preferences.putValue("audioorder",voiceOrderResp.result.thisReqTime);
                            List<VoiceOrderResp.Result.ObjVoice> voices = voiceOrderResp.result.objVoice;
                            for (int k = 0; k < voices.size(); k++) {
                                AudioItem dbItem = new AudioItem();
                                dbItem.setUserId(userId);
                                dbItem.setVoiceId(voices.get(k).voiceId);
                                dbItem.setVoiceName(voices.get(k).voiceName);
                                String voicePath = AppConfig.toVoiceUrl(voices.get(k).voicePath);
                                dbItem.setVoicePath(voicePath);
                                dbItem.setVoiceLength(voices.get(k).voiceLength);
                                dbItem.setPlayCount(voices.get(k).playCount);
                                // The raw album picture name is appended to the same fixed base
                                // address the album loaders use.
                                dbItem.setVoicePic("http://www.media.example/uploads/audio/voice_album/" + voices.get(k).albumPic);
                                dbItem.setReleaseTime(voices.get(k).createTime);
                                // Each item is saved on its own, so earlier items stay saved if a
                                // later one throws.
                                playCountDao.save(dbItem);
                            }
                        }
                        deliverLocalVoices(userId);
                    } catch (Exception e) {
                        deliverLocalVoices(userId);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int ishave) {
                deliverLocalVoices(userId);
            }
        });

        // Runs as soon as the request is sent, so with ids the callback usually gets the cache
        // three times: at the start of loadHistory, here, and after the reply.
        deliverLocalVoices(userId);
    }

    private void deliverLocalVoices(long userId){
        List<AudioItem> dbItems = playCountDao.findByUser("" + userId);
        // The loop is skipped for null or empty results, but showHistory is still called with
        // whatever findByUser returned.
        if(dbItems!=null && dbItems.size()>0)
        {
            for(int i=0; i<dbItems.size(); i++){
                // Type 1 is the same value the other loaders set on AudioItem objects.
                dbItems.get(i).setItemType(1L);
            }
        }
        callback.showHistory(dbItems);
    }
}
