/*
 * Loads, page by page, either the users who liked a voice or the subscribers of an album, and
 * passes the accumulated list to a UserTrackListView. loadUsers picks the request by whether a
 * voice is given. The matching handler parses the reply, stores lastReqTime and pageCount for the
 * next call, and appends UserInfo objects to one shared list. Both modes share page, lastReqTime
 * and users, so mixing modes on one instance continues a single paging sequence and a single list.
 */
package com.galvivan.models.feed;

import Jjd.messagePush.vo.album.req.MoreSubscriberReq;
import Jjd.messagePush.vo.album.resp.MoreSubscriberResp;
import Jjd.messagePush.vo.voice.req.LikedUserListReq;
import Jjd.messagePush.vo.voice.resp.LikedUserListResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.UserInfo;
import com.galvivan.presenters.audio.UserTrackListView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取喜欢声音的用户列表&获取某个专辑的订阅者
 */
public class UserListModel {
  /**
   * Grows across pages and across both modes; the listener is handed this same list on every
   * showTracks call.
   */
  private List<UserInfo> users = new ArrayList<UserInfo>();
  private UserTrackListView listener;
  private int page = 0;
  private long lastReqTime = 0;
  private int pageSize = 30;
  private long pageCount = 0L;
  private Context context;


  public UserListModel(UserTrackListView listener, Context context) {
    this.listener = listener;
    this.context = context;
  }

  /**
   * page advances before each request and stays advanced on failure. album is read only when voice
   * is null, and must then be non-null. Both requests carry the current user's id from
   * AppApplication.currentUser.
   */
  public void loadUsers(AudioItem voice, Album album) {
    page += 1;
    if (voice != null) {//单个声音喜欢列表
      LikedUserListReq likedUserListReq = new LikedUserListReq.Builder().userId(AppApplication.currentUser.getUserId()).lastReqTime(lastReqTime).page(page)
          .pageSize(pageSize).voiceId(voice.getVoiceId()).voiceType(voice.getMediaType()).build();
      SocketManager.getInstance(context)
          .sendRequest(-268046335, likedUserListReq.toByteArray(),
              new OnMinaCallBackInterface() {

                @Override
                public void loading() {}

                @Override
                public void success(MsgCmdVo response) {
                  handleLikedUsers(response);

                }

                // A failed liked-user request is silently ignored, whereas a failed subscriber
                // request is reported through onError.
                @Override
                public void failed(int errorCode) {}
              });
    } else {//专辑订阅列表
      MoreSubscriberReq moreSubscriberReq = new MoreSubscriberReq.Builder().userId(AppApplication.currentUser.getUserId()).albumId(album.getAlbumId()).lastReqTime(lastReqTime).page(page).pageSize(pageSize).build();
      SocketManager.getInstance(context).sendRequest(-267849706,moreSubscriberReq.toByteArray(), new OnMinaCallBackInterface() {
        @Override
        public void loading() {

        }

        @Override
        public void success(MsgCmdVo response) {
          handleSubscribers(response);
        }

        @Override
        public void failed(int errorCode) {
          listener.onError(errorCode);

        }
      });
    }
  }

  /**
   * Ignores null messages and any message type other than the code the request was sent with. The
   * listener is called only when the page holds at least one user, so an empty page produces no
   * call.
   */
  private void handleLikedUsers(MsgCmdVo msgCmdVo) {
    if (msgCmdVo == null) {
      return;
    }
    if (msgCmdVo.getMsgType() == -268046335) {
      LikedUserListResp likedUserListResp;
      try {
        likedUserListResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LikedUserListResp.class);
        if (likedUserListResp.state == 200 && likedUserListResp.result != null) {
          lastReqTime = likedUserListResp.result.lastReqTime;
          pageCount = likedUserListResp.result.pageCount;
          List<LikedUserListResp.ObjUser> objUsers = likedUserListResp.result.objUser;
          if (objUsers != null && !objUsers.isEmpty()) {
            for (int i = 0; i < objUsers.size(); i++) {
              UserInfo user = new UserInfo();
              user.setUserId(objUsers.get(i).userId);
              user.setAvatar(AppConfig.getImageUrl(objUsers.get(i).avatar));
              user.setNickname(objUsers.get(i).nickname);
              user.setLevel(objUsers.get(i).level);
              user.setFollowCount(objUsers.get(i).followCount);
              user.setVoiceCount(objUsers.get(i).voiceCount);
              user.setFansCount(objUsers.get(i).followCount);
              user.setSignature(objUsers.get(i).signature);
              // Level 0 users get friendState and all others get followState; the other state is
              // left unset.
              if(objUsers.get(i).level == 0){
                user.setFriendState(objUsers.get(i).friendState);
              }else{
                user.setFollowState(objUsers.get(i).followState);
              }
              users.add(user);
            }
            listener.showTracks(users, page, (int) pageCount);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Follows the same flow as handleLikedUsers for the subscriber reply, filling fewer fields and
   * requiring only state 200.
   */
  private void handleSubscribers(MsgCmdVo msgCmdVo){
    if(msgCmdVo == null){
      return;
    }
    if(msgCmdVo.getMsgType() == -267849706){
      try {
        MoreSubscriberResp moreSubscriberResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), MoreSubscriberResp.class);
        if(moreSubscriberResp.state == 200){
          lastReqTime = moreSubscriberResp.result.lastReqTime;
          pageCount = moreSubscriberResp.result.pageCount;
          List<MoreSubscriberResp.SubscribeUser> objUser = moreSubscriberResp.result.subscribeUser;
          if(objUser != null && ! objUser.isEmpty()){
            for (int i = 0; i < objUser.size(); i++) {
              UserInfo userInfo = new UserInfo();
              userInfo.setUserId(objUser.get(i).userId);
              userInfo.setAvatar(AppConfig.getImageUrl(objUser.get(i).avatar));
              userInfo.setLevel(objUser.get(i).level);
              userInfo.setNickname(objUser.get(i).nickname);
              userInfo.setSignature(objUser.get(i).signature);
              if(objUser.get(i).level == 0){
                userInfo.setFriendState(objUser.get(i).friendState);
              }else{
                userInfo.setFollowState(objUser.get(i).followState);
              }
              users.add(userInfo);
            }
            listener.showTracks(users, page, (int) pageCount);
          }
        }
      } catch (IOException e) {
        // Only IOException is caught here, unlike handleLikedUsers, which catches every Exception.
        e.printStackTrace();
      }
    }
  }

}
