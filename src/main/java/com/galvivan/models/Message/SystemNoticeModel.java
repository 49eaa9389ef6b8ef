/*
 * Keeps the local system-notice table in step with the server and serves it to a presenter.
 * loadDataFromSocket asks the server for notices newer than the DAO's stored update time. parseMsg
 * turns the reply into SystemNotice rows, applies friend and group side effects, and stores the
 * rows. deleteServerData then asks the server to drop what it sent, up to that request time. Local
 * reads go through loadLocalData in pages of 15, matching getPageCount. Each constructor sets only
 * one callback: local pages report to the BaseInterface, and socket results report to the
 * NewsNoticeInterface.
 */
package com.galvivan.models.Message;

import Jjd.messagePush.vo.common.resp.DeleteManyNotifResp;
import Jjd.messagePush.vo.common.resp.PullSysNotifResp;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Friend;
import com.galvivan.bean.SystemNotice;
import com.galvivan.bean.UpdateRedDot;
import com.galvivan.db.FriendDao;
import com.galvivan.db.FriendRequestDao;
import com.galvivan.db.GroupDao;
import com.galvivan.db.SystemNoticeDao;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.presenters.interfaces.BaseInterface;
import com.galvivan.presenters.interfaces.NewsNoticeInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SystemNoticeModel {

    private BaseInterface impl;//回调接口
    private SystemNoticeDao mNoticeDao;
    /**
     * Refreshed from the DAO before each pull and sent as the server cut-off; deleteServerData
     * takes its own parameter of the same name instead of reading this field.
     */
    private int lastReqTime;//上次请求时间

    private NewsNoticeInterface newsNoticeInterface;

    /**
     * Leaves newsNoticeInterface null, so an instance built this way reports only through impl,
     * which the local-page path uses.
     */
    public SystemNoticeModel(BaseInterface impl) {
        this.impl = impl;
        mNoticeDao = SystemNoticeDao.getInstance(AppApplication.context);
    }
    /**
     * Leaves impl null, so an instance built this way reports only through newsNoticeInterface,
     * which parseMsg uses after a socket pull.
     */
    public SystemNoticeModel(NewsNoticeInterface newsNoticeInterface) {
        this.newsNoticeInterface = newsNoticeInterface;
        mNoticeDao = SystemNoticeDao.getInstance(AppApplication.context);
    }

    /**
     * 从数据库加载数据
     *
     * @param page 加载页数
     */
    public void loadDataFromLocal(int page) {
        loadLocalData(page, false);
    }

    /**
     * 从服务器加载数据
     */
    public void loadDataFromSocket() {
        // The newest stored update time becomes the cut-off, so only notices after the last stored
        // batch are requested.
        lastReqTime = mNoticeDao.getUpdateTime();
        SocketManager.getInstance(AppApplication.context).getCommon_Pull_Sys_Notify(AppApplication.consumer.getUserId(), lastReqTime, new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                try {
                    // An IOException while parsing is passed to failed, whose body is empty, so
                    // such an error ends with the printed stack trace.
                    parseMsg(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    failed(402);
                }
            }

            @Override
            public void failed(int respCode) {
            }
        });
    }

    /**
     * 接收到服务器数据
     *
     * @throws IOException
     */
    private void parseMsg(MsgCmdVo msg) throws IOException {
        switch (msg.getMsgType()) {
            // Only this message type is handled; a reply of any other type stores nothing and
            // triggers no delete.
            case -267796472: {
                PullSysNotifResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), PullSysNotifResp.class);
                LogUtil.d("拉取系统通知成功==" + resp);
                List<SystemNotice> notices = new ArrayList<>();
                List<PullSysNotifResp.ObjSysNotif> objSysNotifs = resp.objSysNotif;
                for (int i = 0; i < objSysNotifs.size(); i++) {
                    SystemNotice messageNotice = new SystemNotice();
                    messageNotice.setTitle(objSysNotifs.get(i).title);
                    messageNotice.setReleaseTime(objSysNotifs.get(i).releaseTime);
                    messageNotice.setMessageType(objSysNotifs.get(i).msgType);
                    messageNotice.setLinkAdress(objSysNotifs.get(i).linkAddress);
                    messageNotice.setContent(objSysNotifs.get(i).msg);
                    if (objSysNotifs.get(i).relId != null)
                        messageNotice.setRelId(objSysNotifs.get(i).relId);
                    // Each new notice starts at status 0 and updateReadState later sets 1. Every
                    // row of one batch is stamped with the server's thisReqTime, which the next
                    // pull reads back as its cut-off.
                    messageNotice.setStatus(0l);
                    messageNotice.setUpdateTime(resp.thisReqTime);
                    messageNotice.setOwnId(AppApplication.consumer.getUserId());
                    // Friend-removal notices, matched by title or by type 15, delete the local
                    // friend and are not added to the stored list. Type 15 also sets the fans flag
                    // and posts a red-dot update for the main page.
                    if (messageNotice.getTitle().equals("删除好友通知") || objSysNotifs.get(i).msgType == 15l) {
                        FriendDao friendDao = new FriendDao(AppApplication.context);
                        friendDao.deleteFriend(messageNotice.getOwnId(), messageNotice.getRelId());
                        if (objSysNotifs.get(i).msgType == 15l) {
                            BasicUtil.message_mine_has_fans = 1;
                            EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));
                        }
                    } else {
                        // An add-friend notice sets an existing friend to state 2 or inserts a new
                        // friend with state 2. It then marks a matching pending request, looked up
                        // by relId as a string, as status 1.
                        if (messageNotice.getTitle().equals("添加好友通知")) {
                            FriendDao friendDao = new FriendDao(AppApplication.context);
                            if (friendDao.hasFriend(AppApplication.consumer.getUserId(), messageNotice.getRelId())) {
                                String[] fileds = {"friendState"};
                                String[] beUpdate = {"2"};
                                friendDao.updateFriend(AppApplication.consumer.getUserId(), messageNotice.getRelId(), fileds, beUpdate);
                            } else {
                                Friend friend = new Friend();
                                friend.setUserId(messageNotice.getRelId());
                                // The nickname is the content up to the first "已", so "Amy已X"
                                // gives "Amy". If content has no "已", the whole content is used.
                                int nameEnd = messageNotice.getContent().indexOf("已");
                                friend.setNickname(nameEnd >= 0 ? messageNotice.getContent().substring(0, nameEnd) : messageNotice.getContent());
                                friend.setUpdateTime(messageNotice.getReleaseTime());
                                friend.setFriendState(2L);
                                friend.setOwnerId(AppApplication.consumer.getUserId());
                                friendDao.insertFriend(friend);
                            }
                            FriendRequestDao mRequestDao = new FriendRequestDao(AppApplication.context);
                            if (mRequestDao.hasSameRequest(String.valueOf(messageNotice.getRelId()))) {
                                mRequestDao.updateStatus(1L, String.valueOf(messageNotice.getRelId()));
                            }
                        } else if (objSysNotifs.get(i).msgType == 7l || objSysNotifs.get(i).msgType == 8l) {
                            GroupDao dao = GroupDao.getInstance(AppApplication.context);
                            dao.deleteGroup("" + objSysNotifs.get(i).relId, ""+messageNotice.getOwnId());
                        }
                        notices.add(messageNotice);
                    }
                }
                // Runs even when every notice in the batch was a friend removal, in which case the
                // list is empty.
                mNoticeDao.insertSystemNotice(notices);
                // Notification happens only if something was stored. The server delete happens
                // whenever the batch held any notice.
                if (notices.size() > 0) {
                    newsNoticeInterface.successDataFromHttpSocket(3, true);
                }
                if (objSysNotifs.size() > 0) {
                    deleteServerData(resp.thisReqTime);
                }
                break;
            }
        }
    }

    /**
     * 拉取服务器数据成功之后删除服务器数据
     */
    private void deleteServerData(long lastReqTime) {
        // The delete is keyed by the same thisReqTime the stored rows were stamped with, so the
        // server drops exactly the pulled range.
        SocketManager.getInstance(AppApplication.context).commonDelManyNotify(AppApplication.consumer.getUserId(), lastReqTime, 2L, new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                // 判断类型，对返回数据进行解析
                switch (msg.getMsgType()) {
                    // The reply is only parsed and logged; nothing local changes, and failed is
                    // empty, so a failed delete leaves the stored rows as they are.
                    case -267784172:
                        try {
                            DeleteManyNotifResp deleteManyNotifResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), DeleteManyNotifResp.class);
                            LogUtil.d("删除服务器系统通知缓存==" + deleteManyNotifResp.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void failed(int respCode) {

            }
        });
    }

    /**
     * 加载本地数据
     */
    private void loadLocalData(int page, boolean isStatus) {
        // Pages hold 15 rows, the same size getPageCount passes to the DAO; changing one without
        // the other would make page counts and page contents disagree.
        List<SystemNotice> systemNotices = mNoticeDao.selectSystemNoticeList(page, 15);
        impl.successDataFromHttpSocket(systemNotices, true);
    }

    /**
     * 改变未读状态为已读
     *
     * @param ownerId
     */
    public void updateReadState(final long ownerId) {
        // The update runs on a new thread with no callback, so the caller returns before the rows
        // change and gets no signal when they do.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mNoticeDao.updateReadState(ownerId, 1L);
            }
        }).start();
    }

    public void deleteSystemNotice(String releasTime) {
        // Both branches pass the argument to deleteAll unchanged, null included.
        if (releasTime == null)
            mNoticeDao.deleteAll(null);
        else
            mNoticeDao.deleteAll(releasTime);
    }

    /**
     * 获取数据库总页数
     */
    public int getPageCount() {
        return mNoticeDao.getPageCount(15);
    }

    public void release() {
        // Closes the DAO's database; every other method here goes through mNoticeDao, so call this
        // only once the presenter is done with the model.
        mNoticeDao.closeDb();
    }
}
