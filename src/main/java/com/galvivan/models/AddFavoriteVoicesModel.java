/*
 * Adds a list of audio items to a favorite folder through one socket request, made on a new
 * background thread. On a 200 or 450 reply, it stores every item the server did not list as failed
 * as a local record. It then rewrites the folder's cover, voice count and id list from the stored
 * values. Outcomes are posted as codes 200 and 400 to a Handler, which calls the most recently
 * passed callback. A 400 reply with the folder-not-found message also deletes the local folder
 * row.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.voice.req.AddFavoriteVoiceForIdReq;
import Jjd.messagePush.vo.voice.resp.AddFavoriteVoiceForIdResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galvivan.application.AppApplication;
import com.galvivan.db.FavoriteDao;
import com.galvivan.db.FavoriteVoiceRecordDao;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.FavoriteVoiceRecord;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddFavoriteVoicesModel {
    private Context context;
    private FavoriteVoiceRecordDao voiceDao;
    private FavoriteDao favoritesDao;
    private AddFavoriteVoicesCallback callback;
    /**
     * Holds the last failure message built before posting; each failure path reassigns it.
     */
    Message pendingMessage;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this model, so
     * callbacks run there rather than on the worker or socket thread. In the IOException path no
     * obj is set, so onFailure then receives null.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 200:

                    callback.onSuccess();
                    break;
                case 400:
                    String str = (String) msg.obj;
                    callback.onFailure(str);
                    break;
            }


            super.handleMessage(msg);
        }
    };

    public AddFavoriteVoicesModel(Context context) {
        this.context = context;
        this.favoritesDao = new FavoriteDao(context);
        this.voiceDao = new FavoriteVoiceRecordDao(context);
    }

    /**
     * The callback is kept in a field, so a second call before the first reply arrives replaces it
     * for both requests. items is iterated right away on the worker thread, so it must not be
     * null.
     */
    public void addVoices(final long userId, final long favoriteId, final ArrayList<AudioItem> items, AddFavoriteVoicesCallback callback) {
        this.callback = callback;
        new Thread(){
            @Override
            public void run() {
                // Every requested id is collected here, including ones the server later lists as
                // failed; those are left out of voiceIdArray below.
                ArrayList<Long> voiceids = new ArrayList<Long>();
                for (AudioItem item : items) {
                    voiceids.add(item.getVoiceId());
                }
                AddFavoriteVoiceForIdReq req = new AddFavoriteVoiceForIdReq.Builder()
                        .userId(userId)
                        .favoriteId(favoriteId)
                        .voiceId(voiceids)
                        .build();
                // The same message code is checked in success; a reply carrying any other code is
                // dropped without calling the callback.
                SocketManager.getInstance(context).sendRequest(-268046312, req.toByteArray(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() { }

                    @Override
                    public void success(MsgCmdVo msgCmdVo) {
                        try {
                            if (-268046312 == msgCmdVo.getMsgType()) {
                                AddFavoriteVoiceForIdResp response = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),AddFavoriteVoiceForIdResp.class);
                                // State 450 is handled like 200: failVoiceIds names the rejected
                                // ids, and a null string leaves the failed list empty so every
                                // item is stored.
                                if (response.state == 200 || response.state == 450) {

                                    String str = response.failVoiceIds;
                                    List<Long> failArray = new ArrayList<Long>();
                                    if(str!=null){
                                        failArray = StringUtils.splitToLongList(str);
                                    }

                                    ArrayList<FavoriteVoiceRecord> voice = new ArrayList<FavoriteVoiceRecord>();
                                    for(AudioItem item : items){

                                        // Items whose id is in the failed list get no local record
                                        // and add nothing to the count.
                                        if(failArray != null && failArray.contains(item.getVoiceId())) {
                                            continue;
                                        }else {
                                            FavoriteVoiceRecord vr = new FavoriteVoiceRecord();

                                            // An item with voice id 0 gets only folder, user,
                                            // timestamps and an empty cover, with no title, audio
                                            // or content copied.
                                            if (item.getVoiceId() == 0){
                                                vr.setVoiceId(0L);
                                                vr.setFavoriteId(favoriteId);
                                                // Times are stored in whole seconds, for example
                                                // 12,345 ms becomes 12.
                                                vr.setCollectTime(new Date().getTime()/1000);
                                                vr.setCover("");
                                                vr.setUserId(userId);
                                                vr.setUpdateTime(new Date().getTime()/1000);
                                            }else {
                                                vr.setVoiceId(item.getVoiceId());
                                                vr.setTitle(item.getTitle());
                                                vr.setDuration(item.getDuration());
                                                vr.setAudioUrl(item.getAudioUrl());
                                                vr.setContent(item.getContent());
                                                // With two or more images the first one becomes the
                                                // cover; with zero or one, the list is handed to
                                                // joinStrings instead, including when it is null.
                                                if (item.getImages() !=null && item.getImages().size()>1){
                                                    vr.setCover(item.getImages().get(0));
                                                }else {
                                                    vr.setCover(StringUtils.joinStrings(item.getImages()));
                                                }
                                                vr.setPublishTime(item.getPublishTime());
                                                vr.setCollectTime(new Date().getTime()/1000);
                                                vr.setFavoriteId(favoriteId);
                                                vr.setUserId(userId);
                                                vr.setUpdateTime(new Date().getTime()/1000);
                                            }
                                            voice.add(vr);
                                        }
                                    }

                                    // Records are inserted before the count is read. The new count
                                    // is the folder's stored count plus the records just built,
                                    // for example 3 stored plus 2 accepted gives 5.
                                    voiceDao.insertVoices(voice);
                                    long count = favoritesDao.getVoiceCount(userId, favoriteId);
                                    count += voice.size();
                                    String cover = null;
                                    // The folder cover uses the first requested item by the same
                                    // image rule, even when that item was rejected. It stays null
                                    // when items is empty.
                                    if (items != null && items.size() > 0) {
                                        if (items.get(0).getImages() !=null && items.get(0).getImages().size() > 1){
                                            cover = items.get(0).getImages().get(0);
                                        }else {
                                            cover = StringUtils.joinStrings(items.get(0).getImages());
                                        }
                                    }
                                    String total = favoritesDao.getVoiceIdArray(userId, favoriteId);
                                    // Every requested id the server did not list as failed is
                                    // appended after a comma. For example, an existing "5,6"
                                    // followed by a joined "7,8" gives "5,6,7,8".
                                    List<Long> added = new ArrayList<Long>(voiceids);
                                    added.removeAll(failArray);
                                    String temp = StringUtils.joinLongs(added);
                                    if (!TextUtils.isEmpty(total)) {
                                        total += "," + temp;
                                    } else {
                                        total = temp;
                                    }


                                    // Keys and values are matched by position, so both arrays must
                                    // keep the same order and length.
                                    String[] keys = {"collectCover", "voiceCount","voiceIdArray"};
                                    String[] pastes = {cover,String.valueOf(count),total};

                                    favoritesDao.updateFields(userId,favoriteId,keys,pastes);

                                    if (handler!=null){
                                        handler.sendEmptyMessage(200);
                                    }
                                } else if (response.state == 400 && response.msg.equals("找不到该收藏夹")){
                                    favoritesDao.deleteFavorite(AppApplication.currentUser.getUserId(), favoriteId);
                                    String msg = response.msg;
                                    if (handler != null) {
                                        pendingMessage = handler.obtainMessage();
                                        pendingMessage.what = 400;
                                        pendingMessage.obj = msg;
                                        handler.sendMessage(pendingMessage);
                                    }
                                } else {
                                    String msg = response.msg;
                                    if (handler != null) {
                                        pendingMessage = handler.obtainMessage();
                                        pendingMessage.what = 400;
                                        pendingMessage.obj = msg;
                                        handler.sendMessage(pendingMessage);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // A parse failure is reported as code 400 with no message object.
                            e.printStackTrace();
                            if (handler != null) {
                                pendingMessage = handler.obtainMessage();
                                pendingMessage.what = 400;
                                handler.sendMessage(pendingMessage);
                            }
                        }
                    }

                    @Override
                    public void failed(int error) {
                        if (handler != null) {
                            pendingMessage = handler.obtainMessage();
                            pendingMessage.what = 400;
                            pendingMessage.obj = "操作失败";
                            handler.sendMessage(pendingMessage);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * onSuccess or onFailure is called at most once per request, through the handler; a reply of
     * another message type calls neither.
     */
    public interface AddFavoriteVoicesCallback {
        void onSuccess();
        void onFailure(String error);
    }

}
