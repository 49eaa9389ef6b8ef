/*
 * Loads pages of the users who took part in a topic's discussion, 30 per page, and passes them to
 * an ItemsListener as UserInfo objects. page is incremented before each request and decremented on
 * a transport failure, a non-200 state or a parse error, so a retry asks for the same page.
 * lastReqTime and pageCount from each reply are kept, and lastReqTime is echoed in the next
 * request.
 */
package com.galvivan.models.topic;

import Jjd.messagePush.vo.topic.req.TopicDiscussUserReq;
import Jjd.messagePush.vo.topic.resp.TopicDiscussUserResp;

import android.content.Context;

import com.galvivan.entity.UserInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.topic.ItemsListener;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TopicDiscussUserModel {
    private ItemsListener presenter;
    private Context context;
    /**
     * Echoed in each request and replaced from any reply that carries a result.
     */
    private long lastReqTime = 0;
    private int page = 0;
    /**
     * Total pages from the latest reply, passed on with each loaded page.
     */
    private long pageCount = 0;

    public TopicDiscussUserModel(ItemsListener presenter, Context context){
        this.presenter = presenter;
        this.context = context;
    }

    /**
     * 加载讨论用户列表
     */
    public void loadDiscussUsers(long topicId){
        // page only grows across successful loads and topicId is not stored, so one instance serves one topic's list
        // from page 1 onward.
        this.page += 1;
        TopicDiscussUserReq topicDiscussUserReq = new TopicDiscussUserReq.Builder()
                .userId(AppApplication.session.getUserId())
                .topicId(topicId)
                .lastReqTime(this.lastReqTime)
                .page(this.page)
                .pageSize(30)
                .build();

        SocketManager.getInstance(this.context).sendRequest(-267915260,
                topicDiscussUserReq.toByteArray(),
                new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo cmdVo) {
                        handleDiscussUsers(cmdVo);
                    }

                    @Override
                    public void failed(int errCode) {
                        // Undoes the increment so the next call requests the same page.
                        page -= 1;
                        presenter.onError(errCode);
                    }
                });
    }

    private void handleDiscussUsers(MsgCmdVo cmdVo){
        // A reply of another type is ignored, and page stays advanced.
        if(cmdVo.getMsgType() == -267915260){
            try{
                TopicDiscussUserResp topicDiscussUserResp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), TopicDiscussUserResp.class);
                // Paging values are stored before the state is checked, so a failed reply that
                // carries a result still replaces lastReqTime and pageCount.
                if (topicDiscussUserResp.result != null) {
                    this.lastReqTime = topicDiscussUserResp.result.lastReqTime;
                    this.pageCount = topicDiscussUserResp.result.pageCount;
                }

                List<UserInfo> userInfos = new ArrayList<>();
                // A non-200 state is reported through onError with the state as the code.
                if (topicDiscussUserResp.state.longValue() == 200L){
                    // 讨论用户列表请求成功
                    List<TopicDiscussUserResp.ObjUser> objUsers = topicDiscussUserResp.result.objUser;
                    for(int i=0; i<objUsers.size(); i++){
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserId(objUsers.get(i).userId.longValue());
                        userInfo.setLevel(objUsers.get(i).level.longValue());
                        userInfo.setAvatar(AppConfig.toImageUrl(objUsers.get(i).avatar));
                        userInfo.setNickname(objUsers.get(i).nickname);
                        userInfo.setSignature(objUsers.get(i).signature);

                        // A level of 0 fills only friendState; any other level fills only
                        // followState, and the other field keeps its default.
                        if(objUsers.get(i).level.longValue() == 0L)
                            userInfo.setFriendState(objUsers.get(i).friendState.longValue());
                        else
                            userInfo.setFollowState(objUsers.get(i).followState.booleanValue());
                        userInfos.add(userInfo);
                    }
                    // The page passed is the one just requested.
                    presenter.onLoaded(userInfos, this.page, this.pageCount);
                } else {
                    this.page -= 1;
                    presenter.onError(topicDiscussUserResp.state.intValue());
                }

            }catch (IOException e){
                e.printStackTrace();
                // A parse error steps page back and reports code 0.
                this.page -= 1;
                presenter.onError(0);
            }
        }
    }
}
