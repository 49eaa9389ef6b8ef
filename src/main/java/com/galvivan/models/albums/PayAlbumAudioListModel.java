/*
 * Fetches one page of an album's voice list, with price and purchase flags, and reports it as
 * Audio beans through an IPayAudioList callback. getAlbumData sends the request with the last
 * request time saved from an earlier reply. The socket callback hands replies of the matching type
 * to getAlbumeVoiceData. That method rebuilds the shared as_audioList and marks each audio as
 * downloaded or not by looking it up in DownLoadAudioDao. Socket failures become a localized
 * message for known codes, while parse errors and non-200 states produce no callback.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.PayAlbumVoiceListReq;
import Jjd.messagePush.vo.payservice.resp.PayAlbumVoiceListResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.bean.Audio;
import com.galvivan.contracts.IPayAudioList;
import com.galvivan.db.DownLoadAudioDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PayAlbumAudioListModel implements IPayAudioList.Model {

    private Context context;
    private IPayAudioList.GetAudioListCallback getAudioListCallback;

    /**
     * The total count from the last non-empty reply, reported with every success.
     */
    private long page_count;
    /**
     * One list instance is reused across calls: it is cleared and refilled on each 200 reply and
     * then passed to onSuccess, so callers receive the same object every time.
     */
    private ArrayList<Audio> as_audioList = new ArrayList<Audio>();
    /**
     * Sent as lastReqTime; it starts at 0 and changes only when a reply contains voices.
     */
    private long last_request_time = 0 ;

    private DownLoadAudioDao audioDao;

    public PayAlbumAudioListModel(Context context){
        this.context = context;
        audioDao = new DownLoadAudioDao(context);
    }

    @Override
    public void getAlbumData(long userId, long albumId, int page,int pageSize, long order,IPayAudioList.GetAudioListCallback getAudioListCallback) {

        // Replacing the callback here means failures and later replies of any outstanding request
        // also report to this one.
        this.getAudioListCallback = getAudioListCallback;

        PayAlbumVoiceListReq tRep = new PayAlbumVoiceListReq.Builder()
                .userId(userId)
                .albumId(albumId)
                .page(page)
                .pageSize(pageSize)
                .lastReqTime(last_request_time)
                .orderBy(order)
                .build();

        SocketManager.getInstance(context).sendRequest(-267128797, tRep.toByteArray(),new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        if (msg != null){
                            if (msg.getMsgType() == -267128797){
                                getAlbumeVoiceData(msg);
                            }
                        }
                    }

                    @Override
                    public void failed(int respCode) {
                        // Codes other than 503, 504 and 501 still reach onFailure, with an empty
                        // message.
                        String msg = "";
                        if (respCode==503){
                            msg = context.getResources().getString(R.string.overTime);
                        }else if (respCode==504){
                            msg = context.getResources().getString(R.string.noNetwork);
                        }else if (respCode == 501){
                            msg = context.getResources().getString(R.string.connectFail);
                        }

                        getAudioListCallback.onFailure(respCode,msg);
                    }

                });

    }

    /**
     * 解析专辑里面的音频数据
     * @param msg
     */
    private void getAlbumeVoiceData(MsgCmdVo msg) {
        try {
            PayAlbumVoiceListResp parseFrom = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), PayAlbumVoiceListResp.class);
            if (parseFrom.state == 200) {
                // The list is cleared before the emptiness check, so a 200 reply with no voices
                // reports an empty list.
                as_audioList.clear();
                List<PayAlbumVoiceListResp.Result.ObjVoice> objVoice = parseFrom.result.objVoice;
                if (!objVoice.isEmpty() && objVoice.size() > 0) {

                    // lastReqTime and totalCount are updated only for a non-empty page; an empty
                    // page keeps the previous values and reports the old page_count.
                    last_request_time = parseFrom.result.lastReqTime;
                    page_count = parseFrom.result.totalCount;

                    for (PayAlbumVoiceListResp.Result.ObjVoice mObjs:objVoice){

                        Audio audio = new Audio();
                        audio.setVoiceId(mObjs.voiceId);
                        audio.setVoiceLength(mObjs.voiceLength);
                        audio.setVoiceName(mObjs.voiceName);
                        // The playable address is built from a fixed prefix with voicePath
                        // inserted before the .mp3 suffix.
                        audio.setVoicePath("http://www.audio-cdn.example/uploads/audio/voice/md5/"+mObjs.voicePath+".mp3");
                        audio.setReleaseTime(mObjs.releaseTime);
                        audio.setPlayCount(mObjs.playCount);
                        //音频是否免费
                        audio.setFree(mObjs.isFree);
                        //音频是否购买
                        audio.setOrder(mObjs.isOrder);
                        //音频价格
                        audio.setVoicePrice(mObjs.voicePrice);
                        //音频是否公开
                        audio.setPublic(true);
                        audio.setVoiceSize(mObjs.voiceSize);

                        //判断是否已存在数据库
                        String state = audioDao.findAudioWhetherDownLoad((int) audio.getVoiceId());
                        // The lookup uses the voice id cast to int. A non-null result marks the
                        // audio as saved locally, and null marks it as not saved.
                        if (state != null){

                            audio.setDownLoadSave(true);

                        }else {

                            audio.setDownLoadSave(false);

                        }
                        as_audioList.add(audio);
                    }
                }

                // This is called for every 200 reply, including an empty one.
                getAudioListCallback.onSuccess(as_audioList,page_count);

            }
        } catch (IOException e) {
            // Parse errors are only printed; the callback is not called.
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {

    }
}
