/*
 * Leaves a group (type 0) or dismisses it (any other type) over the socket, then clears the
 * group's local data. requestExitOrDismiss stores the type, group and callback in fields and
 * passes this object as the socket callback, so success reads the stored type to pick the reply
 * class. On state 200, refreshTask runs on a new thread: it removes the group's member, chat, like
 * and info rows, resets the group_voice setting and updates the join record, then posts to the
 * handler, which calls onStop. The callback thus sees onStart on loading, onNotice for errors, and
 * onStop only after a cleanup has finished.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.DelMemberReq;
import Jjd.messagePush.vo.group.req.GroupDismissReq;
import Jjd.messagePush.vo.group.resp.DelMemberResp;
import Jjd.messagePush.vo.group.resp.GroupDismissResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.DiscussStore;
import com.galvivan.db.GroupInfoDao;
import com.galvivan.dao.GroupMemberDao;
import com.galvivan.dao.GroupJoinDao;
import com.galvivan.db.LikeStore;
import com.galvivan.models.callback.ControlCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 退出群或解散群
 */

public class GroupExitModel implements OnMinaCallBackInterface{

    private GroupInfo group;
    private int type;

    private GroupInfoDao chatDao;
    private LikeStore messageDao;
    private GroupMemberDao memberDao;
    private DiscussStore groupChatDao;
    private GroupJoinDao joinDao;
    private ConfigStore noticeDao;
    private Context context;
    private ControlCallback callback;
    private long userId;
    /**
     * A Handler built without a Looper argument binds to the looper of the thread that creates the
     * model, so onStop runs on that thread rather than on the cleanup thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            callback.onStop();
        }
    };

    // 清理本地的群数据，完成后通知主线程
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Ids are passed to the stores as strings, in the order each store's remove expects;
            // the member store takes the user id first.
            memberDao.remove("" + userId, "" + group.getGroupId());
            groupChatDao.remove("" + group.getGroupId(), "" + userId);
            messageDao.remove("" + group.getGroupId(), "" + userId);
            chatDao.remove("" + group.getGroupId(), "" + userId);
            // Sets the group_voice value for this group to 0 as part of the cleanup.
            noticeDao.setValue("group_voice", 0L, group.getGroupId());
            // When leaving, the join record is kept, and its "agreest" column is set to "0" only
            // if it has status 20. When dismissing, the record is deleted. Both join calls read
            // the user id again from AppApplication instead of the cached field.
            if(type == 0){
                boolean result = joinDao.hasStatus(userId, group.getGroupId(), 20L);
                if(result){
                    String[] items = {"agreest"};
                    String[] values = {"0"};
                    joinDao.update(AppApplication.userInfo.getUserId(), group.getGroupId(), items, values);
                }
            }else{
                joinDao.delete(AppApplication.userInfo.getUserId(), group.getGroupId());
            }
            // The what value 101 is never inspected; any message triggers onStop.
            handler.sendEmptyMessage(101);
        }
    };

    public GroupExitModel(Context context){
        this.context = context;
        chatDao = GroupInfoDao.getInstance(context);
        messageDao = LikeStore.getInstance(context);
        memberDao = GroupMemberDao.getInstance(context);
        groupChatDao = DiscussStore.getInstance(context);
        joinDao = GroupJoinDao.getInstance(context);
        // The user id is read once here and reused by every request and by most of the cleanup.
        userId = AppApplication.userInfo.getUserId();
        noticeDao = ConfigStore.getInstance(context);
    }

    public void requestExitOrDismiss(int type, GroupInfo group, ControlCallback callback){
        this.callback = callback;
        this.type = type;
        this.group = group;
        if (type == 0){
            // The same id is both requester and removed member, so the user removes themselves.
            DelMemberReq req = new DelMemberReq.Builder().groupId(group.getGroupId()).userId(userId).delUserId(userId).build();
            SocketManager.getInstance(context).sendRequest(-267980796,req.toByteArray(),this);
        }else {
            GroupDismissReq req = new GroupDismissReq.Builder().userId(userId).groupId(group.getGroupId()).build();
            SocketManager.getInstance(context).sendRequest(-267980798,req.toByteArray(),this);
        }
    }

    @Override
    public void loading() {
        callback.onStart();
    }

    @Override
    public void success(MsgCmdVo msg) {
        if(type == 0){
            try {
                DelMemberResp response = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), DelMemberResp.class);
                // State 501 gives a notice; any other non-200 state, or a parse IOException, gives
                // no callback, so onStop is never called.
                if(response.state == 200){
                    new Thread(refreshTask).start();
                }else if(response.state == 501){
                    callback.onNotice("退出失败，请稍后再试");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            try {
                GroupDismissResp response = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), GroupDismissResp.class);
                if(response.state == 200){
                    new Thread(refreshTask).start();
                }else if(response.state == 501){
                    callback.onNotice("你不是群主，不能解散此群");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void failed(int i) {
        // Only 503, 504 and 501 map to string-resource notices, and only when the context is
        // non-null; any other code produces no callback.
        switch (i) {
            case 503:
                if (context != null) {
                    callback.onNotice(context.getString(R.string.overTime));
                }
                break;
            case 504:
                if (context != null) {
                    callback.onNotice(context.getString(R.string.noNetwork));
                }
                break;
            case 501:
                if (context != null) {
                    callback.onNotice(context.getString(R.string.connectFail));
                }
                break;
        }
    }
}
