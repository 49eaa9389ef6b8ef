/*
 * Loads the list of live tags and starts a live session, reporting both through a
 * CourseListContract callback. loadCourse first shows any tags that parse from a CacheStore, then
 * asks the server for a fresh list. loadCoursePage sends a start request. Both store the callback
 * in a shared field and pass replies into one handler that picks the decode path by message type,
 * so the most recent caller receives every reply. Fresh tag lists are written back to the cache
 * under the same key the next load reads.
 */
package com.galvivan.models.live;

import Jjd.messagePush.vo.live.req.LiveStartReq;
import Jjd.messagePush.vo.live.req.LiveTagListReq;
import Jjd.messagePush.vo.live.resp.LiveEndResp;
import Jjd.messagePush.vo.live.resp.LiveExitResp;
import Jjd.messagePush.vo.live.resp.LiveStartResp;
import Jjd.messagePush.vo.live.resp.LiveTagListResp;

import android.content.Context;

import com.galvivan.entity.GroupItem;
import com.galvivan.contract.CourseListContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.CacheStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LiveRoomModel implements CourseListContract.Presenter {

    /**
     * Cache named "yishuocache", created once per model; in this class only its "liveTag" entry is
     * read and written.
     */
    private final CacheStore cache;

    private Context context;
    private CourseListContract.Callback callback;

    public LiveRoomModel(Context context) {
        this.context = context;
        cache = new CacheStore(context,"yishuocache");
    }

    @Override
    public void loadCourse(long userId, final CourseListContract.Callback callback) {

        this.callback = callback;
        // show cached tags first, then refresh them from the server
        String livetag = cache.get("liveTag").toString();
        List<GroupItem> groupItems = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(livetag);
            for(int i = 0; i < jsonArray.length();i++) {
                GroupItem item = new GroupItem();
                item.setTagName(jsonArray.getJSONObject(i).getString("liveTagName"));
                item.setTagId(jsonArray.getJSONObject(i).getLong("livetagId"));
                groupItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The cached list is shown only when it has entries, so with nothing usable cached the
        // view waits for the server reply.
        if (groupItems != null && !groupItems.isEmpty()) {
            this.callback.showCourses(groupItems);
        }

        LiveTagListReq listReq = new LiveTagListReq(userId);
        SocketManager.getInstance(context).sendRequest(-266997759, listReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgVo) {
                handleResponse(msgVo);
            }

            @Override
            public void failed(int respCode) {
                // The first showPage argument marks which request failed: 1 for the tag list here,
                // 2 for starting a live session.
                LiveRoomModel.this.callback.showPage(1,respCode,"请求失败");
            }
        });
    }

    private void handleResponse(MsgCmdVo msgCmdVo) {
        if (msgCmdVo.getMsgType() == -266997759) {
            try {
                LiveTagListResp tagListResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveTagListResp.class);
                if (tagListResp.state == 200) {
                    List<GroupItem>groupItems = new ArrayList<>();
                    for (LiveTagListResp.ObjTag obj : tagListResp.result.objTag) {
                        GroupItem item = new GroupItem();
                        item.setTagId(obj.tagId);
                        item.setTagName(obj.tagName);
                        groupItems.add(item);
                    }
                    // The fresh list replaces the cached copy before the callback runs, so the
                    // next loadCourse starts from it.
                    cache.put("liveTag", groupItems);
                    callback.showCourses(groupItems);
                }else {
                    int code = (int)tagListResp.state.longValue();
                    callback.showPage(1, code, tagListResp.msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (msgCmdVo.getMsgType() == -266997758) {
            try {
                LiveStartResp liveStartResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveStartResp.class);
                if (liveStartResp.state == 200) {
                    LiveStartResp.Result result = liveStartResp.result;
                    // On success, the new live id and its push address go to showCourse.
                    callback.showCourse(result.liveId, result.pushAddress);
                }else {
                    int code = (int)liveStartResp.state.longValue();
                    callback.showPage(2,code, liveStartResp.msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (msgCmdVo.getMsgType() == -266997753) {
            // Two further reply types are decoded in this handler: their state is narrowed to int
            // and passed to showCount whatever its value.
            try {
                LiveExitResp liveExitResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveExitResp.class);
                int code = (int)liveExitResp.state.longValue();
                callback.showCount(code);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (msgCmdVo.getMsgType() == -266997741) {
            try {
                LiveEndResp liveEndResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveEndResp.class);
                int code = (int)liveEndResp.state.longValue();
                callback.showCount(code);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadCoursePage(String courseName, String courseDesc, long courseType, long userId, long tagId, final CourseListContract.Callback callback) {
        this.callback = callback;
        // The request takes userId, courseName, courseType, courseDesc and tagId in that order,
        // which differs from this method's parameter order.
        LiveStartReq liveStartReq = new LiveStartReq(userId, courseName, courseType, courseDesc,tagId);
        SocketManager.getInstance(context).sendRequest(-266997758, liveStartReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgVo) {
                handleResponse(msgVo);
            }

            @Override
            public void failed(int respCode) {
                LiveRoomModel.this.callback.showPage(2,respCode,"请求失败");
            }
        });
    }
}
