/*
 * Removes a list of voices from a favorite folder on the server. On a 200 reply it deletes the
 * matching local records and recomputes the folder's count, id list and cover. The folder row is
 * then updated through updateFields and the callback is told the outcome. The callback lives in a
 * field, so the latest call's callback receives every later reply.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.voice.req.DeleteFavoriteVoiceForIdReq;
import Jjd.messagePush.vo.voice.resp.DeleteFavoriteVoiceForIdResp;

import android.content.Context;

import com.galvivan.db.FavoriteDao;
import com.galvivan.db.FavoriteVoiceRecordDao;
import com.galvivan.entity.FavoriteVoiceRecord;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeleteFavoriteVoicesModel {
    private Context context;
    private FavoriteVoiceRecordDao voiceDao;
    private FavoriteDao favoritesDao;
    private DeleteFavoriteVoicesCallback callback;

    public DeleteFavoriteVoicesModel(Context context) {
        this.context = context;
        voiceDao = new FavoriteVoiceRecordDao(context);
        favoritesDao = new FavoriteDao(context);
    }

    /**
     * list is sent as given. Its size is later subtracted from the count, so duplicate ids lower
     * the count more than once.
     */
    public void deleteVoices(final long userId,final List<Long> list, final long favoriteId, DeleteFavoriteVoicesCallback callback) {
        this.callback = callback;


        DeleteFavoriteVoiceForIdReq req = new DeleteFavoriteVoiceForIdReq.Builder()
                .userId(userId)
                .voiceId(list)
                .favoriteId(favoriteId)
                .build();

        SocketManager.getInstance(context).sendRequest(-268046311, req.toByteArray(), new OnMinaCallBackInterface() {

            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                try {
                    if (-268046311 == msgCmdVo.getMsgType()) {
                        DeleteFavoriteVoiceForIdResp response = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),DeleteFavoriteVoiceForIdResp.class);
                        if (response.state == 200) {
                            // Local records are deleted before the cover query, so the new cover
                            // comes from a remaining record.
                            voiceDao.deleteVoices(userId,favoriteId,list);
                            long count = favoritesDao.getVoiceCount(userId, favoriteId);
                            // For example, a stored count of 5 and a two-id list give 3. The value
                            // is not clamped, so it can go below zero.
                            count -= list.size();
                            // The cover comes from the folder's first record queryVoices returns,
                            // or is null when it returns none.
                            List<FavoriteVoiceRecord> voices = voiceDao.queryVoices(userId, favoriteId, 1, 1);
                            String totalStr = favoritesDao.getVoiceIdArray(userId, favoriteId);
                            List<Long> total = StringUtils.splitToLongList(totalStr);
                            // Ids in the folder's stored list that appear in the request list are
                            // dropped, for example "5,6,7" minus [6] gives "5,7".
                            total = filterOut(total, list);
                            String str = StringUtils.joinLongs(total);
                            String cover = null;
                            if (voices != null && voices.size() > 0) {
                                cover = voices.get(0).getVoicePics();
                            }

                            String[] keys = {"collectCover", "voiceCount","voiceIdArray"};
                            String[] pastes = {cover,String.valueOf(count),str};

                            // Keys and values are matched by position, in the same order as the
                            // add path.
                            favoritesDao.updateFields(userId,favoriteId,keys,pastes);
                            DeleteFavoriteVoicesModel.this.callback.onSuccess();
                        } else {
                            DeleteFavoriteVoicesModel.this.callback.onFailure(response.msg);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    DeleteFavoriteVoicesModel.this.callback.onFailure("操作失败");
                }
            }

            @Override
            public void failed(int error) {
                DeleteFavoriteVoicesModel.this.callback.onFailure("操作失败");
            }
        });
    }

    /**
     * Returns raw in its original order minus every occurrence of any id in exclude. The map only
     * marks presence, so for raw [5,6,7,6] and exclude [6] the result is [5,7]. An empty raw gives
     * an empty list without touching exclude.
     */
    private List<Long> filterOut(List<Long> raw, List<Long> exclude) {
        List<Long> lst = new ArrayList<Long>();
        if (!raw.isEmpty()) {
            HashMap<Long, Integer> map = new HashMap<Long, Integer>(exclude.size() + raw.size());

            for (Long id : exclude) {
                map.put(id, 1);
            }
            for (Long id : raw) {
                Integer val = map.get(id);
                if (val == null) {
                    lst.add(id);
                }
            }
        }
        return lst;
    }

    public interface DeleteFavoriteVoicesCallback {
        void onSuccess();

        void onFailure(String error);
    }
}
