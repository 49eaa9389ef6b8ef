/*
 * Keeps the local table of incoming friend requests in step with the server and carries out the
 * operations the user picks for a request. loadDataFromSocket pulls requests changed since the
 * time stored in FriendRequestDao, saves them on a worker thread and raises the unread badge.
 * loadDataFromLocal reads a page of 15 stored requests on a worker thread and passes them to this
 * object's handler for delivery. requestIsAgree updates the stored status, calls the server and,
 * for type 1, adds the sender to FriendDao; status changes end in message 102, which reloads the
 * current page. Each constructor sets only one of the two callback interfaces.
 */
package com.galvivan.models.Message;

import Jjd.messagePush.vo.common.resp.PullReqFriendResp;
import Jjd.messagePush.vo.user.resp.FriendResp;

import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Friend;
import com.galvivan.bean.FriendRequest;
import com.galvivan.bean.UpdateRedDot;
import com.galvivan.db.FriendDao;
import com.galvivan.db.FriendRequestDao;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.interfaces.BaseInterface;
import com.galvivan.presenters.interfaces.NewsNoticeInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtils;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 功能描述：拉取服务器的数据
 */

public class FriendIsAgreeModel {
    /**
     * Shared by every worker thread started here; release closes its database.
     */
    private FriendRequestDao mRequestDao;
    /**
     * Set only by the first constructor. Receives loaded pages and operation failures.
     */
    private BaseInterface impl;
    /**
     * The page last requested through loadDataFromLocal, reused when message 102 reloads the list.
     */
    private int page;
    private FriendDao friendDao;
    /**
     * Set only by the second constructor. Notified when new unread requests arrive.
     */
    private NewsNoticeInterface newsNoticeInterface;

    public FriendIsAgreeModel(BaseInterface impl) {
        this.impl = impl;
        mRequestDao = new FriendRequestDao(AppApplication.context);
        friendDao = new FriendDao(AppApplication.context);
    }

    public FriendIsAgreeModel(NewsNoticeInterface newsNoticeInterface) {
        this.newsNoticeInterface = newsNoticeInterface;
        mRequestDao = new FriendRequestDao(AppApplication.context);
        friendDao = new FriendDao(AppApplication.context);
    }

    public void loadDataFromLocal(int page) {
        this.page = page;
        loadLocalData(page);
    }

    public void loadDataFromSocket() {
        // Sends the last stored pull time so the server can reply relative to it; parseMsg then
        // stores the new time from the reply.
        int data = mRequestDao.getUpdateTime();
        SocketManager.getInstance(AppApplication.context).getCommon_Pull_Req_Friend(AppApplication.consumer.getUserId(), data,
                new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msgCmdVo) {
                        try {
                            parseMsg(msgCmdVo);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A parse error is routed to failed, which is empty, so it produces no
                            // callback.
                            failed(402);
                        }
                    }

                    @Override
                    public void failed(int error) {

                    }
                });
    }

    /**
     * Reads up to 15 requests for the page on a new thread, drops those with status 2, and posts
     * the rest as message 101 for the handler to deliver. Example: a page of 15 with 4 at status 2
     * delivers 11.
     */
    private void loadLocalData(final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FriendRequest> data = mRequestDao.selectFriendRequestList(page, 15);
                Iterator<FriendRequest> each = data.iterator();
                while (each.hasNext()) {
                    FriendRequest friendRequest = each.next();
                    if (friendRequest.getStatus() == 2) {
                        each.remove();
                    }
                }
                Message message = new Message();
                message.what = 101;
                message.obj = data;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Handles only the pull-friend-request reply type. Other types, and a reply with a non-200
     * state, change nothing.
     */
    private void parseMsg(MsgCmdVo msgCmdVo) throws IOException {
        switch (msgCmdVo.getMsgType()) {
            case -267796476:
                PullReqFriendResp pullReqFriendResp = IoHandler.getInstance().wire
                        .parseFrom(msgCmdVo.getMsg(), PullReqFriendResp.class);
                LogUtil.d("拉取好友请求成功==" + pullReqFriendResp);
                if (pullReqFriendResp.state == 200) {
                    List<PullReqFriendResp.ObjFriendReq> objFriendReq = pullReqFriendResp.objFriendReq;

                    final List<FriendRequest> list = new ArrayList<>();

                    // Copies the consumer's update time into a shared static before the stored
                    // pull time is advanced.
                    BasicUtil.FRIENDREQUEST_TIME = AppApplication.consumer.getUpdateTime();

                    // The pull time is saved before the requests themselves, which are written
                    // later on another thread.
                    mRequestDao.updateTime(pullReqFriendResp.thisReqTime);

                    for (int i = 0; i < objFriendReq.size(); i++) {
                        // Requests sent by the current user are skipped.
                        if (objFriendReq.get(i).fromUserId.longValue() != AppApplication.consumer.getUserId()) {
                            FriendRequest request = new FriendRequest();
                            request.setStatus(objFriendReq.get(i).state);
                            // A request with a state other than 3 counts as unread: it increments
                            // the shared counter, posts a red-dot event, notifies the notice
                            // callback and sets the launcher badge to the new total. Example: two
                            // such requests raise the counter by two, and the badge ends at the
                            // counter's value.
                            if (objFriendReq.get(i).state != 3) {
                                BasicUtil.message_new_friend_and_private_letter++;
                                EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));
                                newsNoticeInterface.successDataFromHttpSocket(1, true);
                                ShortcutBadger.applyCount(AppApplication.context, BasicUtil.message_new_friend_and_private_letter);// 设置角标
                            }
                            request.setFromUserId(objFriendReq.get(i).fromUserId);
                            request.setFromNickname(objFriendReq.get(i).fromNickname);
                            request.setToUserId(objFriendReq.get(i).toUserId);
                            request.setFromLevel(objFriendReq.get(i).fromLevel);
                            request.setMessage(objFriendReq.get(i).msg);
                            request.setRequestTime(objFriendReq.get(i).dealTime);
                            request.setUpdateTime(pullReqFriendResp.thisReqTime);
                            request.setOwnId(AppApplication.consumer.getUserId());
                            request.setFromAvatar(BasicUtil.getPictureAddress(objFriendReq.get(i).fromAvatar));
                            request.setFromNickname(objFriendReq.get(i).fromNickname);
                            list.add(request);
                        }
                    }

                    // The insert runs off the calling thread and no reload is triggered here, so
                    // shown pages change only on the next local load.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mRequestDao.insertFriendRequest(list);
                        }
                    }).start();

                }
                break;

        }
    }

    /**
     * Message codes: 101 delivers a loaded page, 102 reloads the current page, and 103 shows a
     * toast saying the users are already friends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    List<FriendRequest> sum = (List<FriendRequest>) msg.obj;
                    impl.successDataFromHttpSocket(sum, true);
                    break;
                case 102:
                    loadLocalData(page);
                    break;
                case 103:
                    ToastUtil.show(AppApplication.context, "已经和对方是好友");
                    break;
            }
        }
    };

    /**
     * Uses the same page size of 15 as loadLocalData, so the count matches the pages it returns.
     */
    public int getPageCount() {
        return mRequestDao.getPageCount(15);
    }

    /**
     * Types 2 and 3 update the stored status at once and reload the page. Type 3 stops there
     * without any server call. Type 2 and every other type then send friendOperate, and a reply
     * with state 200 or 501 sets the status again and reloads.
     */
    public void requestIsAgree(final FriendRequest friendRequest, final long type, String msg) {
        if (type == 3 || type == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mRequestDao.updateStatus(type, String.valueOf(friendRequest.getFromUserId()));
                    handler.sendEmptyMessage(102);
                }
            }).start();
            if (type == 3) {
                return;
            }
        }

        SocketManager.getInstance(AppApplication.context).friendOperate(AppApplication.consumer.getUserId(),
                friendRequest.getFromUserId(), type, msg, new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msgCmdVo) {
                        try {
                            if (msgCmdVo.getMsgType() == -268111808) {
                                final FriendResp fdResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), FriendResp.class);
                                // States 200 and 501 both count as success. Any other state goes
                                // to requestFailure together with the server message.
                                if (fdResp.state != 200 && fdResp.state != 501) {
                                    impl.requestFailure(Integer.parseInt("" + fdResp.state), fdResp.msg);
                                } else {

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRequestDao.updateStatus(type, String.valueOf(friendRequest.getFromUserId()));
                                            handler.sendEmptyMessage(102);

                                            // Type 1 also stores the sender as a friend with
                                            // friend state 2, owned by the current user and
                                            // timestamped with the current system time.
                                            if (type == 1) {
                                                Friend friend = new Friend();
                                                friend.setUserId(friendRequest.getFromUserId());
                                                friend.setNickname(friendRequest.getFromNickname());
                                                friend.setAvatar(friendRequest.getFromAvatar());
                                                friend.setLevel(friendRequest.getFromLevel());
                                                friend.setFriendTime(TimeUtils.getSystemTime());
                                                friend.setFriendState((long) 2);
                                                friend.setOwnerId(AppApplication.consumer.getUserId());
                                                friendDao.insertFriend(friend);
                                            }

                                            // A reply whose message says the users are already
                                            // friends also shows that text as a toast through
                                            // message 103.
                                            if (fdResp.msg != null && "已经和对方是好友".equals(fdResp.msg)) {
                                                handler.sendEmptyMessage(103);
                                            }
                                        }
                                    }).start();

                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A parse error reports code 402 through failed, which forwards it
                            // with a null message.
                            failed(402);
                        }
                    }

                    @Override
                    public void failed(int error) {
                        impl.requestFailure(error, null);
                    }
                });
    }

    public void release() {
        // Closes the database held by mRequestDao; friendDao is not touched here.
        mRequestDao.closeDb();
    }
}
