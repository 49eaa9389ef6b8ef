/*
 * Loads three lists of users over the shared socket and turns each reply into UserInfo objects for
 * a PagedListCallback. Radio stations and new anchors load page by page, and recommended users
 * load in one batch. All three requests pass their replies to handleResponse, which picks a
 * decoder by message type. Each paged list keeps its last requested page, its page count and a
 * lastReqTime from the last reply, and sends that lastReqTime with its next request. Failures
 * reach view.onError, except a first 501 on the recommendation request, which is retried once.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.common.req.RecommendUserReq;
import Jjd.messagePush.vo.common.resp.RecommendUserResp;
import Jjd.messagePush.vo.discover.req.NewAnchorListReq;
import Jjd.messagePush.vo.discover.req.RadioStationListReq;
import Jjd.messagePush.vo.discover.resp.NewAnchorListResp;
import Jjd.messagePush.vo.discover.resp.RadioStationListResp;

import android.content.Context;

import com.galvivan.entity.UserInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.activity.PagedListCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class RadioAnchorListModel {
    private PagedListCallback view;
    private Context context;
    /**
     * One-based page numbers last requested, passed back to the view with each page.
     */
    private int radioPage = 0;
    private int anchorPage = 0;
    /**
     * Total page counts from the last reply of each list.
     */
    private long radioPageCount = 0;
    private long anchorPageCount = 0;
    /**
     * Server time stamps from the last reply of each list; they start at 0 and go out with the
     * next request for that list.
     */
    private long radioLastReqTime = 0;
    private long anchorLastReqTime = 0;
    private int userLevel;
    /**
     * Set while the single retry after a 501 is pending; cleared on success or final failure so
     * that the next call gets its own retry.
     */
    private boolean recommendRetried = false;

    public RadioAnchorListModel(PagedListCallback view,Context context){
        this.view = view;
        this.context = context;
    }

    /**
     * Takes the zero-based page the view holds and asks for the one after it: page 0 requests page
     * 1 of 30 stations, and page 1 requests page 2.
     */
    public void loadRadioStations(int page){
        radioPage = page + 1;
        RadioStationListReq radioStationListReq = new RadioStationListReq
                .Builder()
                .userId(AppApplication.currentUser.getUserId())
                .lastReqTime(radioLastReqTime)
                .page(radioPage)
                .pageSize(30)
                .build();
        // The reply goes to handleResponse, which checks its message type again before decoding.
        SocketManager.getInstance(context).sendRequest(-268242942, radioStationListReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                handleResponse(msgCmdVo);
            }

            @Override
            public void failed(int err_code) {
                view.onError(err_code);
            }
        });
    }

    /**
     * Same paging as loadRadioStations, but with its own page, count and time stamp, so the two
     * lists page independently.
     */
    public void loadNewAnchors(int page){
        anchorPage = page + 1;
        NewAnchorListReq newAnchorListReq = new NewAnchorListReq
                .Builder()
                .page(anchorPage)
                .pageSize(30)
                .userId(AppApplication.currentUser.getUserId())
                .lastReqTime(anchorLastReqTime)
                .build();
        SocketManager.getInstance(context).sendRequest(-268242922, newAnchorListReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                handleResponse(msgCmdVo);
            }

            @Override
            public void failed(int err_code) {
                view.onError(err_code);
            }
        });
    }

    /**
     * Asks for 20 users of the given level; level is final so the failure callback can resend with
     * it.
     */
    public void loadRecommendUsers(final int level){
        userLevel = level;
        RecommendUserReq recommendUserReq = new RecommendUserReq.Builder()
                .reqNum(20)
                .userLevel((long) level)
                .userId(AppApplication.currentUser.getUserId())
                .build();
        SocketManager.getInstance(context)
                .sendRequest(-267784160, recommendUserReq.toByteArray(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msgCmdVo) {
                        recommendRetried = false;
                        handleResponse(msgCmdVo);
                    }

                    // Error 501 is retried once. Every other error, and a failed retry, is passed
                    // to view.onError, like the two list loads.
                    @Override
                    public void failed(int err_code) {
                        // retry once on error code 501
                        if (err_code == 501 && !recommendRetried) {
                            recommendRetried = true;
                            // The retry re-enters this method with a fresh request and callback;
                            // with the flag now set, a second 501 goes to onError.
                            loadRecommendUsers(level);
                        } else {
                            recommendRetried = false;
                            view.onError(err_code);
                        }
                    }
                });
    }

    /**
     * Dispatches on message type to one of three decoders, each of which builds a fresh list for
     * onPage. A parse error or null field is caught and only printed, so the view is not called
     * for that reply.
     */
    private void handleResponse(MsgCmdVo msgCmdVo){
        if (msgCmdVo.getMsgType() == -268242942){
            try{
                RadioStationListResp radioStationListResp = IoHandler.getInstance().wire
                        .parseFrom(msgCmdVo.getMsg(), RadioStationListResp.class);
                List<RadioStationListResp.ObjUser> result = radioStationListResp.result.objUser;
                List<UserInfo> list = new ArrayList<UserInfo>();
                // Count and time stamp are stored before the loop, so they update even if building
                // a later entry throws.
                radioPageCount = radioStationListResp.result.pageCount;
                radioLastReqTime = radioStationListResp.result.lastReqTime;
                // An empty objUser list still reaches onPage, as an empty list.
                for (int i = 0;i < result.size();i ++) {
                    UserInfo bean = new UserInfo();
                    bean.setUserId(result.get(i).userId.longValue());
                    bean.setNickname(result.get(i).nickname);
                    bean.setSignature(result.get(i).signature);
                    bean.setAvatar(AppConfig.formatUrl(result.get(i).avatar));
                    bean.setFriendCount(result.get(i).friendCount.longValue());
                    bean.setFollowerCount(result.get(i).followerCount.longValue());
                    bean.setVoiceCount(result.get(i).voiceCount.longValue());
                    bean.setFollowState(result.get(i).followState.booleanValue());
                    bean.setLevel(result.get(i).level.longValue());
                    // 0 when the user id is in AppConfig.userIdList, otherwise -1
                    bean.setListState(-1);
                    // A null or empty userIdList leaves every entry at -1. The scan goes on after
                    // a match, which changes nothing because it only ever sets 0.
                    if (AppConfig.userIdList != null && ! AppConfig.userIdList.isEmpty()) {
                        for (int j = 0; j < AppConfig.userIdList.size(); j++) {
                            if (AppConfig.userIdList.get(j).equals(result.get(i).userId)) {
                                bean.setListState(0);
                            }
                        }
                    }
                    list.add(bean);
                }
                // pageCount arrives as a long and is narrowed to int for the view.
                view.onPage(list, radioPage, (int) radioPageCount);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(msgCmdVo.getMsgType() == -267784160){
            try {
                RecommendUserResp recommendUserResp = IoHandler.getInstance().wire
                        .parseFrom(msgCmdVo.getMsg(), RecommendUserResp.class);
                // Any state other than 200 ends here without calling the view.
                if (recommendUserResp.state.longValue() == 200) {
                    List<RecommendUserResp.ObjUser> result = recommendUserResp.result.objUser;
                    List<UserInfo> list = new ArrayList<UserInfo>();
                    for (int i = 0;i < result.size();i ++){
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserId(result.get(i).userId.longValue());
                        userInfo.setNickname(result.get(i).nickname);
                        userInfo.setSignature(result.get(i).signature);
                        userInfo.setAvatar(AppConfig.formatUrl(result.get(i).avatar));
                        userInfo.setLevel(result.get(i).level.longValue());
                        userInfo.setVoiceCount(result.get(i).voiceCount.longValue());
                        userInfo.setFollowState(result.get(i).followState.booleanValue());
                        userInfo.setFriendState(result.get(i).friendState.longValue());
                        // friendCount and followerCount may be absent in this reply, unlike in the
                        // paged lists, so a missing value leaves the UserInfo default in place.
                        if (result.get(i).friendCount != null)
                            userInfo.setFriendCount(result.get(i).friendCount.longValue());
                        if (result.get(i).followerCount != null)
                            userInfo.setFollowerCount(result.get(i).followerCount.longValue());
                        list.add(userInfo);
                    }
                    // Passes 0 for both the page and the page count, since this reply carries no
                    // paging data.
                    view.onPage(list, 0, 0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(msgCmdVo.getMsgType() == -268242922){
            try{
                NewAnchorListResp newAnchorListResp = IoHandler.getInstance().wire
                        .parseFrom(msgCmdVo.getMsg(), NewAnchorListResp.class);
                List<NewAnchorListResp.ObjUser> result = newAnchorListResp.result.objUser;
                List<UserInfo> list = new ArrayList<UserInfo>();
                // Same field mapping and list marking as the radio branch, but the paging state
                // goes into the anchor fields.
                anchorPageCount = newAnchorListResp.result.pageCount;
                anchorLastReqTime = newAnchorListResp.result.lastReqTime;
                for (int i = 0;i < result.size();i ++) {
                    UserInfo bean = new UserInfo();
                    bean.setUserId(result.get(i).userId.longValue());
                    bean.setNickname(result.get(i).nickname);
                    bean.setSignature(result.get(i).signature);
                    bean.setAvatar(AppConfig.formatUrl(result.get(i).avatar));
                    bean.setFriendCount(result.get(i).friendCount.longValue());
                    bean.setFollowerCount(result.get(i).followerCount.longValue());
                    bean.setVoiceCount(result.get(i).voiceCount.longValue());
                    bean.setFollowState(result.get(i).followState.booleanValue());
                    bean.setLevel(result.get(i).level.longValue());
                    bean.setListState(-1);
                    if (AppConfig.userIdList != null && ! AppConfig.userIdList.isEmpty()) {
                        for (int j = 0; j < AppConfig.userIdList.size(); j++) {
                            if (AppConfig.userIdList.get(j).equals(result.get(i).userId)) {
                                bean.setListState(0);
                            }
                        }
                    }
                    list.add(bean);
                }
                // Reports anchorPage, not radioPage, as the page number.
                view.onPage(list, anchorPage, (int) anchorPageCount);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
