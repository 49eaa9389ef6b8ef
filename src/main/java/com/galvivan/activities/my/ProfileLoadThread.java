/*
 * Runs the profile request off the UI thread and copies the reply into the activity's shared user
 * object, which the handler reads on the UI thread when it rebinds the header. The socket callback
 * filters by message type, so other replies reaching it are ignored. Only a state of 200 with a
 * result changes the user and posts the message. The loading and failure callbacks do nothing, so
 * a failed request leaves the header as it was.
 */
package com.galvivan.activities.my;

import Jjd.messagePush.vo.user.resp.ViewPersonalInfoResp;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.UserInfo;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

/**
 * Loads the user's profile and counts into the page's user, then asks the handler to rebind the
 * header (UserHomeHandler.PROFILE_LOADED). A failed load keeps what the caller passed in.
 */
class ProfileLoadThread extends Thread {
    /**
     * Message type of this reply; success compares against it to skip any other message.
     */
    private static final int USER_VIEW_PERSONAL_INFO = -268111870;
    private final UserHomePageActivity activity;

    ProfileLoadThread(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Passes the signed-in user's id and the viewed user's id; the reply fills the counts and
        // the follow and friend state among other fields.
        SocketManager.getInstance(activity).getUserInfo(AppApplication.currentUser.getUserId(), activity.user.getId(),
                new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        if (msg.getMsgType() != USER_VIEW_PERSONAL_INFO) {
                            return;
                        }
                        try {
                            ViewPersonalInfoResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),
                                    ViewPersonalInfoResp.class);
                            // state is a boxed Long, so the null check comes first: unboxing null
                            // in the comparison would throw. A missing result would throw at the
                            // first field read.
                            if (resp.state != null && resp.state == 200L && resp.result != null) {
                                UserInfo user = activity.user;
                                user.setNickname(resp.result.nickname);
                                // Both avatars pass through BasicUtil.getPictureAddress before
                                // being set, unlike the other fields, which are copied as they
                                // arrive.
                                user.setAvatar(BasicUtil.getPictureAddress(resp.result.avatar));
                                user.setLargeAvatar(BasicUtil.getPictureAddress(resp.result.largeAvatar));
                                user.setSex(resp.result.sex);
                                user.setLevel(resp.result.level);
                                user.setSignature(resp.result.signature);
                                user.setProfile(resp.result.profile);
                                user.setVoiceCount(resp.result.voiceCount);
                                user.setAlbumCount(resp.result.albumCount);
                                user.setFollowCount(resp.result.followCount);
                                // The reply calls this followerCount; the user object keeps it as
                                // the fans count.
                                user.setFansCount(resp.result.followerCount);
                                user.setLikeCount(resp.result.likeCount);
                                user.setFollowState(resp.result.followState);
                                user.setFriendState(resp.result.friendState);
                                // Posted only after every field is set, so the handler reads a
                                // complete profile; the fields are written on the callback's
                                // thread without a lock.
                                activity.handler.sendEmptyMessage(UserHomeHandler.PROFILE_LOADED);
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged and posts nothing, so the header
                            // keeps its old values.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(int code) {
                    }
                });
    }
}
