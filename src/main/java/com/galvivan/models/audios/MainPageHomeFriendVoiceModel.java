/*
 * Loads the friend voice feed for the main page, showing a cached copy of page 1 first and then
 * the live result from the socket. For page 1, getFriendVoiceList starts a worker thread that
 * reads the stored raw reply and posts it to handler while the network request runs. freshLoaded
 * makes the handler drop the cached copy once the live page 1 has arrived. getFriendVoice parses
 * either source into a MainFriendVoice, moves lastReqTime forward, and for page 1 stores the raw
 * reply and its time. The doLikeState methods send a like or unlike, update the matching local
 * group table, and refresh page 1 when the item is near the top.
 */
package com.galvivan.models.audios;

import Jjd.messagePush.vo.mainpage.resp.FriendNewsResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.bean.MainFriendVoice;
import com.galvivan.db.BoldDao;
import com.galvivan.db.CacheControllerDao;
import com.galvivan.db.GroupVoiceDao;
import com.galvivan.db.HwGroupVoiceDao;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainPageHomeFriendVoiceModel {

    private Context context;

    /**
     * Marker sent with each request. It is read from the cache table on each listener-based
     * request and replaced from every parsed reply.
     */
    private long lastReqTime = 0;
    /**
     * Page of the latest request or reply; getFriendVoice reads it to decide whether to write the
     * cache.
     */
    private int page;
    /**
     * Volatile because network callbacks and the handler both use it. It is false from the start
     * of a page-1 request until that request's live reply arrives.
     */
    private volatile boolean freshLoaded;
    /**
     * Last message passed to getFriendVoice; the cache reader also sets it before posting.
     */
    private MsgCmdVo msgCmdVo;
    private CacheControllerDao controllerDao;
    /**
     * Key under which the feed's last update time is stored in CacheControllerDao.
     */
    private String tableName = "mainVoice";
    private BoldDao boldDao;
    private OnFriendVoiceListInterface friendVoiceListInterface;

    public MainPageHomeFriendVoiceModel(Context context) {
        this.context = context;
        boldDao = new BoldDao(context);
        controllerDao = CacheControllerDao.getInstance(context);
    }

    /**
     * Listener-based request. It remembers the listener for both the live reply and the cached
     * copy, then asks the server for the page using the stored update time.
     */
    public void getFriendVoiceList(long userId, int page, int pageSize,
                                  OnFriendVoiceListInterface friendVoiceListInterface) {

        this.friendVoiceListInterface = friendVoiceListInterface;
        this.page = page;

        /**
         * 第一次请求取缓存的数据
         */

        if (page == 1) {
            freshLoaded = false;
            // The cached copy is read on a worker thread and delivered through handler. It is
            // dropped if the network result for page 1 has already arrived.
            new Thread(runnable).start();
        }

        // The stored update time is kept as a string and parsed to a long here, so the request
        // carries the time recorded with the last cached page 1.
        lastReqTime = Long.parseLong(controllerDao.getUpdateTime(tableName));

        SocketManager.getInstance(context).getFriendVoice(userId,
                lastReqTime, page, pageSize, new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                        friendVoiceListInterface.loading();
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        // Only the friend-feed message type is handled. page and freshLoaded are
                        // set before parsing, so the cache decision inside getFriendVoice sees
                        // this request's page.
                        if (msg.getMsgType() == -268177407) {
                            MainPageHomeFriendVoiceModel.this.page = page;
                            if (page == 1) {
                                freshLoaded = true;
                            }
                            friendVoiceListInterface.success(getFriendVoice(msg));
                        }
                    }

                    @Override
                    public void failed(int respCode) {
                        // Only codes 503, 501 and 504 reach the listener, each mapped to a string
                        // resource; any other code gives no callback.
                        switch (respCode) {
                            case 503:
                                friendVoiceListInterface.failed(context.getString(R.string.overTime));
                                break;
                            case 501:
                                friendVoiceListInterface.failed(context.getString(R.string.connectFail));
                                break;
                            case 504:
                                friendVoiceListInterface.failed(context.getString(R.string.noNetwork));
                                break;
                        }
                    }
                });
    }

    /**
     * Silent refresh: sends the same request with the lastReqTime already held and makes no
     * listener calls. The parsed result is discarded, but parsing still updates lastReqTime and,
     * for page 1, rewrites the cache.
     */
    public void getFriendVoiceList(long userId, int page, int pageSize) {

        this.page = page;

        SocketManager.getInstance(context).getFriendVoice(userId,
                lastReqTime, page, pageSize, new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        if (msg.getMsgType() == -268177407) {
                            MainPageHomeFriendVoiceModel.this.page = page;
                            if (page == 1) {
                                freshLoaded = true;
                            }
                            getFriendVoice(msg);
                        }
                    }

                    @Override
                    public void failed(int respCode) {

                    }
                });
    }

    /**
     * Returns null for a null message, and an empty MainFriendVoice when the bytes are null, the
     * state isn't 200 or parsing throws. Otherwise it holds one Audio per news item.
     */
    private MainFriendVoice getFriendVoice(MsgCmdVo msgCmdVo) {

        if (msgCmdVo == null) {
            return null;
        }

        this.msgCmdVo = msgCmdVo;
        final MainFriendVoice friendVoice = new MainFriendVoice();
        FriendNewsResp friendNewsResp;
        List<Audio> list = new ArrayList<Audio>();

        if (msgCmdVo.getMsg() != null) {
            try {
                friendNewsResp = IoHandler.getInstance().wire.parseFrom(
                        msgCmdVo.getMsg(), FriendNewsResp.class);
                if (friendNewsResp.state == 200) {

                    List<FriendNewsResp.ObjNews> newsList = friendNewsResp.result.objNews;

                    lastReqTime = friendNewsResp.result.lastReqTime;

                    for (FriendNewsResp.ObjNews co : newsList) {
                        Audio audio = new Audio();
                        audio.setUserId(co.userId);
                        audio.setNickname(co.nickname);
                        audio.setAvatar(BasicUtil.getPictureAddress(co.avatar));
                        audio.setPublic(true);
                        audio.setLevel(co.level);
                        audio.setVoiceId(co.voiceId);
                        audio.setVoiceName(co.voiceName);
                        audio.setVoiceDesc(co.voiceDesc);
                        audio.setVoicePath(BasicUtil.getVoiceAddress(co.voicePath));
                        audio.setVoiceLength(co.voiceLength);
                        audio.setVoiceSize(co.voiceSize);

                        List<String> smallPic = new ArrayList<String>();
                        // Small and large picture lists are set only when non-empty, with each
                        // path turned into an address.
                        if (co.voicePic.size() > 0) {
                            for (int i = 0; i < co.voicePic.size(); i++) {
                                smallPic.add(BasicUtil.getPictureAddress(co.voicePic.get(i)));
                            }
                            audio.setSmallPic(smallPic);
                        }

                        List<String> largeVoicePic = new ArrayList<String>();

                        if (co.largeVoicePic.size() > 0) {

                            for (int i = 0; i < co.largeVoicePic.size(); i++) {
                                largeVoicePic.add(BasicUtil.getPictureAddress(co.largeVoicePic.get(i)));
                            }
                            audio.setLargePic(largeVoicePic);
                        }

                        audio.setPlayCount(co.playCount);
                        audio.setLikeCount(co.likeCount);
                        audio.setCommentCount(co.commentCount);
                        audio.setForwardCount(co.forwardCount);
                        audio.setLikeState(co.likeState);
                        audio.setReleaseTime(co.releaseTime);
                        // Forward fields may be absent, so nulls become 0 or empty strings instead
                        // of being unboxed or turned into addresses.
                        audio.setForwardUserId(co.forwardUserId == null ? 0L : co.forwardUserId.longValue());
                        audio.setForwardNickname(co.forwardNickname == null ? "" : co.forwardNickname);
                        audio.setForwardAvatar(co.forwardAvatar == null ? "" : BasicUtil
                                .getPictureAddress(co.forwardAvatar));
                        audio.setForwardLevel(co.forwardLevel == null ? 0L : co.forwardLevel.longValue());
                        audio.setForwardComment(co.forwardComment == null ? "" : co.forwardComment);
                        list.add(audio);
                    }

                    friendVoice.setVoiceList(list);
                    friendVoice.setTotalCount(friendNewsResp.result.totalCount);
                    friendVoice.setLastReqTime(friendNewsResp.result.lastReqTime);
                    friendVoice.setUpdCount(friendNewsResp.result.updCount);
                    // Only page 1 is cached: the raw response bytes and its lastReqTime are
                    // written on a worker thread. This uses the page field, which each network
                    // reply sets to the page of its own request.
                    if (page == 1) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                controllerDao.updateUpdateTime(tableName,
                                        friendNewsResp.result.lastReqTime.longValue());
                                boldDao.insertBoldAndId(
                                        msgCmdVo.getMsgType(),
                                        msgCmdVo.getMsg(),
                                        new Date().getTime(),
                                        101);
                            }
                        }).start();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return friendVoice;
    }

    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the model,
     * and the listener call below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cached data is shown only while the live page 1 has not arrived. Its update count is
            // forced to 0, and an empty list is not delivered.
            if (msg.what == 102 && !freshLoaded) {
                MsgCmdVo msgCmdVo = (MsgCmdVo) msg.obj;
                MainFriendVoice friendVoice = getFriendVoice(msgCmdVo);
                friendVoice.setUpdCount(0L);
                if(friendVoice.getVoiceList() != null && !friendVoice.getVoiceList().isEmpty() && friendVoice.getVoiceList().size() > 0){
                    friendVoiceListInterface.success(friendVoice);
                }
            }
        }
    };

    /**
     * 读取缓存数据
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reads the stored raw page-1 reply and posts it as what 102. Only the bytes are set
            // on the message, not its type, and the shared msgCmdVo field is replaced.
            Message message = new Message();
            msgCmdVo = new MsgCmdVo();
            msgCmdVo.setMsg(boldDao.getblobByType(-268177407));
            message.what = 102;
            message.obj = msgCmdVo;
            handler.sendMessage(message);
        }
    };

    /**
     * 点赞
     * 0：点赞;1：取消点赞
     */
    public void doLikeState(final String serialNum ,final long userId, final long voiceId, final int state, final int position) {
        // Per the comment above, state 0 likes and state 1 unlikes. On success, the local copy
        // stored under serialNum is updated when serialNum is given.
        SocketManager.getInstance(context).laudVoiceAction(userId,
                voiceId, state, 0L, new OnMinaCallBackInterface() {

                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        if (serialNum != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String[] files = {"likeState"};
                                    // The stored likeState inverts the request code: state 0
                                    // (like) writes "1", and state 1 writes "0".
                                    String[] updValues = {(state == 0 ? 1 : 0) + ""};
                                    HwGroupVoiceDao.getInstance(context).updateValues(files, updValues, voiceId, serialNum, userId);
                                }
                            }).start();
                        }

                        if (state == 0) {
                            ToastUtil.show(context, "点赞成功");
                        } else {
                            ToastUtil.show(context, "取消赞成功");
                        }
                        // Items in the first three positions trigger a silent reload of page 1
                        // with 20 items, which refreshes the cache and lastReqTime rather than the
                        // listener.
                        if (position < 3) {
                            getFriendVoiceList(AppApplication.consumer.getUserId(), 1, 20);
                        }
                    }

                    @Override
                    public void failed(int respCode) {
                        // Failure shows one toast and changes nothing locally.
                        ToastUtil.show(context, "操作失败");
                    }
                });
    }

    /**
     * Same as the serialNum overload, but the local update goes to GroupVoiceDao keyed by groupId
     * and is skipped when groupId is 0.
     */
    public void doLikeState(final long groupId, final long userId, final long voiceId, final int state, final int position) {
        SocketManager.getInstance(context).laudVoiceAction(userId,
                voiceId, state, 0L, new OnMinaCallBackInterface() {

                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        if (groupId != 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String[] files = {"likeState"};
                                    String[] updValues = {(state == 0 ? 1 : 0) + ""};
                                    GroupVoiceDao.getInstance(context).updateValues(files, updValues, groupId, userId, voiceId);
                                }
                            }).start();
                        }

                        if (state == 0) {
                            ToastUtil.show(context, "点赞成功");
                        } else {
                            ToastUtil.show(context, "取消赞成功");
                        }
                        if (position < 3) {
                            getFriendVoiceList(AppApplication.consumer.getUserId(), 1, 20);
                        }
                    }

                    @Override
                    public void failed(int respCode) {
                        ToastUtil.show(context, "操作失败");
                    }
                });
    }
}
