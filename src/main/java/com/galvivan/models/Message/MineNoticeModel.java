/*
 * Keeps the notices shown to the current user. It pulls new ones over the socket, handles messages
 * of another type posted on EventBus with the same parser, stores them through NoticeDao, and
 * hands the stored list to a ListCallback. Construction registers the instance with EventBus, so
 * call unregister when it is done. The handler calls the listener for every message, so
 * setListener, which starts the first load, must come before anything posts to it. The pull time
 * lives in ConfigStore under "mine_notice" and advances after each fully handled reply.
 */
package com.galvivan.models.Message;

import Jjd.messagePush.vo.common.req.DeleteManyNotifReq;
import Jjd.messagePush.vo.common.req.PullNewsNotifReq;
import Jjd.messagePush.vo.common.resp.DeleteManyNotifResp;
import Jjd.messagePush.vo.common.resp.PullNewsNotifResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.NoticeDao;
import com.galvivan.entity.ContactItem;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.library.log.Logger2;
import com.galvivan.models.Message.callback.ListCallback;
import com.galvivan.presenters.activity.StateCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class MineNoticeModel {
    //记录上次请求的时间
    private long lastReqTime = 0 ;
    /**
     * The list given to the listener. Each database load replaces it as a whole, and handled
     * replies prepend their notices to it, newest first.
     */
    private List<ContactItem> notices;
    /**
     * Notices kept from the latest reply only. It is cleared at the start of each reply and
     * inserted as one batch.
     */
    private List<ContactItem> newNotices;
    private NoticeDao noticeDao;
    private Context context;
    private ConfigStore prefs;
    private ListCallback listener;
    private AccountDao userStateDao;
    private StateCallback presenter;
    /**
     * Registering lets onEventMainThread receive posted MsgCmdVo objects. The handler field is
     * bound to this constructing thread's Looper.
     */
    public MineNoticeModel(Context context){
        this.context = context;
        EventBus.getDefault().register(this);
        userStateDao = AccountDao.getInstance(context);
        notices = new ArrayList<>();
        newNotices = new ArrayList<>();
        noticeDao = NoticeDao.getInstance(context);
        prefs = ConfigStore.getInstance(context);
    }

    public MineNoticeModel(Context context, StateCallback presenter){
        this(context);
        this.presenter = presenter;
    }

    /**
     * Loads the current user's notices from the database on a new thread. The result replaces
     * notices and reaches the listener through the handler.
     */
    public void setListener(ListCallback listener){
        this.listener = listener;
        userStateDao = AccountDao.getInstance(context) ;
        new Thread(new LoadNoticesTask(null)).start();
    }

    public void pullNotices(){
        // The stored value must parse as a long; otherwise Long.parseLong throws before any
        // request is sent.
        lastReqTime = Long.parseLong(prefs.getString("mine_notice"));
        PullNewsNotifReq req = new PullNewsNotifReq.Builder()
                .userId(AppApplication.userInfo.getUserId())
                .lastReqTime(lastReqTime).build();
        // The reply goes to handleNoticeResponse without a message-type check. A failure is
        // ignored, so the stored time stays as it was.
        SocketManager.getInstance(context).sendRequest(-267796473, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {
                handleNoticeResponse(vo);
            }

            @Override
            public void failed(int errCode) {

            }
        });
    }

    /**
     * Sets status 1 on the stored notices matching this notice's user id and type, keeping the
     * rows. It runs on a new thread, and neither the in-memory list nor the listener is updated.
     */
    public void deleteNotice(final ContactItem notice){

        new Thread(new Runnable() {
            @Override
            public void run() {
                noticeDao.updateStatus(notice.getUserId(), notice.getNoticeType(), 1);
            }
        }).start();
    }

    public void deleteNoticeById(final long id){
        new Thread(new Runnable() {
            @Override
            public void run() {
                noticeDao.updateStatus(id,1);
            }
        }).start();
    }


    /**
     * Deletes the row rather than marking it. Like the status updates, it runs on its own thread
     * with no callback.
     */
    public void removeNotice(final ContactItem notice){
        new Thread(new Runnable() {
            @Override
            public void run() {
                noticeDao.delete(notice);
            }
        }).start();
    }

    public void removeNoticeById(final long id){
        new Thread(new Runnable() {
            @Override
            public void run() {
                noticeDao.delete(id);
            }
        }).start();
    }

    /**
     * Any exception is printed and swallowed. Because the pull time is saved last, a failure
     * leaves it unchanged and the next pull asks again from the old time.
     */
    private void handleNoticeResponse(MsgCmdVo vo){
        try{
            PullNewsNotifResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), PullNewsNotifResp.class);
            Logger2.log("拉取与我相关通知成功==" + resp, new Object[0]);
            List<PullNewsNotifResp.ObjNewsNotif> objNewsNotif = resp.objNewsNotif;
            newNotices.clear();
            // A non-empty batch sets the unseen flag in the account store and in AppConfig and
            // refreshes the main page, even if every item is later skipped for lacking a nickname.
            if (objNewsNotif != null && !objNewsNotif.isEmpty()) {
                userStateDao.update("" + AppApplication.userInfo.getUserId(), new String[]{"hasUnseeNewRelatedToMe"}, new String[]{"1"});
                AppConfig.unseenRelatedToMe = 1;
                EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
            }
            for (PullNewsNotifResp.ObjNewsNotif item : objNewsNotif) {
                // An item with no sender nickname is skipped; the rest of the batch is still
                // handled.
                if (item.fromNickname == null || item.fromNickname.length() <= 0)
                    continue;
                // The presenter is told once per kept item, not once per batch.
                if (presenter != null) {
                    presenter.onStateChanged(2, true);
                }
                ContactItem noticeItem = new ContactItem();
                noticeItem.setUserId(AppApplication.userInfo.getUserId());
                noticeItem.setContent(item.content);
                noticeItem.setCreateTime(item.createTime);
                noticeItem.setDealTime(item.dealTime);
                noticeItem.setFromNickname(item.fromNickname);
                noticeItem.setFromUserId(item.fromUserId);
                noticeItem.setNoticeId(item.noticeId);
                noticeItem.setNoticeType(item.noticeType);
                noticeItem.setRelId(item.relId);
                noticeItem.setToUserId(item.toUserId);
                noticeItem.setVoiceId(item.voiceId);
                noticeItem.setStatus(0);
                // New notices are prepended to the in-memory list, but the listener is not called
                // here; only a database load reaches it.
                notices.add(0, noticeItem);
                newNotices.add(noticeItem);
            }

            // The server copy up to thisReqTime is deleted only after the local insert, so notices
            // leave the server only once they are stored here.
            if (newNotices != null && newNotices.size() > 0) {
                noticeDao.insert(newNotices);
                deleteServerNotices(resp.thisReqTime);
            }
            prefs.putLong("mine_notice", resp.thisReqTime);
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Uses delType 1. The reply is only logged, and a failure is ignored.
     */
    private void deleteServerNotices(long lastReqTime) {
        //清空服务器缓存
        DeleteManyNotifReq req = new DeleteManyNotifReq.Builder().userId(AppApplication.userInfo.getUserId()).lastReqTime(lastReqTime).delType(1L).build();
        SocketManager.getInstance(AppApplication.appContext).sendRequest(-267784172, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {

                if (vo.getMsgType() == -267784172) {
                    try {
                        DeleteManyNotifResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), DeleteManyNotifResp.class);
                        Logger2.log("删除服务器与我相关通知缓存==" + resp.toString(), new Object[0]);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int errCode) {

            }
        });
    }

    /**
     * By EventBus's method-name convention this runs on the main thread, so the parse and database
     * insert for these messages run there too.
     */
    public void onEventMainThread(MsgCmdVo vo) {
        if (vo.getMsgType() == -267784185) {
            handleNoticeResponse(vo);
        }
    }

    public void unregister(){
        EventBus.getDefault().unregister(this);
    }

    class  LoadNoticesTask implements  Runnable {
        private List<ContactItem> notices;
        public  LoadNoticesTask(List<ContactItem> notices){
            this.notices = notices;
        }

        @Override
        public void run() {
            MineNoticeModel.this.notices = noticeDao.getNotices(AppApplication.userInfo.getUserId());
            handler.sendEmptyMessage(IS_SUCCESSFUL);
        }
    }

    private static  final int IS_SUCCESSFUL = 101 ;
    /**
     * Ignores msg.what and hands the current notices list to the listener for any message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listener.onLoaded(notices);
        }
    };
}
