/*
 * Pulls system notices and group join requests from the server over the socket connection, stores
 * them through GroupJoinDao, and applies their side effects to the friend, group, member, voice,
 * chat and account tables and to AppConfig flags. Every reply goes through handleResponse, which
 * picks a branch by the reply's command number. Pulls use the last request time read from the dao,
 * and a successful system pull can ask the server to delete what it has delivered. dealGroupApply
 * leaves the request and status in fields for the reply handler to read. Stored notices are read
 * back in pages and split into a group list and an other-notices list for the view.
 */
package com.galvivan.models.Message;

import Jjd.messagePush.vo.common.req.DeleteManyNotifReq;
import Jjd.messagePush.vo.common.req.PullReqGroupReq;
import Jjd.messagePush.vo.common.req.PullSysNotifReq;
import Jjd.messagePush.vo.common.resp.DeleteManyNotifResp;
import Jjd.messagePush.vo.common.resp.PullReqGroupResp;
import Jjd.messagePush.vo.common.resp.PullSysNotifResp;
import Jjd.messagePush.vo.group.req.GroupApplyDealReq;
import Jjd.messagePush.vo.group.resp.GroupApplyDealResp;

import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.dao.ChatDao;
import com.galvivan.dao.FriendDao;
import com.galvivan.db.FriendExtraDao;
import com.galvivan.dao.GroupDao;
import com.galvivan.db.GroupInfoDao;
import com.galvivan.dao.GroupJoinDao;
import com.galvivan.dao.MemberDao;
import com.galvivan.dao.VoiceDao;
import com.galvivan.entity.FriendRecord;
import com.galvivan.entity.NoticeItem;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.library.log.Logger2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.MainPagerPresenter;
import com.galvivan.presenters.activity.LoadCallback;
import com.galvivan.presenters.activity.StateCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息同步管理类
 * 负责以下工作： 1.从服务器拉取群通知， 2.从服务器拉取系统通知， 3.为当前页面加载本地数据
 */
public class MessageSyncHelper {
    /**
     * Receives the loaded list through onResult, and the state code of every group-apply reply
     * through onError.
     */
    private LoadCallback        view;
    /**
     * Stores notices and join requests; its last request time seeds each pull and every reload
     * reads from it.
     */
    private GroupJoinDao messageDao;
    private AccountDao userDao;
    /**
     * Holds the time read just before a pull; both pull requests send this same value, widened to
     * long.
     */
    private int               lastSyncTime;
    /**
     * Request and status of the latest dealGroupApply call; only the group-apply branch of
     * handleResponse reads them.
     */
    private NoticeItem pendingRequest;
    private long              acceptStatus;
    /**
     * May be null; then handleResponse neither signals state 3 nor asks the server to delete
     * delivered notices.
     */
    private StateCallback mainPresenter; // 用于异步完成后回调

    /**
     * @param view    回调接口
     */
    public MessageSyncHelper(LoadCallback view) {
        this.view = view;
        // Both daos are fetched once here and reused by every later call on this helper.
        this.messageDao = GroupJoinDao.getInstance(AppApplication.context);
        this.userDao = AccountDao.getInstance(AppApplication.context);
        // The main pager's presenter, once the main pager has made it, hears of new system notices (3).
        this.mainPresenter = MainPagerPresenter.instance;
    }

    // ================================ 2.加载消息到当前页面 ================================

    /**
     * 重新加载通知消息到页面
     * @param offset 消息偏移量
     * @param selectAll true 时返回群通知及入群申请，否则返回其他系统通知
     */
    public void reloadMessages(int offset, boolean selectAll) {
        // Delegates unchanged; the private loader does the query and the split.
        loadNoticesForView(offset, selectAll);
    }

    // ================================ 3.处理群通知消息 ================================

    /**
     * 从服务器拉取系统通知和入群申请，回执交给 handleResponse 处理
     */
    public void pullAllNotices() {
        // Both pulls below reuse this one value, so they ask the server from the same point.
        lastSyncTime = messageDao.getLastReqTime();
        // getUserId is called on AppApplication.currentUser directly, so a current user must be
        // set before pulling.
        PullSysNotifReq req = new PullSysNotifReq.Builder()
                .userId(AppApplication.currentUser.getUserId())
                .lastReqTime((long) lastSyncTime)
                .build();
        // The first argument is a command number; the reply carries the same number as its message
        // type and handleResponse switches on it.
        SocketManager.getInstance(AppApplication.context).sendRequest(-267796472, req.toByteArray(), new OnMinaCallBackInterface() {
            public void loading() {
            }

            public void success(MsgCmdVo msgCmdVo) {
                try {
                    // Parse or database exceptions are caught here and passed to failed(402),
                    // whose body is empty, so they only reach the stack trace.
                    handleResponse(msgCmdVo);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed(402);
                }
            }

            // Failures are ignored: nothing is retried and the view is not told.
            public void failed(int errorMsg) {
            }
        });

        // Sent right after the first request without waiting for its reply, with the same user id
        // and time.
        PullReqGroupReq req1 = new PullReqGroupReq.Builder()
                .userId(AppApplication.currentUser.getUserId())
                .lastReqTime((long) lastSyncTime)
                .build();
        SocketManager.getInstance(AppApplication.context).sendRequest(-267796458, req1.toByteArray(), new OnMinaCallBackInterface() {
            public void loading() {
            }

            public void success(MsgCmdVo msgCmdVo) {
                try {
                    handleResponse(msgCmdVo);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed(402);
                }
            }

            public void failed(int errorMsg) {
            }
        });

    }

    /**
     * 处理 加入群组申请
     */
    public void dealGroupApply(final NoticeItem request, final long status) {
        // The reply handler reads these two fields. They are set again from this call's values
        // when its reply arrives, so each reply is applied to its own request.
        this.pendingRequest = request;
        this.acceptStatus = status;

        // acpStatus is the caller's status unchanged; on a 200 reply the handler writes that same
        // number into the "agreest" column.
        GroupApplyDealReq req = new GroupApplyDealReq.Builder()
                .userId(AppApplication.currentUser.getUserId())
                .acpStatus(status)
                .groupId(request.getGroupId())
                .applyUserId(request.getApplyUserId())
                .build();
        SocketManager.getInstance(AppApplication.context).sendRequest(-267980750, req.toByteArray(), new OnMinaCallBackInterface() {
            public void loading() {
            }

            public void success(MsgCmdVo msgCmdVo) {
                try {
                    pendingRequest = request;
                    acceptStatus = status;
                    handleResponse(msgCmdVo);
                } catch (Exception e) {
                    // Exceptions are only printed; unlike the pulls, failed is not called here.
                    e.printStackTrace();
                }
            }

            public void failed(int errorMsg) {
            }
        });
    }

    // ================================ 私有方法 ================================


    /**
     * 按命令号处理 socket 回执：
     *  入群申请处理结果：更新本地申请状态并给出提示
     *  拉取系统通知：对返回的通知分类处理后保存到数据库
     *  拉取入群申请：保存到数据库并通知页面刷新
     */
    private void handleResponse(MsgCmdVo rsp) throws IOException {
        // A message type with no matching case is ignored without any output.
        switch (rsp.getMsgType()) {
            case -267980750: {
                // The payload is decoded with the shared decoder on IoHandler; malformed bytes
                // throw IOException to the caller's catch.
                GroupApplyDealResp resp = IoHandler.getInstance().wire.parseFrom(rsp.getMsg(), GroupApplyDealResp.class);
                long state = resp.state;
                // 200 stores acceptStatus as "agreest"; 302 stores "1" whatever the status was;
                // 303 deletes the local request; 304 only shows a toast.
                if (state == 200) {
                    String[] isSign = {"agreest"};
                    // For example, acceptStatus 1 becomes the string "1".
                    String[] signN = {acceptStatus + ""};
                    messageDao.updateApply(AppApplication.currentUser.getUserId(), pendingRequest.getGroupId(),
                            pendingRequest.getApplyUserId(), isSign, signN);
                } else if (state == 302) {
                    ToastUtil.show(AppApplication.context, "该成员已在群中");
                    String[] isSign = {"agreest"};
                    String[] signN = {"1"};
                    messageDao.updateApply(AppApplication.currentUser.getUserId(), pendingRequest.getGroupId(),
                            pendingRequest.getApplyUserId(), isSign, signN);
                } else if (state == 303) {
                    ToastUtil.show(AppApplication.context, "群组已解散");
                    messageDao.deleteApply(AppApplication.currentUser.getUserId(), pendingRequest.getGroupId(),
                            pendingRequest.getApplyUserId(), pendingRequest.getMsgType());
                } else if (state == 304) {
                    ToastUtil.show(AppApplication.context, "群组成员已达上限");
                }
                // Called for every state, 200 included, so the view decides what each code means.
                view.onError((int) state);

                break;
            }
            case -267796472: {
                PullSysNotifResp resp = IoHandler.getInstance().wire.parseFrom(rsp.getMsg(), PullSysNotifResp.class);
                Logger2.log("拉取系统通知成功=="+resp, new Object[0]);
                List<NoticeItem> notices = new ArrayList<>();
                List<PullSysNotifResp.ObjSysNotif> sysNotifList = resp.objSysNotif;
                // The flag pass runs only for a non-empty list: types 7, 8, 9 and 16 to 20 set the
                // group flag, any other type sets the system flag.
                if (sysNotifList != null && !sysNotifList.isEmpty()) {
                    for (int i = 0; i < sysNotifList.size(); i++) {
                        if (sysNotifList.get(i).msgType != 7
                                && sysNotifList.get(i).msgType != 8
                                && sysNotifList.get(i).msgType != 9
                                && sysNotifList.get(i).msgType != 16
                                && sysNotifList.get(i).msgType != 17
                                && sysNotifList.get(i).msgType != 18
                                && sysNotifList.get(i).msgType != 19
                                && sysNotifList.get(i).msgType != 20) {
                            String[] isSign2 = {"hasUnseeNewSystemNotice"};
                            String[] signN2 = {"1"};
                            // The account row gets hasUnseeNewSystemNotice = 1 once per matching
                            // notice; repeats write the same value.
                            userDao.updateUser(AppApplication.currentUser.getUserId() + "", isSign2,
                                    signN2);
                            AppConfig.newSystemNoticeFlag=1;
                        }else {
                            AppConfig.newGroupNoticeFlag=1;
                        }

                    }
                    // One refresh event is posted after the whole list, not one per notice.
                    EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                }

                // Second pass builds one NoticeItem per entry and applies its local side effects
                // before collecting it.
                for (int i = 0; i < sysNotifList.size(); i++) {
                    NoticeItem notice = new NoticeItem();
                    notice.setTitle(sysNotifList.get(i).title);
                    notice.setTime(sysNotifList.get(i).releaseTime);
                    notice.setMsgType(sysNotifList.get(i).msgType);
                    notice.setLinkAddress(sysNotifList.get(i).linkAddress);
                    notice.setContent(sysNotifList.get(i).msg);
                    if (sysNotifList.get(i).relId != null) {
                        notice.setRelId(sysNotifList.get(i).relId);
                    }
                    notice.setGroupId(sysNotifList.get(i).relId);
                    // Each stored notice starts at state 0; markNoticeStatusAsync later sets it to
                    // 1.
                    notice.setState(0L);
                    // All notices from one reply share the reply's thisReqTime.
                    notice.setReqTime(resp.thisReqTime);
                    notice.setUserId(AppApplication.currentUser.getUserId());
                    // The title text, not msgType, picks the two friend branches. A
                    // friend-deletion notice only removes the friend and is never added to
                    // notices, so it is not stored.
                    if (notice.getTitle().equals("删除好友通知")) {
                        FriendDao friendDaoTalkOnline = new FriendDao(AppApplication.context);
                        friendDaoTalkOnline.deleteFriend(notice.getUserId(), notice.getRelId());
                    } else {
                        if (notice.getTitle().equals("添加好友通知")) {
                            FriendDao friendDaoTalkOnline = new FriendDao(AppApplication.context);
                            // An existing friend row is set to friendState 2; otherwise a new row
                            // is inserted with state 2.
                            if (friendDaoTalkOnline.isFriend(AppApplication.currentUser.getUserId(), notice.getRelId()) == true) {
                                String[] isSign3 = {"friendState"};
                                String[] signN3 = {"2"};
                                friendDaoTalkOnline.updateFriend(
                                        AppApplication.currentUser.getUserId(),
                                        notice.getRelId(), isSign3, signN3);
                            } else {
                                FriendRecord Friend = new FriendRecord();
                                Friend.setFriendId(notice.getRelId());
                                // The friend name is the text before the first "已". For example,
                                // "abc已通过你的好友请求" gives "abc". Without "已" the whole content is used.
                                int nameEnd = notice.getContent().indexOf("\u5DF2");// 已通过你的好友请求，你们可以开始聊天了
                                String userName = nameEnd >= 0 ? notice.getContent().substring(0, nameEnd) : notice.getContent();
                                Friend.setName(userName);
                                Friend.setAddTime(notice.getTime());
                                Friend.setFriendState(2L);
                                Friend.setUserId(AppApplication.currentUser.getUserId());
                                friendDaoTalkOnline.insertFriend(Friend);
                            }
                            FriendExtraDao friendExtraDao = new FriendExtraDao(
                                    AppApplication.context);
                            // The extra row is updated only if it already exists; none is created
                            // here.
                            if (friendExtraDao.exists(
                                    String.valueOf(notice.getRelId()),
                                    String.valueOf(notice.getUserId())) == true) {
                                friendExtraDao.updateFriendState(1L,
                                        String.valueOf(notice.getRelId()));
                            }
                        } else if (sysNotifList.get(i).msgType == 7
                                || sysNotifList.get(i).msgType == 8) {
                            GroupInfoDao groupDao = GroupInfoDao.getInstance(AppApplication.context);
                            // Types 7 and 8 remove the group from GroupInfoDao, keyed by relId.
                            groupDao.deleteGroup(sysNotifList.get(i).relId + "", notice.getUserId()
                                    + "");
                        } else if (sysNotifList.get(i).msgType == 15) {
                            // Type 15 sets the fan flag in AppConfig, on the current user and on
                            // the account row, and asks both main-page screens to refresh.
                            AppConfig.newFansFlag = 1;
                            AppApplication.currentUser.setFanFlag(1);
                            EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                            EventBus.getDefault().post(new RefreshEvent("MainPageMyFragment"));
                            //更新粉丝标记
                            AccountDao accountDao;
                            accountDao = AccountDao.getInstance(AppApplication.context);
                            String[] isFan = {"isFan"};
                            String[] isFanTemp = {"1"};
                            accountDao.updateUser(
                                    AppApplication.currentUser.getUserId()
                                            + "", isFan, isFanTemp);

                        } else if (sysNotifList.get(i).msgType == 16
                                || sysNotifList.get(i).msgType == 17) {
                            // Types 16 and 17 take the group id from linkAddress, not relId, and
                            // clear that group from the group, member, voice and chat tables for
                            // the current user.
                            GroupDao groupDao = GroupDao.getInstance(AppApplication.context);
                            groupDao.deleteByGroup(sysNotifList.get(i).linkAddress, AppApplication.currentUser.getUserId());
                            MemberDao memberDao = MemberDao.getInstance(AppApplication.context);
                            memberDao.deleteByGroup(sysNotifList.get(i).linkAddress, AppApplication.currentUser.getUserId());

                            VoiceDao voiceDao= VoiceDao.getInstance(AppApplication.context);
                           voiceDao.deleteByGroup(sysNotifList.get(i).linkAddress,AppApplication.currentUser.getUserId());

                            ChatDao chatDao=ChatDao.getInstance(AppApplication.context);
                            chatDao.deleteByGroup(sysNotifList.get(i).linkAddress,AppApplication.currentUser.getUserId());
                        }

                        // Runs before the batch insert below, so earlier stored notices with this
                        // relId are removed while the new type-8 notice is kept.
                        if (sysNotifList.get(i).msgType == 8) {
                            messageDao.deleteByRelId(AppApplication.currentUser.getUserId(), sysNotifList
                                    .get(i).relId);
                        } else if (sysNotifList.get(i).msgType == 20) {
                            // Type 20 notices are stored with category 1; join requests from the
                            // other pull get category 2.
                            notice.setCategory(1);
                        }
                        notices.add(notice);
                    }
                }
                // One batch insert per reply; an empty list is passed on as well.
                messageDao.insertNotices(notices);

                // Runs after the insert, so hasNotice can see type-20 notices from this same
                // reply. Where a type-20 notice exists for the relId, type 7 sets agreest to 0 and
                // type 20 sets it to 1.
                for (int i = 0; i < sysNotifList.size(); i++) {
                    if (sysNotifList.get(i).msgType == 7) {
                        if(messageDao
                                .hasNotice(AppApplication.currentUser.getUserId(),
                                        sysNotifList.get(i).relId, 20L) == true) {
                                String[] isSign4 = {"agreest"};
                                String[] signN4 = {"0"};
                            messageDao.updateByRelId(AppApplication.currentUser.getUserId(), sysNotifList.get(i).relId,
                                    isSign4, signN4);
                            }
                    } else if (sysNotifList.get(i).msgType == 20) {
                        if(messageDao
                                .hasNotice(AppApplication.currentUser.getUserId(),
                                        sysNotifList.get(i).relId, 20L) == true) {
                            String[] isSign5 = {"agreest"};
                            String[] signN5 = {"1"};
                            messageDao.updateByRelId(AppApplication.currentUser.getUserId(), sysNotifList.get(i).relId,
                                    isSign5, signN5);
                        }
                    }
                }
                // Only a reply that produced at least one stored notice signals state 3 and asks
                // the server to delete notices up to thisReqTime, and both need mainPresenter.
                if (notices.size() > 0) {
                    if (mainPresenter != null) {
                        mainPresenter.onStateChanged(3, true);
                        deleteRemoteNotices(resp.thisReqTime);
                    }
                }
                break;
            }
            case -267796458: {
                PullReqGroupResp resp = IoHandler.getInstance().wire.parseFrom(rsp.getMsg(), PullReqGroupResp.class);
                List<NoticeItem> notices = new ArrayList<>();
                List<PullReqGroupResp.ObjGroupReq> reqGroups = resp.objGroupReq;

                // Each join request becomes a type-0, category-2 notice; type 0 lands in the group
                // list in loadNoticesForView.
                for (int i = 0; i < reqGroups.size(); i++) {
                    NoticeItem notice = new NoticeItem();
                    notice.setUserId(AppApplication.currentUser.getUserId());
                    notice.setContent(reqGroups.get(i).applyNickname);
                    notice.setMsgType(0L);
                    notice.setGroupId(reqGroups.get(i).groupId);
                    notice.setApplyUserId(reqGroups.get(i).applyUserId);
                    notice.setTime(reqGroups.get(i).createTime);
                    notice.setGroupName(reqGroups.get(i).groupName);
                    notice.setApplyMsg(reqGroups.get(i).msg);
                    notice.setState(0L);
                    notice.setCategory(2);
                    notice.setReqTime(resp.thisReqTime);
                    notices.add(notice);
                    // The flag and both refresh events are issued inside the loop, so n requests
                    // post 2n events.
                    AppConfig.newGroupNoticeFlag=1;
                    EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                    EventBus.getDefault().post(new RefreshEvent("MainPage_NewsFragment"));
                }
                // Unlike the system pull, this pull asks for no server-side deletion.
                messageDao.insertNotices(notices);
                break;
            }
        }
    }


    /**
     * Asks the server to delete its notices up to lastReqTime with delType 2; the reply is only
     * logged.
     */
    public void deleteRemoteNotices(long lastReqTime) {
        DeleteManyNotifReq req = new DeleteManyNotifReq.Builder()
                .userId(AppApplication.currentUser.getUserId())
                .lastReqTime(lastReqTime)
                .delType(2L)
                .build();
        SocketManager.getInstance(AppApplication.context).sendRequest(-267784172, req.toByteArray(), new OnMinaCallBackInterface() {
            public void loading() {
            }

            public void success(MsgCmdVo msgCmdVo) {
                // Only a reply carrying the same command number is decoded; any other is dropped.
                if (msgCmdVo.getMsgType() == -267784172) {
                    try {
                        DeleteManyNotifResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), DeleteManyNotifResp.class);
                        Logger2.log("删除服务器系统通知缓存=="+resp.toString(), new Object[0]);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            public void failed(int errorMsg) {
            }
        });
    }

    /**
     * 为页面加载本地消息数据
     */
    private void loadNoticesForView(int offset, boolean selectAll) {
        List<NoticeItem> systemNotices = new ArrayList<>();
        List<NoticeItem> friendNotices = new ArrayList<>();

        // Reads at most 100 rows starting at offset; the caller moves offset to page.
        List<NoticeItem> allNotices = messageDao.queryNotices(offset, 100);
        if (allNotices.size() > 0) {
            for (int i = 0; i < allNotices.size(); i++) {
                long type = (allNotices.get(i)).getMsgType();

                // Types 0, 7, 8, 9 and 16 to 20 go to the group list and every other type to the
                // other list, so each row lands in exactly one.
                if (type == 0 || type == 7 || type == 8 || type == 9 || type == 16
                        || type == 17 || type == 18 || type == 19 || type == 20) {
                    // 群相关通知及入群申请
                    systemNotices.add(allNotices.get(i));
                } else {
                    // 其他系统通知
                    friendNotices.add(allNotices.get(i));
                }
            }
        }
        // Only one list reaches the view, always with true; the other list is built and dropped.
        if (selectAll) {
            view.onResult(systemNotices, true);
        } else {
            view.onResult(friendNotices, true);
        }
    }

    /**
     * 异步更新通知状态(在子线程操作数据库)
     */
    public void markNoticeStatusAsync(final long noticeId) {
        // Each call starts its own thread, and the caller gets no signal when the write finishes.
        new Thread(new Runnable() {
            @Override public void run() {
                messageDao.updateState(noticeId, 1L);
            }
        }).start();
    }

    // ================================ 其他操作 ================================

    /**
     * 清理通知数据
     */
    public void removeNoticesOfUser(String userId) {
        // A null id is passed on as a null String; otherwise the id is passed as given.
        if (userId == null) {
            messageDao.deleteByUser((String) null);
        } else {
            messageDao.deleteByUser(userId);
        }
    }

    /**
     * 统计通知数量
     */
    public int countUnread() {
        // Returns countNotices called with 15, with no further filtering here.
        return messageDao.countNotices(15);

    }
}
