/*
 * Adds a batch of audios to a collect folder on the server and mirrors the result in two local
 * tables: one row per added voice, then the folder's cover, voice count and joined id text.
 * addVoiceToCollect starts a background thread that sends the ids over the shared socket; the
 * reply is parsed and the database work runs in the reply callback, and each outcome is passed to
 * mHandler, which calls the caller's callback on the thread that built the model. The server may
 * report some ids as failed, and those are skipped in both tables.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.voice.resp.AddFavoriteVoiceForIdResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.bean.CollectVoice;
import com.galvivan.db.CollectDao;
import com.galvivan.db.CollectVoiceDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 向收藏夹添加声音Model
 * <p/>
 * 需要更新字段：
 * 收藏声音表：
 * 1.collectId      收藏夹ID
 * 2.voiceId        声音ID
 * 3.ownerId        所属用户ID
 * <p/>
 * 收藏夹表：
 * 1.voiceIdArray   声音ID的拼接字符串
 * 2.voiceCount     声音数
 * 3.collectCover   收藏夹封面
 */
public class AddVoiceToCollectModel {

    /**
     * These codes are only Message.what values for mHandler and are never compared with a server
     * state.
     */
    private static final int SUCCESS_CODE = 200;
    private static final int FAILURE_CODE = 400;
    private AddVoiceToCollectCallback mCallback;
    private CollectDao mCollectDao;
    private CollectVoiceDao mCollectVoiceDao;
    private Context mContext;
    /**
     * Reused by every failure path; it only holds the most recently obtained Message.
     */
    Message mMsg;

    /**
     * 向收藏夹添加声音的回调接口
     */
    public interface AddVoiceToCollectCallback {
        void onSuccess();

        void onFailure(String message);
    }

    public AddVoiceToCollectModel(Context context) {
        mContext = context;
        mCollectDao = new CollectDao(context);
        mCollectVoiceDao = new CollectVoiceDao(context);
    }

    /**
     * Built with no Looper argument while the model is constructed, so it is tied to the
     * constructing thread's Looper and runs the callback there; that thread must have a Looper.
     * Any what value other than the two codes is passed on without calling the callback.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_CODE:
                    mCallback.onSuccess();
                    break;
                case FAILURE_CODE:
                    String respMsg = (String) msg.obj;
                    mCallback.onFailure(respMsg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 收藏
     * 返回200或450时视为成功，跳过添加失败的声音
     */
    public void addVoiceToCollect(final long userId, final long collectId,
                                  final ArrayList<Audio> audioList, AddVoiceToCollectCallback callback) {
        // The callback is stored on the model, so a later call replaces it for replies still
        // pending from an earlier one.
        mCallback = callback;
        new Thread() {
            public void run() {
                // Built from every audio; ids the server reports as failed are left out when this
                // list is appended to voiceIdArray below.
                final ArrayList<Long> voiceIdList = new ArrayList<>();
                for (Audio audio : audioList) {
                    voiceIdList.add(audio.getVoiceId());
                }
                // The request carries every voice id from audioList, including any that are 0.
                SocketManager.getInstance(mContext).addVoiceToCollect(
                        userId, collectId, voiceIdList, new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        try {
                            // Only replies of this type are handled; any other type ends without a
                            // callback.
                            if (msg.getMsgType() == -268046312) {
                                AddFavoriteVoiceForIdResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), AddFavoriteVoiceForIdResp.class);
                                // State 450 is treated like 200: the batch is kept and only ids
                                // listed in failVoiceIds are dropped.
                                if (resp.state == 200 || resp.state == 450) {
                                    String failId = resp.failVoiceIds;
                                    List<Long> failIds = new ArrayList<>();
                                    // With no failVoiceIds the list stays empty, so every audio is
                                    // stored.
                                    if (failId != null) {
                                        failIds = StringTools.stringToIdList(failId);
                                    }

                                    ArrayList<CollectVoice> voiceList = new ArrayList<>();
                                    for (Audio audio : audioList) {
                                        //跳过添加失败的声音
                                        if (failIds != null
                                                && failIds.contains(audio.getVoiceId())) {
                                            continue;
                                        }
                                        CollectVoice voice = new CollectVoice();
                                        //声音ID为0时只保存基本信息
                                        if (audio.getVoiceId() == 0) {
                                            voice.setVoiceId(0);
                                            voice.setCollectId(collectId);
                                            // Times are stored in whole seconds, so a clock
                                            // reading of 12345 ms gives 12.
                                            voice.setCollectTime(new Date().getTime() / 1000);
                                            voice.setVoicePic("");
                                            voice.setOwnerId(userId);
                                            voice.setUpdateTime(new Date().getTime() / 1000);
                                        } else {
                                            voice.setVoiceId(audio.getVoiceId());
                                            voice.setVoiceName(audio.getVoiceName());
                                            voice.setVoiceDesc(audio.getVoiceDesc());
                                            voice.setVoicePath(audio.getVoicePath());
                                            voice.setVoiceLength(audio.getVoiceLength());
                                            // With two or more small pictures only the first is
                                            // kept; with one, none or a null list the whole list
                                            // goes through strListToString.
                                            if (audio.getSmallPic() != null && audio.getSmallPic().size() > 1) {
                                                voice.setVoicePic(audio.getSmallPic().get(0));
                                            } else {
                                                voice.setVoicePic(StringTools.strListToString(audio.getSmallPic()));
                                            }
                                            voice.setPlayCount(audio.getPlayCount());
                                            voice.setCollectTime(new Date().getTime() / 1000);
                                            voice.setCollectId(collectId);
                                            voice.setOwnerId(userId);
                                            voice.setUpdateTime(new Date().getTime() / 1000);
                                        }
                                        voiceList.add(voice);
                                    }
                                    // Rows are inserted before the folder is updated, because the
                                    // cover query below reads the newest row for this folder.
                                    mCollectVoiceDao.insertVoiceList(voiceList);
                                    // 更新collect
                                    //首先获取collect的voiceCount，并加上现在voiceList的数量
                                    long voiceCount = mCollectDao.getCollectVoiceCount(userId, collectId);
                                    // The count grows by the rows actually inserted, not by the
                                    // request size; 4 stored, 3 sent and 1 failed gives 6.
                                    voiceCount += voiceList.size();
                                    //查询该collectId下数据库中的最新数据
                                    long lastUpdTime = mCollectVoiceDao.getCollectUpdTime(userId, collectId);
                                    //查询封面
                                    String collectCover = mCollectVoiceDao.getCollectCover(userId, collectId,
                                            lastUpdTime);
                                    //查询数据库中的voiceIdArray
                                    String voiceIdArray = mCollectDao.getVoiceIdArray(userId, collectId);
                                    //拼接voiceIdArray
                                    ArrayList<Long> addedIdList = new ArrayList<>(voiceIdList);
                                    if (failIds != null) {
                                        addedIdList.removeAll(failIds);
                                    }
                                    String newIdArray = StringTools.idListToString(addedIdList);
                                    // New ids are appended after the stored text with a comma, or
                                    // become the whole text when nothing was stored yet.
                                    if (!TextUtils.isEmpty(voiceIdArray)) {
                                        voiceIdArray = voiceIdArray + "," + newIdArray;
                                    } else {
                                        voiceIdArray = newIdArray;
                                    }

                                    // Field names and values are matched by position, so the two
                                    // arrays must keep the same order and length.
                                    String[] fileds = new String[]{"collectCover", "voiceCount",
                                            "voiceIdArray"};
                                    String[] beUpdate = new String[]{collectCover, String.valueOf(voiceCount),
                                            voiceIdArray,};
                                    mCollectDao.updateCollect(userId, collectId, fileds, beUpdate);
                                    // Only the caller's callback goes through mHandler; the
                                    // database work above has already run on whatever thread
                                    // delivered this reply.
                                    if (mHandler != null) {
                                        mHandler.sendEmptyMessage(SUCCESS_CODE);
                                    }
                                } else if (resp.state == 400 && resp.msg.equals("找不到该收藏夹")) {
                                    mCollectDao.deleteCollect(AppApplication.consumer.getUserId(), collectId);
                                    String respMsg = resp.msg;
                                    if (mHandler != null) {
                                        mMsg = mHandler.obtainMessage();
                                        mMsg.what = FAILURE_CODE;
                                        mMsg.obj = respMsg;
                                        mHandler.sendMessage(mMsg);
                                    }
                                } else {
                                    String respMsg = resp.msg;
                                    if (mHandler != null) {
                                        mMsg = mHandler.obtainMessage();
                                        mMsg.what = FAILURE_CODE;
                                        mMsg.obj = respMsg;
                                        mHandler.sendMessage(mMsg);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // A parse failure is reported with a fixed message instead of the
                            // server's text.
                            e.printStackTrace();
                            if (mHandler != null) {
                                mMsg = mHandler.obtainMessage();
                                mMsg.what = FAILURE_CODE;
                                mMsg.obj = "操作失败";
                                mHandler.sendMessage(mMsg);
                            }
                        }
                    }

                    @Override
                    public void failed(int respCode) {
                        // Transport failures ignore respCode and report the same fixed message.
                        if (mHandler != null) {
                            mMsg = mHandler.obtainMessage();
                            mMsg.what = FAILURE_CODE;
                            mMsg.obj = "操作失败";
                            mHandler.sendMessage(mMsg);
                        }
                    }
                });
            }
        }.start();
    }
}
