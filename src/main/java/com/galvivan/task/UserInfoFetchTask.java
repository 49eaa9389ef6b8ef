/*
 * Fetches user details in batches over the socket. For type 0, execute hands the whole job to
 * GetFriendListThread. For other types it sends one request for the ids in [startIndex, endIndex)
 * and registers this object as the reply callback. success parses the reply, saves the batch as
 * fans, and starts a new task at endIndex until the list is used up; the last task in the chain,
 * or a failing one, sends 400 to the handler.
 */
package com.galvivan.task;

import Jjd.messagePush.vo.user.req.UserListFriendInitReq;
import Jjd.messagePush.vo.user.resp.UserListFriendResp;

import android.content.Context;
import android.os.Handler;

import com.galvivan.application.AppApplication;
import com.galvivan.db.FansDatabase;
import com.galvivan.entity.UserInfo;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.thread.GetFriendListThread;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the details of users by id, 50 at a time from startIndex, and stores them: type 0 as the
 * user's friends (as GetFriendListThread does), 1 and 2 as fans. The handler gets 400 when all
 * are stored, or when a batch fails.
 */
public class UserInfoFetchTask implements OnMinaCallBackInterface {

    private static final int TYPE_FRIEND = 0;
    /**
     * This message type is sent with the request and checked on the reply, so replies of any other
     * type are ignored.
     */
    private static final int MSG_TYPE = -268111849;

    private final Context context;
    private final Handler handler;
    private final int startIndex;
    private final int endIndex;
    private final List<Long> userIds;
    private final int type;

    public UserInfoFetchTask(Context context, Handler handler, int startIndex, List<Long> userIds, int type) {
        this.context = context;
        this.handler = handler;
        this.startIndex = startIndex;
        // For example, with 120 ids the chain runs over 0–50, 50–100 and 100–120; at that point
        // endIndex equals the size and 400 is sent.
        this.endIndex = Math.min(startIndex + 50, userIds.size());
        this.userIds = userIds;
        this.type = type;
    }

    public void execute() {
        if (type == TYPE_FRIEND) {
            // Calling run directly executes the thread's work on the caller's thread; on this path
            // endIndex is not used.
            new GetFriendListThread(context, handler, startIndex, userIds).run();
            return;
        }
        // The user id comes from the current session; the batch is a subList view of the caller's
        // list, so that list must not change while the request is pending.
        UserListFriendInitReq req = new UserListFriendInitReq.Builder()
                .userId(AppApplication.session.getUserId())
                .userIdArray(userIds.subList(startIndex, endIndex))
                .build();
        SocketManager.getInstance(context).sendRequest(MSG_TYPE, req.toByteArray(), this);
    }

    public void fetch() {
        execute();
    }

    @Override
    public void loading() {
    }

    @Override
    public void success(MsgCmdVo msg) {
        // Returns without sending 400, so a handler waiting for this batch hears nothing for a
        // null or foreign reply.
        if (msg == null || msg.getMsgType() != MSG_TYPE) {
            return;
        }
        try {
            UserListFriendResp response = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), UserListFriendResp.class);
            // A state other than 200 saves nothing and falls through to sending 400.
            if (response.state == 200) {
                List<UserInfo> fans = new ArrayList<UserInfo>();
                for (UserListFriendResp.ObjFriend obj : response.result.objFriend) {
                    UserInfo fan = new UserInfo();
                    fan.setUserId(obj.userId);
                    fan.setNickname(obj.nickname);
                    fan.setAvatar(AppConfig.getAvatarUrl(obj.avatar));
                    fan.setLevel(obj.level);
                    fan.setSignature(obj.signature);
                    fan.setFriendState(obj.friendState);
                    // A missing follow state leaves the UserInfo default in place.
                    if (obj.followState != null) {
                        fan.setFollowState(obj.followState);
                    }
                    fan.setSynced(true);
                    fans.add(fan);
                }
                // Each batch is saved as soon as it arrives, so earlier batches stay stored even
                // when a later one fails.
                FansDatabase.getInstance(context).saveFans(AppApplication.session.getUserId(), fans);
                if (endIndex < userIds.size()) {
                    // The next task gets the same handler, so only the end of the chain reports
                    // 400, and this task returns without reporting.
                    new UserInfoFetchTask(context, handler, endIndex, userIds, type).execute();
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (handler != null) {
            handler.sendEmptyMessage(400);
        }
    }

    @Override
    public void failed(int respCode) {
        // Any response code is treated the same: the chain stops, and the batches saved so far
        // remain.
        if (handler != null) {
            handler.sendEmptyMessage(400);
        }
    }
}
