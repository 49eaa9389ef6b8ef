/*
 * Loads one page of an album's audio list from the socket server, turns each returned voice into
 * an AudioItem for the presenter, and records an album click both locally and on the server.
 * loadVoices starts a background thread that sends the list request, and the socket callback
 * passes the reply to handleVoiceList. handleVoiceList parses it, marks items already present in
 * AudioCache, and reports through AlbumAudioCallback. The paging cursor lastReqTime and pageCount
 * persist between calls, and voices is one list instance reused for every result.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.album.req.AlbumVoiceListReq;
import Jjd.messagePush.vo.album.resp.AlbumVoiceListResp;
import Jjd.messagePush.vo.mainpage.req.ClickAlbumReq;
import Jjd.messagePush.vo.mainpage.resp.ClickAlbumResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AlbumDao;
import com.galvivan.db.AudioCache;
import com.galvivan.presenters.album.AlbumAudioCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailAudioCacheModel {

    /**
     * Receives both results and errors; it is set once in the constructor and called from the
     * socket callbacks.
     */
    private AlbumAudioCallback presenter;
    /**
     * Cursor sent to the server with each list request; it starts at 0 and only a response
     * containing at least one voice replaces it.
     */
    private long lastReqTime;
    /**
     * Last page count the server reported; an empty or failed response reports this previous value
     * again.
     */
    private long pageCount;
    /**
     * Reused for every response: it is cleared before each refill, so the presenter always
     * receives this same object.
     */
    private ArrayList<AudioItem> voices = new ArrayList<>();
    private int page;
    private AudioCache cache = null;
    private Context context;

    public AlbumDetailAudioCacheModel(AlbumAudioCallback presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        cache = new AudioCache(context);
    }

    //加载音频数据
    public void loadVoices(final long albumId, final int page, final int pageSize, final String order) {
        // Building and sending the request run on a new Thread, so the method returns at once and
        // the result arrives later through presenter.onAudio or presenter.onError. The sort field
        // is always "time"; only the direction comes from order.
        this.page = page;
        new Thread() {
            @Override
            public void run() {
                final AlbumVoiceListReq req = new AlbumVoiceListReq.Builder()
                        .userId(AppApplication.userInfo.getUserId())
                        .albumId(albumId)
                        .lastReqTime(lastReqTime)
                        .page(page)
                        .pageSize(pageSize)
                        .orderBy("time")
                        .order(order)
                        .build();
                // The command code passed here is also the message type handleVoiceList requires
                // before it parses a reply.
                SocketManager.getInstance(context).sendRequest(-267849721, req.toByteArray(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msgCmdVo) {
                        // A reply with no message body is dropped without notifying the presenter.
                        if (msgCmdVo != null && msgCmdVo.getMsg() != null) {
                            handleVoiceList(msgCmdVo);
                        }
                    }

                    @Override
                    public void failed(int reCode) {
                        presenter.onError(reCode);
                    }
                });
            }
        }.start();

    }

    //处理音频列表数据
    private void handleVoiceList(MsgCmdVo msgCmdVo) {
        // Replies of any other message type are ignored, and the presenter is not called.
        if (msgCmdVo.getMsgType() == -267849721) {
            final AlbumVoiceListResp resp;
            try {
                resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), AlbumVoiceListResp.class);
                // Clearing happens only after the bytes parse; a parse failure goes to the catch
                // block, which clears the list and reports it as well.
                voices.clear();
                List<AlbumVoiceListResp.ObjVoice> objVoice = resp.result.objVoice;
                if (!objVoice.isEmpty() && objVoice.size() > 0) {
                    // Cursor and page count advance only when the page has voices; an empty page
                    // leaves them unchanged and still reports an empty list.
                    lastReqTime = resp.result.lastReqTime;
                    pageCount = resp.result.pageCount;
                    for (AlbumVoiceListResp.ObjVoice voice : objVoice) {
                        AudioItem item = new AudioItem();
                        item.setUserId(voice.userId);
                        item.setNickname(voice.nickname);
                        item.setAvatar(AppConfig.buildImageUrl(voice.avatar));
                        item.setVoiceId(voice.voiceId);
                        item.setSourcePage("AlbumDetailsActivity");
                        item.setVoiceLength(voice.voiceLength);
                        item.setVoiceName(voice.voiceName);
                        item.setVoicePath(AppConfig.buildVoiceUrl(voice.voicePath));
                        item.setVoiceSize(voice.voiceSize);
                        item.setReleaseTime(voice.releaseTime);
                        item.setPlayCount(voice.playCount);
                        item.setAlbumId(voice.albumId);
                        item.setLevel(voice.level);
                        item.setInAlbum(true);
                        // Only the first entry in voicePic is used; with none, the item's picture
                        // is left unset.
                        if (voice.voicePic != null && voice.voicePic.size() > 0) {
                            item.setVoicePic("" + AppConfig.buildImageUrl(voice.voicePic.get(0)));
                        }
                        // An item counts as cached when AudioCache holds an entry for its voice id
                        // narrowed to int.
                        if (cache.find((int) item.getVoiceId()) != null) {
                            item.setCached(true);
                        } else {
                            item.setCached(false);
                        }
                        voices.add(item);
                    }
                }
                presenter.onAudio(voices, pageCount);
            } catch (Exception e) {
                e.printStackTrace();
                voices.clear();
                presenter.onAudio(voices, pageCount);
            }
        }
    }

    /**
     * 点击专辑
     *
     * @param userId
     * @param albumId
     */
    public void clickAlbum(long userId, long albumId) {
        // This runs on the caller's thread, unlike loadVoices. The local row, keyed by the album
        // and user ids as strings, is touched only if it already exists; its clickTime becomes the
        // current time and AppConfig.albumUpdated is set.
        AlbumDao dao = new AlbumDao(context);
        if (dao.exists(albumId + "", userId + "")) {
            AppConfig.albumUpdated = true;
            String[] updateColumn = {"clickTime"};
            String[] updateValue = {TimeUtil.currentTime() + ""};
            dao.update(albumId + "", userId + "", updateColumn, updateValue);
        }
        // The server request is sent whether or not a local row exists.
        final ClickAlbumReq req = new ClickAlbumReq.Builder()
                .userId(userId)
                .albumId(albumId)
                .build();
        SocketManager.getInstance(context).sendRequest(-268177391, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (null != msgCmdVo) {
                    if (msgCmdVo.getMsgType() == -268177391) {
                        final ClickAlbumResp resp;
                        try {
                            // The reply is parsed and its state read, but no result reaches a
                            // caller; exceptions are printed and failed() does nothing.
                            resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), ClickAlbumResp.class);
                            resp.state.longValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void failed(int reCode) {

            }
        });
    }

    /**
     * 事件回调，交给 handleAudioEvent 处理
     *
     * @param event
     */
    public void onEventMainThread(AudioUpdateEvent event) {
        handleAudioEvent(event);
    }

    /**
     * Empty here; onEventMainThread forwards every AudioUpdateEvent to it, so a subclass overrides
     * it to react.
     */
    protected void handleAudioEvent(AudioUpdateEvent event) {

    }
}
