/*
 * Runs one page request on its own thread and hands the result to the main thread through the
 * activity's handler and tempArray. With an audio, it builds and sends a liked-user list request;
 * without one, it asks SocketManager for the album's subscribers. One callback serves both: it
 * parses whichever reply arrives, by message type, into Users objects and sets activity.total from
 * the page count. A failed call or an unparsable reply sends FAILED; a parsed reply sends LOADED.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.album.resp.MoreSubscriberResp;
import Jjd.messagePush.vo.voice.req.LikedUserListReq;
import Jjd.messagePush.vo.voice.resp.LikedUserListResp;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests page activity.page of the users who lauded the audio (or, with no audio, of the album's
 * subscribers), puts them into tempArray and the page count into total, then tells the handler.
 */
class LaudUserLoadThread extends Thread {
    /**
     * parse compares a reply's message type with these codes to choose its decoder.
     */
    private static final int VOICE_LIKED_USER_LIST = -268046335;
    private static final int MORE_SUBSCRIBER = -267849706;
    private final PlayAudio_LaudUserListActivity activity;

    LaudUserLoadThread(PlayAudio_LaudUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long userId = AppApplication.currentUser.getUserId();
        OnMinaCallBackInterface callback = new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                List<Users> page = parse(msg);
                if (page == null) {
                    activity.handler.sendEmptyMessage(LaudUserListHandler.FAILED);
                    return;
                }
                // tempArray is filled under its own lock because LaudUserListHandler empties it
                // under the same lock on its looper, while this callback may run on another
                // thread.
                synchronized (activity.tempArray) {
                    activity.tempArray.addAll(page);
                }
                // LOADED carries no data; the handler takes the page from tempArray.
                activity.handler.sendEmptyMessage(LaudUserListHandler.LOADED);
            }

            @Override
            public void failed(int code) {
                activity.handler.sendEmptyMessage(LaudUserListHandler.FAILED);
            }
        };
        if (activity.audio != null) {
            // page and pageSize are read from the activity when the thread runs, so the page to
            // fetch must already be set when the thread starts; lastReqTime is always 0.
            LikedUserListReq req = new LikedUserListReq.Builder().userId(userId).lastReqTime(0L)
                    .page(activity.page).pageSize(activity.pageSize).voiceId(activity.audio.getVoiceId())
                    .voiceType(activity.audio.getMediaType()).build();
            SocketManager.getInstance(activity).sendRequest(VOICE_LIKED_USER_LIST, req.toByteArray(), callback);
        } else {
            SocketManager.getInstance(activity).getAcount_Sing_Anonymous(userId, albumId(), 0L,
                    activity.page, activity.pageSize, callback);
        }
    }

    private long albumId() {
        // The album may be either of two Album classes; anything else, including null, gives album
        // id 0.
        if (activity.album instanceof com.galvivan.entity.Album) {
            return ((com.galvivan.entity.Album) activity.album).getAlbumId();
        }
        if (activity.album instanceof com.galvivan.bean.Album) {
            return ((com.galvivan.bean.Album) activity.album).getAlbumId();
        }
        return 0;
    }

    /** The users of the reply, or null when it is not a successful reply. */
    private List<Users> parse(MsgCmdVo msg) {
        List<Users> list = new ArrayList<Users>();
        try {
            if (msg.getMsgType() == VOICE_LIKED_USER_LIST) {
                LikedUserListResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), LikedUserListResp.class);
                // state is checked for null before the comparison, because comparing a null state
                // with 200L would throw while unboxing. Any state other than 200, or a missing
                // result, counts as a failure.
                if (resp.state == null || resp.state != 200L || resp.result == null) {
                    return null;
                }
                // The reply's page count becomes activity.total, which LaudUserScrollListener
                // compares with page to decide whether more pages remain.
                activity.total = (int) (long) resp.result.pageCount;
                for (LikedUserListResp.ObjUser u : resp.result.objUser) {
                    Users user = new Users();
                    user.setUserId(u.userId);
                    user.setNickname(u.nickname);
                    user.setAvatar(BasicUtil.getPictureAddress(u.avatar));
                    user.setLevel(u.level);
                    user.setSignature(u.signature);
                    // Follower and voice counts are set only here; the subscriber branch sets
                    // neither.
                    user.setFollower_count(u.followCount);
                    user.setVoice_count(u.voiceCount);
                    user.setFollow_state(u.followState);
                    user.setFriendState(u.friendState);
                    list.add(user);
                }
                return list;
            }
            if (msg.getMsgType() == MORE_SUBSCRIBER) {
                MoreSubscriberResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), MoreSubscriberResp.class);
                if (resp.state == null || resp.state != 200L || resp.result == null) {
                    return null;
                }
                activity.total = (int) (long) resp.result.pageCount;
                for (MoreSubscriberResp.SubscribeUser u : resp.result.subscribeUser) {
                    Users user = new Users();
                    user.setUserId(u.userId);
                    user.setNickname(u.nickname);
                    user.setAvatar(BasicUtil.getPictureAddress(u.avatar));
                    user.setLevel(u.level);
                    user.setSignature(u.signature);
                    user.setFollow_state(u.followState);
                    user.setFriendState(u.friendState);
                    list.add(user);
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
