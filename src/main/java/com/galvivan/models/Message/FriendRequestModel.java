/*
 * Keeps the stored friend-request list in step with the server and hands pages of it to a
 * LoadCallback view. loadFriendRequests starts a socket pull and a background page load together.
 * A successful pull stores the new requests on a worker thread and then posts LOAD_DATA, which
 * reloads the page at the last requested offset. sendFriendAction changes a request's stored
 * state, either at once or after the server answers, and may add a friend row. Worker threads
 * never call the view themselves; they post to the handler, which alone calls the view or shows
 * toasts.
 */
package com.galvivan.models.Message;

import Jjd.messagePush.vo.common.req.PullReqFriendReq;
import Jjd.messagePush.vo.common.resp.PullReqFriendResp;
import Jjd.messagePush.vo.user.req.FriendReq;
import Jjd.messagePush.vo.user.resp.FriendResp;

import android.os.Handler;
import android.os.Message;

import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.dao.FriendDao;
import com.galvivan.db.FriendExtraDao;
import com.galvivan.entity.FriendRecord;
import com.galvivan.entity.MessageItem;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.activity.LoadCallback;
import com.galvivan.presenters.activity.StateCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendRequestModel {
    private LoadCallback view;
    private FriendExtraDao friendRequestDao ;
    private FriendDao friendDao;
    private AccountDao userStateDao ;
    private StateCallback presenter;
    /**
     * Handler message codes: IS_SUCCESSFUL carries a loaded page in msg.obj, LOAD_DATA asks for a
     * reload, and HAVE_FRIEND shows a toast.
     */
    private static  final int IS_SUCCESSFUL = 101 ;
    private static  final int LOAD_DATA = 102 ;
    private static final int HAVE_FRIEND = 103 ;
    /**
     * Offset of the last page asked for. Every LOAD_DATA reload reads it here, so reloads after a
     * pull or an action show the page the caller last chose.
     */
    private  int  offset ;

    /**
     * The handler field is created as part of construction with no Looper given, so Android binds
     * it to the constructing thread's Looper. Build this model on a thread that has one, normally
     * the main thread, so view callbacks run there.
     */
    public FriendRequestModel(LoadCallback view){
        this.view = view ;
        friendRequestDao = new FriendExtraDao(AppApplication.appContext);
        userStateDao = AccountDao.getInstance(AppApplication.appContext);
        friendDao = new FriendDao(AppApplication.appContext);
    }

    /**
     * The server pull and the local page load run at the same time. The page shows what is stored
     * before this pull's insert lands, and the insert triggers a reload once it is done.
     */
    public void loadFriendRequests(int offset){
        this.offset = offset ;
        pullFriendRequests();
        loadLocalRequests(offset);
    }


    /**
     * Asks the server for requests newer than the DAO's last request time, an int widened to long
     * for the request. The same message code is checked again when the reply is handled. A parse
     * error is passed to failed, whose body here is empty, so a failed pull leaves both the list
     * and the stored time as they were.
     */
    public void pullFriendRequests(){

        //请求时的时间戳
        int lastReq = friendRequestDao.getLastReqTime();
        PullReqFriendReq req = new PullReqFriendReq.Builder()
                .userId(AppApplication.userInfo.getUserId())
                .lastReqTime((long) lastReq).build();
        SocketManager.getInstance(AppApplication.appContext).sendRequest(-267796476, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {
                try{
                    handlePullFriendResponse(vo);
                }catch (IOException e){
                    e.printStackTrace();
                    failed(402);
                }
            }

            @Override
            public void failed(int errCode) {

            }
        });
    }

    /**
     * Reads up to 15 stored requests from offset on a new thread, removes those in state 2, and
     * posts the rest as IS_SUCCESSFUL. Example: a page of 15 with 4 rows in state 2 reaches the
     * view as 11 items, because the page is not refilled from later rows.
     */
    private void loadLocalRequests(final int offset){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MessageItem> items = friendRequestDao.query(offset, 15);
                Iterator<MessageItem> iter = items.iterator();
                while (iter.hasNext()){
                    MessageItem item = iter.next() ;
                    if (item.getState() == 2)
                        iter.remove();
                }
                Message msg = new Message();
                msg.what = IS_SUCCESSFUL ;
                msg.obj = items ;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Handles only replies that carry the pull message code and have state 200; all other replies
     * are dropped without notice.
     */
    private void handlePullFriendResponse(MsgCmdVo vo) throws IOException{
        switch (vo.getMsgType()){
            case -267796476 :
                    PullReqFriendResp  resp = IoHandler.getInstance()
                            .wire.parseFrom(vo.getMsg(), PullReqFriendResp.class);
                    if (resp.state == 200){
                        //拉取成功
                        final List<PullReqFriendResp.ObjFriendReq> objFriendReq = resp.objFriendReq ;
                        final List<MessageItem> items = new ArrayList<>();
                        //每次拉取成功更新最新拉取时间
                        AppConfig.friendRequestPullTime = AppApplication.userInfo.getTimestamp();
                        //有好友请求
                        if (objFriendReq != null && objFriendReq.size() > 0){
                            // The DAO's last request time advances only when the reply holds
                            // requests, even if every one of them is from the current user.
                            // friendRequestPullTime, by contrast, is set on every 200 reply.
                            friendRequestDao.setLastReqTime(resp.thisReqTime);
                            for (int i = 0; i < objFriendReq.size(); i++) {
                                // Requests sent by the current user are dropped. Each kept request
                                // not in state 3 adds one to badgeCount, refreshes the main page,
                                // notifies the presenter if one is set, and updates the launcher
                                // badge, once per request. Example: a batch of three, one from the
                                // current user, one in state 3 and one in state 1, stores two rows
                                // and raises badgeCount by one.
                                if (objFriendReq.get(i).fromUserId != AppApplication.userInfo.getUserId()){
                                    //好友请求信息存入数据库
                                    MessageItem item = new MessageItem() ;
                                    item.setState(objFriendReq.get(i).state);
                                    if (objFriendReq.get(i).state != 3){
                                        AppConfig.badgeCount += 1;
                                        EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                                        if (presenter != null)
                                            presenter.onStateChanged(1,true);
                                        //更新桌面角标
                                        me.leolin.shortcutbadger.ShortcutBadger.applyCount(AppApplication.appContext, AppConfig.badgeCount) ;
                                    }
                                    item.setFromUserId(objFriendReq.get(i).fromUserId);
                                    item.setFromNickname(objFriendReq.get(i).fromNickname);
                                    item.setToUserId(objFriendReq.get(i).toUserId);
                                    item.setFromLevel(objFriendReq.get(i).fromLevel);
                                    item.setMsg(objFriendReq.get(i).msg);
                                    item.setDealTime(objFriendReq.get(i).dealTime);
                                    //设置请求是时间戳
                                    item.setReqTime(resp.thisReqTime);
                                    item.setUserId(AppApplication.userInfo.getUserId());
                                    item.setFromAvatar(AppConfig.formatAvatar(objFriendReq.get(i).fromAvatar));
                                    item.setFromNickname(objFriendReq.get(i).fromNickname);
                                    items.add(item);
                                }
                            }
                            // This is set only when the batch holds a request from someone else.
                            if (!items.isEmpty()) {
                                AppConfig.unseenFriendRequest = 1;
                                userStateDao.update("" + AppApplication.userInfo.getUserId(), new String[]{"hasUnseeNewFriendRequest"}, new String[]{"" + AppConfig.unseenFriendRequest});
                            }
                            // The insert runs off the calling thread, and LOAD_DATA is posted only
                            // after it returns, so the reload sees the new rows. This also runs
                            // when every request came from the current user and items is empty.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    friendRequestDao.insert(items);
                                    handler.sendEmptyMessage(LOAD_DATA);
                                }
                            }).start();
                        }
                    }
                break;
        }
    }


    /**
     * Passes 15, the same number loadLocalRequests uses as its page size, and runs on the caller's
     * thread.
     */
    public int countRequests(){

        return friendRequestDao.count(15);
    }

    /**
     * Action 2 or 3 first writes that state locally on a worker thread and reloads. Action 3 stops
     * there and is never sent to the server; action 2 and every other action go on to the server
     * request.
     */
    public void sendFriendAction(final MessageItem item, final long action, String msg){
        if (action == 3 || action == 2 ){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    friendRequestDao.updateState(action,String.valueOf(item.getFromUserId()));
                    handler.sendEmptyMessage(LOAD_DATA);
                }
            }).start();
            if (action == 3)
                return;
        }

        FriendReq req = new FriendReq.Builder().userId(AppApplication.userInfo.getUserId())
                .otherUserId(item.getFromUserId()).type(action).msg(msg).build();
        SocketManager.getInstance(AppApplication.appContext).sendRequest(-268111808, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {
                try {
                    if (vo.getMsgType() == -268111808){
                        final FriendResp resp = IoHandler.getInstance().
                                wire.parseFrom(vo.getMsg(),FriendResp.class);
                        // Both 200 and 501 count as success. The state is written again, a second
                        // time for action 2, and the page reloads. Action 1 also inserts a friend
                        // row with friendState 2, built from the sender fields and the current
                        // time. When the server message equals the exact text HAVE_FRIEND shows,
                        // the existing friend row is set to friendState 2 and the toast is posted.
                        if(resp.state == 200 || resp.state == 501){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    friendRequestDao.updateState(action,String.valueOf(item.getFromUserId()));
                                    handler.sendEmptyMessage(LOAD_DATA);
                                    //插入到好友列表中
                                    if (action == 1) {
                                        FriendRecord record = new FriendRecord();
                                        record.setFriendUserId(item.getFromUserId());
                                        record.setNickname(item.getFromNickname());
                                        record.setAvatar(item.getFromAvatar());
                                        record.setLevel(item.getFromLevel());
                                        record.setAddTime(TimeUtil.getCurrentTime());
                                        record.setFriendState(2L);
                                        record.setUserId(AppApplication.userInfo.getUserId());
                                        friendDao.insert(record);
                                    }
                                    if (resp.msg != null && "已经和对方是好友".equals(resp.msg)){
                                        String[] keys =  {"friendState"};
                                        String[] values = {"2"};
                                        friendDao.update(AppApplication.userInfo.getUserId(), item.getFromUserId(),keys,values);
                                        handler.sendEmptyMessage(HAVE_FRIEND);
                                    }

                                }
                            }).start();


                        } else {
                            // Any other state reaches the view with the server's message. A
                            // transport failure arrives through failed with a null message, and a
                            // parse error is reported as code 402.
                            view.onFailure(Integer.parseInt(resp.state + ""), resp.msg);
                        }
                    }
                }catch (IOException e){
                    e.printStackTrace();
                    failed(402);
                }
            }

            @Override
            public void failed(int errCode) {
                view.onFailure(errCode,null);
            }
        });
    }

    /**
     * Clears on the caller's thread and posts no reload, so the view keeps its last page until the
     * next load.
     */
    public void clearRequests(){
        friendRequestDao.clear();
    }

    /**
     * LOAD_DATA makes a reload take two thread hops: a worker posts here, this starts a new worker
     * in loadLocalRequests, and that worker posts IS_SUCCESSFUL back here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_DATA :
                    loadLocalRequests(offset);
                    break;
                case IS_SUCCESSFUL :
                    List<MessageItem> result = (List<MessageItem>)msg.obj;
                    view.onResult(result,true);
                    break;
                case HAVE_FRIEND :
                    ToastUtil.show(AppApplication.appContext,"已经和对方是好友");
                    break;

            }
        }
    };

}
