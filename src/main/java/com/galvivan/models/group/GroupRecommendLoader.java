/*
 * Asks the server for one page of recommended groups and hands the result to a PlanContract
 * callback. Each reply entry becomes a GroupInfo, with the logo passed through
 * AppConfig.resolveUrl. A non-200 state or a transport failure goes to showError with an empty
 * message.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.GroupRecommendReq;
import Jjd.messagePush.vo.group.resp.GroupRecommendResp;

import android.content.Context;

import com.galvivan.entity.GroupInfo;
import com.galvivan.contract.PlanContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class GroupRecommendLoader implements PlanContract.Presenter {
    private Context context;

    public GroupRecommendLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadPlans(long userId, int page, int limit, PlanContract.Callback callback) {
        // A new list is made for each call, so pages are never merged; the caller gets only this
        // page.
        final List<GroupInfo> groups = new ArrayList<>();
        // 推荐群聊
        GroupRecommendReq.Builder builder = new GroupRecommendReq.Builder();
        GroupRecommendReq req = builder.userId(userId).page(page).pageSize(limit).build();
        SocketManager.getInstance(context).sendRequest(-267980759, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // Replies of any other message type are ignored, and no callback is made.
                if (msgCmdVo.getMsgType() == -267980759) {
                    try {
                        GroupRecommendResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), GroupRecommendResp.class);
                        // On state 200 the groups are mapped in the server's order and passed on
                        // together in one showPlans call.
                        if (resp.state == 200) {
                            List<GroupRecommendResp.ObjGroup> objGroup = resp.result.objGroup;
                            for (int i = 0; i < objGroup.size(); i++) {
                                GroupInfo group = new GroupInfo();
                                group.setGroupId(objGroup.get(i).groupId);
                                group.setGroupName(objGroup.get(i).groupName);
                                group.setJoined(objGroup.get(i).isJoined);
                                group.setDesc(objGroup.get(i).groupDesc);
                                group.setLogo(AppConfig.resolveUrl(objGroup.get(i).groupLogo));
                                group.setMasterId(objGroup.get(i).groupMasterId);
                                groups.add(group);
                            }
                            callback.showPlans(groups);
                        } else {
                            // The server state is passed as the error code.
                            callback.showError(resp.state.intValue(), "");
                        }
                    } catch (Exception e) {
                        // A parse or mapping exception is printed and no callback is made.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int code) {
                // The transport failure code is passed on as it is.
                callback.showError(code, "");
            }
        });
    }
}
