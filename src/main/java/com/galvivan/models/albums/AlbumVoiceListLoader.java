/*
 * Loads one page of an album's audio items and reports it to a ReviewContract callback, with the
 * object acting as its own socket callback. A statusId of 0 selects the paid-album request, and
 * any other value selects the plain album request sorted by time, newest first. handleResponse
 * dispatches on the reply's message type and maps each entry to an AudioItem, marking it as cached
 * when AudioCache finds its voice id. The voices list, lastReqTime and totalCount live in fields,
 * so they carry over from one page to the next.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.album.req.AlbumVoiceListReq;
import Jjd.messagePush.vo.album.resp.AlbumVoiceListResp;
import Jjd.messagePush.vo.payservice.req.PayAlbumVoiceListReq;
import Jjd.messagePush.vo.payservice.resp.PayAlbumVoiceListResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AudioCache;
import com.galvivan.contract.ReviewContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑的音频加载
 */
public class AlbumVoiceListLoader implements ReviewContract.Presenter, OnMinaCallBackInterface {

    /**
     * Updated only by non-empty replies, so an empty page is reported with the total from the
     * previous non-empty page.
     */
    private long totalCount;
    private Context context;
    /**
     * The same list instance is passed to every showReviews call and cleared when the next reply
     * arrives, so a callback that keeps the reference sees its contents change.
     */
    private ArrayList<AudioItem> voices;
    private AudioCache purchaseCache;
    /**
     * Sent with every request and updated only from replies that contain items.
     */
    private long lastReqTime = 0;
    private ReviewContract.Callback callback;
    /**
     * Read in the paid branch for the album id, the author id and the author check.
     */
    private Album album;

    public AlbumVoiceListLoader(Context context){
        this.context=context;
        voices = new ArrayList<AudioItem>();
        purchaseCache=new AudioCache(context);
    }

    @Override
    public void loadReviews(long userId, Album album, int page, int pageSize, long orderBy, int statusId,
                            ReviewContract.Callback callback) {
        this.callback=callback;
        this.album=album;
        // The userId argument is used only by the paid request, and the other request takes the
        // user id from AppApplication.
        if(statusId==0) {
            PayAlbumVoiceListReq loadAlbumInfoReq = new PayAlbumVoiceListReq.Builder()
                    .userId(userId)
                    .albumId(album.getAlbumId())
                    .page(page)
                    .pageSize(pageSize)
                    .lastReqTime(lastReqTime)
                    .orderBy(orderBy)
                    .build();
            // This object is its own callback, so the reply reaches success and then
            // handleResponse.
            SocketManager.getInstance(context).sendRequest(-267128797, loadAlbumInfoReq.toByteArray(), this);
        }else {
            AlbumVoiceListReq loadAlbumInfoReq = new AlbumVoiceListReq.Builder()
                    .userId(AppApplication.instance.getUserId())
                    .albumId(album.getAlbumId())
                    .lastReqTime(lastReqTime)
                    .page(page)
                    .pageSize(pageSize)
                    .orderBy("time")
                    .order("DESC")
                    .build();
            SocketManager.getInstance(context).sendRequest(-267849721, loadAlbumInfoReq.toByteArray(), this);
        }
    }

    private void handleResponse(MsgCmdVo arg0){
        switch (arg0.getMsgType()) {
            case -267128797: //付费专辑音频列表
                try {
                    PayAlbumVoiceListResp albumResp=IoHandler.getInstance().wire.parseFrom(arg0.getMsg(), PayAlbumVoiceListResp.class);
                    // The paid branch delivers only when the state is 200, and any other state
                    // produces no callback.
                    if(albumResp.state==200){
                        voices.clear();
                        List<PayAlbumVoiceListResp.Result.ObjVoice> arrayVoices= albumResp.result.objVoice;
                        // An empty page leaves voices cleared and lastReqTime and totalCount
                        // unchanged, but still reaches showReviews.
                        if(arrayVoices.isEmpty() || arrayVoices.size() <= 0){

                        }else {
                            lastReqTime = albumResp.result.lastReqTime;
                            totalCount = albumResp.result.totalCount;
                            for (PayAlbumVoiceListResp.Result.ObjVoice arrayVoice : arrayVoices) {
                                AudioItem item = new AudioItem();
                                item.setVoiceId(arrayVoice.voiceId);
                                item.setVoiceLength(arrayVoice.voiceLength);
                                item.setVoiceName(arrayVoice.voiceName);
                                // Only the first picture is used, and when there is none the item
                                // keeps no picture.
                                if (arrayVoice.voicePic != null && arrayVoice.voicePic.size() > 0)
                                    item.setVoicePic(AppConfig.toImageUrl(arrayVoice.voicePic.get(0)));
                                item.setVoicePath(AppConfig.toVoiceUrl(arrayVoice.voicePath));
                                item.setReleaseTime(arrayVoice.releaseTime);
                                item.setPlayCount(arrayVoice.playCount);
                                item.setFree(arrayVoice.isFree);
                                // 专辑作者本人视为已订阅
                                if (album.getAuthorId() == AppApplication.instance.getUserId() && AppApplication.instance.getUserId() != 0)
                                    item.setOrdered(true);
                                else
                                    item.setOrdered(arrayVoice.isOrder);
                                item.setPrice(AppConfig.formatPrice(arrayVoice.voicePrice));
                                item.setAlbumVoice(true);
                                item.setVoiceSize(arrayVoice.voiceSize);
                                // The album id and author come from the Album passed to
                                // loadReviews, not from the reply.
                                item.setAlbumId(album.getAlbumId());
                                item.setAuthorId(album.getAuthorId());
                                item.setItemType(1L);

                                // findById takes an int, so the long voice id is narrowed, and
                                // only ids within int range look up the same key.
                                AudioItem itemLocal = purchaseCache.findById((int) item.getVoiceId());
                                if (itemLocal != null) //本地已缓存
                                    item.setCached(true);
                                else
                                    item.setCached(false);

                                voices.add(item);
                            }
                        }
                        callback.showReviews(voices,totalCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case -267849721:
                try {
                    // Unlike the paid branch, no state is checked, so any parsed reply is mapped
                    // and delivered.
                    AlbumVoiceListResp albumVoiceListResp=IoHandler.getInstance().wire.parseFrom(arg0.getMsg(), AlbumVoiceListResp.class);
                    voices.clear();
                    List<AlbumVoiceListResp.ObjVoice> arrayVoices= albumVoiceListResp.result.objVoice;
                    if(arrayVoices.isEmpty() || arrayVoices.size() <= 0){

                    }else {
                        lastReqTime = albumVoiceListResp.result.lastReqTime;
                        totalCount = albumVoiceListResp.result.totalCount;
                        for (AlbumVoiceListResp.ObjVoice arrayVoice : arrayVoices) {
                            AudioItem item = new AudioItem();
                            item.setAuthorId(arrayVoice.userId);
                            item.setNickname(arrayVoice.nickname);
                            item.setAvatar(AppConfig.toImageUrl(arrayVoice.avatar));
                            item.setVoiceId(arrayVoice.voiceId);
                            // Every item from this branch gets the same fixed source label.
                            item.setSource("AlbumDetailsActivity");
                            item.setVoiceLength(arrayVoice.voiceLength);
                            item.setVoiceName(arrayVoice.voiceName);
                            item.setVoicePath(AppConfig.toVoiceUrl(arrayVoice.voicePath));
                            item.setVoiceSize(arrayVoice.voiceSize);
                            item.setReleaseTime(arrayVoice.releaseTime);
                            item.setPlayCount(arrayVoice.playCount);
                            // Here the album id is read from each reply entry, while the paid
                            // branch copies it from the stored album.
                            item.setAlbumId(arrayVoice.albumId);
                            item.setLevel(arrayVoice.level);
                            item.setAlbumVoice(true);
                            if (arrayVoice.voicePic != null && arrayVoice.voicePic.size() > 0)
                                item.setVoicePic(AppConfig.toImageUrl(arrayVoice.voicePic.get(0)) + "");

                            AudioItem itemLocal = purchaseCache.findById((int) item.getVoiceId());
                            if (itemLocal != null) //本地已缓存
                                item.setCached(true);
                            else
                                item.setCached(false);

                            voices.add(item);
                        }
                    }
                    // Exceptions in this branch are only printed, and the callback hears nothing
                    // about them.
                    callback.showReviews(voices,totalCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void loading() {

    }

    @Override
    public void success(MsgCmdVo msgCmdVo) {
        // Every reply is handed on, and message types the switch does not list are dropped without
        // a callback.
        handleResponse(msgCmdVo);
    }

    @Override
    public void failed(int i) {
        // Codes 503, 504 and 501 get their string resources, and any other code is reported with
        // empty text.
        String text="";
        if (i == 503)
            text= context.getResources().getString(R.string.overTime);
        else if(i== 504)
            text = context.getResources().getString(R.string.noNetwork);
        else if(i== 501)
            text = context.getResources().getString(R.string.connectFail);
        callback.showError(i,text);
    }
}
