/*
 * Removes a list of voices from a collect folder on the server and, when the server answers with
 * state 200, brings the local tables in line: the voice rows are deleted, then the folder's count,
 * cover and joined id text are recomputed from what remains. Other states, parse errors and
 * transport failures reach onFailure.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.voice.resp.DeleteFavoriteVoiceForIdResp;

import android.content.Context;

import com.galvivan.db.CollectDao;
import com.galvivan.db.CollectVoiceDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 删除收藏夹下声音Model
 * <p/>
 * 删除收藏夹下声音
 * 需要删除的字段：
 * 收藏声音表：
 * 1.voiceId 声音ID
 * 2.collectId 收藏夹ID
 * 3.userId用户Id
 * 收藏夹表：
 * 1.voiceCount 声音数
 * 2.voiceIdArray 声音ID字符串
 * 3.collectCover 收藏夹封面
 */
public class DelCollectVoiceModel {
    private Context mContext;
    private CollectVoiceDao mVoiceDao;
    private DelVoiceCallback mCallback;
    private CollectDao mCollectDao;

    public interface DelVoiceCallback {
        void onSuccess();

        void onFailure(String message);
    }

    public DelCollectVoiceModel(Context context) {
        mContext = context;
        mVoiceDao = new CollectVoiceDao(context);
        mCollectDao = new CollectDao(context);
    }

    /**
     * 删除收藏夹下的声音
     */
    public void delCollectVoice(final long userId, final List<Long> voiceIdList, final long collectId,
                                DelVoiceCallback callback) {
        mCallback = callback;

        // The same voiceIdList is used for the request and for the local delete, so it must not
        // change until the reply arrives.
        SocketManager.getInstance(mContext).delCollectVoice(userId, voiceIdList,
                collectId, new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        try {
                            // Replies of other types produce no callback.
                            if (msg.getMsgType() == -268046311) {
                                DeleteFavoriteVoiceForIdResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), DeleteFavoriteVoiceForIdResp.class);
                                // 200时，修改数据库
                                if (resp.state == 200) {
                                    //删除collectVoice表中的数据
                                    mVoiceDao.deleteVoice(userId, collectId, voiceIdList);
                                    //首先获取当前数据量
                                    long voiceCount = mCollectDao.getCollectVoiceCount(userId, collectId);
                                    // The count drops by the number of ids requested, not rows
                                    // removed; 5 stored and 2 requested gives 3, even if one id
                                    // was not in the folder.
                                    voiceCount -= voiceIdList.size();
                                    //查询最近更新时间
                                    long lastUpdTime = mVoiceDao.getCollectUpdTime(userId, collectId);
                                    //查询封面collectCover
                                    String collectCover = mVoiceDao.getCollectCover(userId, collectId, lastUpdTime);
                                    //获取voiceIdArray
                                    List<Long> voiceIds = StringTools.stringToIdList(mCollectDao.getVoiceIdArray(userId, collectId));
                                    // The stored id text is split, the deleted ids are filtered
                                    // out, and the rest is joined again.
                                    String newIdArray = StringTools.idListToString(getRetainIds(voiceIds, voiceIdList));
                                    // Names and values are matched by position in updateCollect.
                                    String[] fileds = new String[]{"collectCover", "voiceCount", "voiceIdArray",};
                                    String[] beUpdate = new String[]{collectCover, String.valueOf(voiceCount), newIdArray,};
                                    mCollectDao.updateCollect(userId, collectId, fileds, beUpdate);
                                    mCallback.onSuccess();
                                } else {
                                    mCallback.onFailure(resp.msg);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            mCallback.onFailure("操作失败");
                        }
                    }

                    @Override
                    public void failed(int respCode) {
                        mCallback.onFailure("操作失败");
                    }
                });
    }

    /**
     * 获取ids中不在delIds里的id集合
     */
    private List<Long> getRetainIds(List<Long> ids, List<Long> delIds) {
        // Keeps the ids from ids that are absent from delIds, in their original order and with
        // duplicates kept; for ids [1, 2, 3, 2] and delIds [2] the result is [1, 3]. An empty ids
        // gives an empty list without reading delIds.
        List<Long> retainList = new ArrayList<>();
        if (!ids.isEmpty()) {
            // delIds go into a map used only as a set, so each check in the second loop is a hash
            // lookup; the capacity covers both lists.
            Map<Long, Integer> map = new HashMap<Long, Integer>(delIds.size() + ids.size());
            for (Long id : delIds) {
                map.put(id, 1);
            }

            for (Long id : ids) {
                Integer count = map.get(id);
                if (count == null) {
                    retainList.add(id);
                }
            }
        }

        return retainList;
    }
}
