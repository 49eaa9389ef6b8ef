/*
 * Fetches a user's profile over the socket connection, fills the given UserInfo from the reply and
 * reports the outcome to an ItemActionCallback. load stores the callback and target and sends the
 * request. The socket callbacks feed a Handler with codes: 100 calls finish, 200 calls onSuccess,
 * and anything else calls onFailure with a text. A successful reply is applied on a new thread,
 * which also syncs the local friend and follow tables and the logged-in user's cached profile
 * before posting 200. The handler drops messages while no callback is set, so load must run before
 * any reply can be reported.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.user.req.ViewPersonalInfoReq;
import Jjd.messagePush.vo.user.resp.ViewPersonalInfoResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.FriendRecord;
import com.galvivan.entity.UserInfo;
import com.galvivan.db.FollowDatabase;
import com.galvivan.dao.FriendDao;
import com.galvivan.presenters.activity.ItemContracts;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

/**
 * 加载个人信息
 */
public class PersonalInfoModel implements ItemContracts.ItemLoader {

    private Context context;
    /**
     * Shared by failed() and the parse thread; each obtains a fresh Message into it just before
     * sending, so it only holds the most recently sent failure.
     */
    Message pendingMessage;
    /**
     * Same object that was passed to load; the parse thread writes into it and the handler hands
     * this field to onSuccess, so a second load before the first reply finishes reports the newer
     * object.
     */
    private UserInfo userProfile;
    private ItemContracts.ItemActionCallback view;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this model; view callbacks run there rather than on the socket or parse thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case 100:
                    view.finish();
                    break;
                case 200:
                    view.onSuccess(userProfile);
                    break;
                default:
                    // Failure messages carry their text in obj; for socket states other than 501,
                    // 503 and 504 obj stays unset, so content is null.
                    String content = (String) msg.obj;
                    view.onFailure(msg.what, content);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    public PersonalInfoModel(Context context) {
        this.context = context;
    }

    @Override
    public void load(UserInfo data, ItemContracts.ItemActionCallback callback) {
        // Both fields are overwritten on every call, so replies to an earlier request are reported
        // to the newest callback.
        view = callback;
        userProfile = data;
        // Captured so the reply is applied to this call's object even if the field changes later.
        final UserInfo requested = data;
        ViewPersonalInfoReq req = new ViewPersonalInfoReq.Builder().loginUserId(AppApplication.loginUser.getUserId()).userId(data.getUserId()).build();

        // 查看个人信息的命令号
        SocketManager.getInstance(context).sendRequest(-268111870, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                // Sent when the socket reports loading; code 100 makes the view's finish() run.
                if (handler != null)
                    handler.sendEmptyMessage(100);
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                parsePersonalInfo(msgCmdVo, requested);
            }

            @Override
            public void failed(int state) {
                if (handler != null) {
                    pendingMessage = handler.obtainMessage();
                    pendingMessage.what = state;
                    // Maps the socket states 503, 504 and 501 to the overTime, noNetwork and
                    // connectFail string resources; the state itself becomes the code passed to
                    // onFailure.
                    if (state == 503) {
                        pendingMessage.obj = context.getResources().getString(R.string.overTime);
                    } else if (state == 504) {
                        pendingMessage.obj = context.getResources().getString(R.string.noNetwork);
                    } else if (state == 501) {
                        pendingMessage.obj = context.getResources().getString(R.string.connectFail);
                    }
                    handler.sendMessage(pendingMessage);
                }
            }
        });
    }

    private void parsePersonalInfo(final MsgCmdVo msgCmdVo, final UserInfo target) {
        // A null reply is ignored without notifying the view.
        if (msgCmdVo != null) {
            // Both stores are created on the calling thread but used only inside the worker thread
            // below.
            final FollowDatabase database = new FollowDatabase(context);
            final FriendDao dao = new FriendDao(context);
            new Thread() {
                @Override
                public void run() {
                    final UserInfo userProfile = target;
                    try {
                        // Replies with any other message type are dropped without notifying the
                        // view.
                        if (msgCmdVo.getMsgType() == -268111870) {
                            ViewPersonalInfoResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), ViewPersonalInfoResp.class);
                            long state = resp.state;
                            if (state == 200) {
                                userProfile.setUserId(resp.result.userId);
                                userProfile.setNickname(resp.result.nickname);
                                userProfile.setAvatar(resp.result.avatar);
                                userProfile.setSex(resp.result.sex);
                                userProfile.setLevel(resp.result.level);
                                userProfile.setFollowCount(resp.result.followCount);
                                // followerCount, albumCount and likeCount are copied only when
                                // present, so a missing value keeps whatever the object already
                                // held; the other fields are copied unconditionally.
                                if (resp.result.followerCount != null)
                                    userProfile.setFollowerCount(resp.result.followerCount);
                                //voice_number
                                userProfile.setVoiceCount(resp.result.voiceCount);
                                //专辑数
                                if (resp.result.albumCount != null)
                                    userProfile.setAlbumCount(resp.result.albumCount);
                                //个性签名
                                userProfile.setSignature(resp.result.signature);
                                //个人描述
                                userProfile.setProfile(resp.result.profile);
                                userProfile.setFriendCount(resp.result.friendCount);

                                if (resp.result.likeCount != null)
                                    userProfile.setLikeCount(resp.result.likeCount);
                                //用户在标记列表中时，标记状态置为0
                                if (AppConfig.markedUserIds != null) {
                                    // Every entry is checked; a match anywhere sets the marked
                                    // state to 0, otherwise the existing state is left alone.
                                    for (int i = 0; i < AppConfig.markedUserIds.size(); i++) {
                                        if (AppConfig.markedUserIds.get(i).equals(resp.result.userId)) {
                                            userProfile.setMarkedState(0);
                                        }
                                    }
                                }

                                if (resp.result.friendState != null) {
                                    //好友状态
                                    userProfile.setFriendState(resp.result.friendState);
                                    // A friend state of 0 removes any local friend row for the
                                    // pair, keeping the local table in line with the reply.
                                    if (resp.result.friendState == 0) {
                                        if (dao.hasFriend(AppApplication.loginUser.getUserId(), resp.result.userId)) {
                                            dao.deleteFriend(AppApplication.loginUser.getUserId(), resp.result.userId);
                                        }
                                    }
                                }

                                if (resp.result.followState != null) {
                                    userProfile.setFollowState(resp.result.followState);
                                    // Likewise, a false follow state removes the local follow row
                                    // if one exists.
                                    if (!resp.result.followState) {
                                        if (database.isFollowing(AppApplication.loginUser.getUserId(), resp.result.userId)) {
                                            database.deleteFollow(AppApplication.loginUser.getUserId(), resp.result.userId);
                                        }
                                    }
                                }

                                // largeAvatar is stored already converted by toImageUrl, while
                                // avatar stays raw on this object and is converted only when
                                // copied to the logged-in user or the friend row.
                                userProfile.setLargeAvatar(AppConfig.toImageUrl(resp.result.largeAvatar));

                                // When the viewed profile is the logged-in user's own, the global
                                // user is refreshed from the reply; likeCount, the marked state
                                // and the relation states are not copied.
                                if (AppApplication.loginUser.getUserId() == userProfile.getUserId()) {
                                    AppApplication.loginUser.setNickname(userProfile.getNickname());
                                    AppApplication.loginUser.setAvatar(AppConfig.toImageUrl(userProfile.getAvatar()));
                                    AppApplication.loginUser.setSex(userProfile.getSex());
                                    AppApplication.loginUser.setFollowCount(userProfile.getFollowCount());
                                    AppApplication.loginUser.setSignature(userProfile.getSignature());
                                    AppApplication.loginUser.setFollowerCount(userProfile.getFollowerCount());
                                    AppApplication.loginUser.setVoiceCount(userProfile.getVoiceCount());
                                    AppApplication.loginUser.setAlbumCount(userProfile.getAlbumCount());
                                    AppApplication.loginUser.setLevel(userProfile.getLevel());
                                    AppApplication.loginUser.setProfile(userProfile.getProfile());
                                    AppApplication.loginUser.setFriendCount(userProfile.getFriendCount());
                                }

                                // The friend row's avatar is rewritten only when both avatars are
                                // present and the stored one differs from the converted new URL;
                                // only the avatar column is updated.
                                if (dao.hasFriend(AppApplication.loginUser.getUserId(), userProfile.getUserId())) {
                                    FriendRecord friendInstance = dao.getFriend(AppApplication.loginUser.getUserId(), userProfile.getUserId());
                                    if (friendInstance.getAvatar() != null && userProfile.getAvatar() != null) {
                                        if (!friendInstance.getAvatar().equals(AppConfig.toImageUrl(userProfile.getAvatar()))) {
                                            String[] properties = {"avatar"};
                                            String[] values = {AppConfig.toImageUrl(userProfile.getAvatar())};
                                            dao.updateFriend(AppApplication.loginUser.getUserId(), userProfile.getUserId(), properties, values);
                                        }
                                    }
                                }

                                // 200 is posted after all local updates, so onSuccess sees the
                                // finished object.
                                if (handler != null)
                                    handler.sendEmptyMessage(200);
                            } else {
                                // A non-200 reply passes the server's state and message to
                                // onFailure, with the long state cast to int.
                                String msg = resp.msg;
                                if (handler != null) {
                                    pendingMessage = handler.obtainMessage();
                                    pendingMessage.what = (int) state;
                                    pendingMessage.obj = msg;
                                    handler.sendMessage(pendingMessage);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse and database exceptions are only printed; the view gets no
                        // message.
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @Override
    public void onStart() {

    }
}
