/*
 * Loads the signed-in user's profile, binding status and id lists with three independent socket
 * requests. Each result is stored on AppApplication.currentUser, persisted through AccountDao, and
 * the ActionCallback is told when all three have arrived. loadAll fires the requests without
 * waiting, and every successful reply goes through handleResponse, which dispatches on the reply's
 * message type, updates and saves currentUser, and posts a marker to a main-looper Handler. The
 * Handler sets one flag per reply kind; once all three are set, it calls showLoading and clears
 * them. A transport failure, parse error or non-200 profile state calls hideLoading instead.
 */
package com.galvivan.models.account2;

import Jjd.messagePush.vo.account.req.BindStatusReq;
import Jjd.messagePush.vo.account.req.IdArrayReq;
import Jjd.messagePush.vo.account.resp.BindStatusResp;
import Jjd.messagePush.vo.account.resp.IdArrayResp;
import Jjd.messagePush.vo.user.req.ViewPersonalInfoReq;
import Jjd.messagePush.vo.user.resp.ViewPersonalInfoResp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.db.ConfigStore;
import com.galvivan.presenters.group.ActionCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;

/**
 * 获取用户信息的model
 */
public class UserInfoLoader {

    private final AccountDao dataStore;
    private ConfigStore configStore;
    private Context context;
    /**
     * These completion flags are read and written only inside handleMessage, which runs on the
     * main thread, so they need no locking.
     */
    private boolean userInfoLoaded = false;
    private boolean bindStatusLoaded = false;
    private boolean idArraysLoaded = false;

    private ActionCallback presenter;
    private static final int userInfoWhat = 100;
    private static final int bindStatusWhat = 101;
    private static final int idArrayWhat = 102;
    /**
     * The Handler is bound to the main looper, so the flag updates and presenter calls in
     * handleMessage run on the UI thread whichever thread delivered the socket reply.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case userInfoWhat:
                    // The user-info marker also calls showLoading on its own, so showLoading can
                    // run twice in one round: once here and once below when the last flag is set.
                    userInfoLoaded = true;
                    presenter.showLoading();
                    break;
                case bindStatusWhat:
                    bindStatusLoaded = true;
                    break;
                case idArrayWhat:
                    idArraysLoaded = true;
                    break;
            }
            // Example: replies arrive as bind status, id arrays, then user info; after the third
            // marker all flags are true, showLoading runs and the flags reset for the next
            // loadAll. If one reply fails, its flag stays false and the flags already set carry
            // over into the next round.
            if(userInfoLoaded&&bindStatusLoaded&&idArraysLoaded){
                presenter.showLoading();
                userInfoLoaded = false;
                bindStatusLoaded = false;
                idArraysLoaded =false;
            }
        }
    };


    public UserInfoLoader(Context context,ActionCallback presenter) {
        this.context = context;
        this.presenter = presenter;
        dataStore = AccountDao.getInstance(context);
        configStore = ConfigStore.getInstance(context);
    }

    /**
     * The three requests are sent back to back and their replies may arrive in any order; the
     * Handler flags, not this call order, decide when loading is complete.
     */
    public void loadAll(){
        loadUserInfo();
        loadBindStatus();
        loadIdArrays();
    }

    private void loadIdArrays() {
        // The stored "user" config value must parse as a long, or Long.parseLong throws
        // NumberFormatException before this request is sent; because loadAll calls this method
        // last, the other two requests are already out by then. The parsed value is multiplied by
        // 1000 and used as the request's second id.
        long userId = Long.parseLong(configStore.get("user")) * 1000L;
        IdArrayReq req = new IdArrayReq(AppApplication.currentUser.getUserId(),userId);
        byte[] reqBytes = req.toByteArray();

        SocketManager.getInstance(context).sendRequest(-268308456, reqBytes, new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {
                handleResponse(vo);
            }

            @Override
            public void failed(int errorCode) {
                if (presenter != null) {
                    presenter.hideLoading();
                }
            }
        });
    }

    private void loadBindStatus() {
        // This is the same request as BindStatusModel.loadBindStatus, but here the reply is merged
        // into currentUser instead of being passed on as a new UserInfo.
        long userId = AppApplication.currentUser.getUserId();
        BindStatusReq req = new BindStatusReq(userId);
        byte[] reqBytes = req.toByteArray();
        SocketManager.getInstance(context).sendRequest(-268308440, reqBytes, new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo vo) {
                handleResponse(vo);
            }

            @Override
            public void failed(int errorCode) {
                presenter.hideLoading();
            }
        });
    }

    /*
    * 获取用户信息
    * */
    private void loadUserInfo() {
        // The user views their own profile, so loginUserId and userId are both the current user's
        // id.
        ViewPersonalInfoReq req = new ViewPersonalInfoReq.Builder()
                .loginUserId(AppApplication.currentUser.getUserId()).userId(AppApplication.currentUser.getUserId())
                .build();
        byte[] reqBytes = req.toByteArray();
        SocketManager.getInstance(context).sendRequest(-268111870, reqBytes, new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo vo) {
                handleResponse(vo);
            }

            @Override
            public void failed(int errorCode) {
                presenter.hideLoading();
            }
        });


    }

    private void handleResponse(MsgCmdVo msgCmdVo) {
        if (msgCmdVo.getMsgType() == -268111870) {
            //返回的用户详细信息
            try {
                ViewPersonalInfoResp resp = IoHandler.getInstance().wire
                        .parseFrom(msgCmdVo.getMsg(), ViewPersonalInfoResp.class);
                // The user-info flag is set only when state is 200. With any other state, or a
                // parse error, the three-way completion is never reached for this round and
                // hideLoading reports the failure.
                if (resp.state.longValue() == 200L) {
                    // Each profile field from the reply overwrites the matching field on the
                    // shared currentUser; the avatar is passed through AppConfig.formatAvatarUrl
                    // first.
                    AppApplication.currentUser.setNickname(resp.result.nickname);
                    //设置头像
                    AppApplication.currentUser.setAvatar(AppConfig.formatAvatarUrl(resp.result.avatar));
                    AppApplication.currentUser.setSignature(resp.result.signature);
                    AppApplication.currentUser.setProfile(resp.result.profile);
                    AppApplication.currentUser.setSex(resp.result.sex);
                    AppApplication.currentUser.setVoiceCount(resp.result.voiceCount);
                    //关注数
                    AppApplication.currentUser.setFollowCount(resp.result.followCount);
                    //粉丝数
                    AppApplication.currentUser.setFollowerCount(resp.result.followerCount);
                    AppApplication.currentUser.setLevel(resp.result.level);
                    //我的专辑及好友
                    AppApplication.currentUser.setAlbumCount(resp.result.albumCount);
                    AppApplication.currentUser.setFriendCount(resp.result.friendCount);

                    // Saving before posting the marker means the stored account already holds the
                    // new profile by the time the round can complete.
                    dataStore.save(AppApplication.currentUser);
                    handler.sendEmptyMessage(userInfoWhat);
                } else {
                    presenter.hideLoading();
                }
            } catch (Exception e) {
                // Exception, not just IOException, is caught here, so a missing result or state
                // also ends in hideLoading instead of escaping the socket callback.
                e.printStackTrace();
                presenter.hideLoading();
            }
        } else if (msgCmdVo.getMsgType() == -268308440) {
            try {
                BindStatusResp resp =
                        IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), BindStatusResp.class);
                // Only phone and email are taken from the bind-status reply; null values become
                // empty strings, so this branch never stores null for them on currentUser.
                BindStatusResp.Result result = resp.result;
                String phone = result.phoneNum;
                String email = result.email;

                AppApplication.currentUser.setPhoneNum(phone != null ? phone : "");
                AppApplication.currentUser.setEmail(email != null ? email : "");

                dataStore.save(AppApplication.currentUser);
                handler.sendEmptyMessage(bindStatusWhat);

            } catch (Exception e) {
                e.printStackTrace();
                presenter.hideLoading();
            }
        } else if (msgCmdVo.getMsgType() == -268308456) {
            try {
                IdArrayResp resp = IoHandler.getInstance().wire
                        .parseFrom(msgCmdVo.getMsg(), IdArrayResp.class);
                IdArrayResp.Result  result =resp.result;
                // Each id array is flattened by StringUtils.joinLongs into the form currentUser
                // stores, replacing whatever list it held before.
                AppApplication.currentUser.setAttentionUserIds(StringUtils.joinLongs(result.attentionUserIdArray));//关注的人
                AppApplication.currentUser.setGroupIds(StringUtils.joinLongs(result.groupIdArray));//归属组id
                AppApplication.currentUser.setCollectVoiceIds(StringUtils.joinLongs(result.collectVoiceIdArray));//收藏的声音id
                AppApplication.currentUser.setFriendUserIds(StringUtils.joinLongs(result.friendUserIdArray));//好友id
                AppApplication.currentUser.setRecommendAlbumIds(StringUtils.joinLongs(result.recommendAlbumidArray));//推荐专辑
                AppApplication.currentUser.setReleaseVoiceIds(StringUtils.joinLongs(result.releaseVoiceIdArray));//发布的声音id
                AppApplication.currentUser.setSubscribeAlbumIds(StringUtils.joinLongs(result.subscribeAlbumIdArray));//订阅专辑id
                AppApplication.currentUser.setFavoritesIds(StringUtils.joinLongs(result.favoritesIdArray));//收藏id

                dataStore.save(AppApplication.currentUser);
                handler.sendEmptyMessage(idArrayWhat);
            } catch (Exception e) {
                e.printStackTrace();
                presenter.hideLoading();
            }
        }
    }
}
