/*
 * Handles a group the user has not joined. loadCertificates requests one page of the group's voice
 * posts and builds a GroupInfo with its AudioItem list for view.showCertificate.
 * loadCertificateByName sends a join application with the given text. loadCertificates stores the
 * view callback and group id in fields; handleNotJoinResponse and the application reply use them,
 * so a view must have been set by loadCertificates before loadCertificateByName's reply arrives.
 * Status results go to view.showCount: 200 after a successful application, and 303 from the list
 * reply, after the local join record has been deleted.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.GroupApplyReq;
import Jjd.messagePush.vo.group.req.GroupVoiceNotJoinReq;
import Jjd.messagePush.vo.group.resp.GroupApplyResp;
import Jjd.messagePush.vo.group.resp.GroupVoiceNotJoinResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupJoinDao;
import com.galvivan.contract.CertificateContract;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 未加入的群的群语音及入群申请Model
 */

public class GroupVoiceNotJoinModel implements CertificateContract.Presenter{

    private Context context;
    private GroupJoinDao joinDao;
    private CertificateContract.Callback view;
    private long groupId;

    public GroupVoiceNotJoinModel(Context context){
        this.context = context;
        // The join store is obtained with the application context, not the passed context.
        joinDao = GroupJoinDao.getInstance(AppApplication.appContext);
    }

    @Override
    public void loadCertificates(long userId, long groupId, int page, int size, CertificateContract.Callback callback) {
        this.view = callback;
        this.groupId = groupId;
        GroupVoiceNotJoinReq req = new GroupVoiceNotJoinReq.Builder()
                .userId(userId)
                .groupId(groupId)
                .page(page)
                .pageSize(size)
                .build();
        // Loading and transport failures are ignored for this request, so the view gets nothing if
        // it fails.
        SocketManager.getInstance(context).sendRequest(-267980752,req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if(msgCmdVo.getMsgType() == -267980752){
                    handleNotJoinResponse(msgCmdVo);
                }
            }

            @Override
            public void failed(int i) {

            }
        });
    }

    @Override
    public void loadCertificateByName(long userId, long groupId, String name) {
        // The application's user id comes from AppApplication, and the given name text is sent as
        // the application message.
        GroupApplyReq req = new GroupApplyReq.Builder()
                .groupId(groupId)
                .msg(name)
                .userId(AppApplication.userInfo.getUserId())
                .build();
        SocketManager.getInstance(context).sendRequest(-267980751,req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if(msgCmdVo.getMsgType() == -267980751){
                    GroupApplyResp resp = null;
                    try {
                        resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), GroupApplyResp.class);
                        // Any non-200 state, and any parse error, is dropped silently.
                        if(resp.state == 200){
                            view.showCount(200);
                            ToastUtil.show(context, "申请已发出，请等待群主通过。");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int i) {
                // Code 504 shows a network-failure toast; every other code shows a generic
                // application-failed toast.
                if(i==504){
                    ToastUtil.show(context, "网络失败");
                }else{
                    ToastUtil.show(context, "申请失败");
                }
            }
        });
    }

    private void handleNotJoinResponse(MsgCmdVo msg) {
        try {
            GroupVoiceNotJoinResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), GroupVoiceNotJoinResp.class);
            if(resp.state == 200){
                GroupInfo group = new GroupInfo();
                List<AudioItem> audios = new ArrayList<>();
                // If objVoice were null, size() below would throw and the catch at the end would
                // swallow it, so no view call is made.
                List<GroupVoiceNotJoinResp.ObjVoice> objs = resp.result.objVoice;
                group.setGroupId(resp.result.groupId);
                group.setGroupName(resp.result.groupName);
                group.setGroupLogo(AppConfig.getImageUrl(resp.result.groupLogo));
                group.setGroupDesc(resp.result.groupDesc);
                group.setJoined(resp.result.isJoined);
                for(int i = 0 ; i < objs.size() ; i ++ ){
                    AudioItem audio = new AudioItem();
                    GroupVoiceNotJoinResp.ObjVoice temp = objs.get(i);
                    audio.setVoiceId(temp.voiceId);
                    audio.setVoiceName(temp.voiceName);
                    audio.setVoicePath(AppConfig.getVoiceUrl(temp.voicePath));
                    audio.setVoicePics(temp.voicePic);
                    audio.setVoiceLength(temp.voiceLength);
                    // Forward fields are optional; absent ones default to 0L or "", and the
                    // forward avatar is turned into a URL only when present.
                    audio.setForwardUserId(temp.forwardUserId == null ? 0L : temp.forwardUserId);
                    audio.setForwardNickname(temp.forwardNickname == null ? "" : temp.forwardNickname);
                    audio.setForwardAvatar(temp.forwardAvatar == null ? "" : AppConfig.getImageUrl(temp.forwardAvatar));
                    audio.setForwardLevel(temp.forwardLevel == null ? 0L : temp.forwardLevel);
                    audio.setForwardComment(temp.forwardComment == null ? "" : temp.forwardComment);

                    audio.setUserId(temp.userId);
                    audio.setNickname(temp.nickname);
                    audio.setAvatar(AppConfig.getImageUrl(temp.avatar));
                    audio.setLevel(temp.level);
                    audio.setCommentCount(temp.commentCount);
                    audio.setForwardCount(temp.forwardCount);
                    audio.setLikeCount(temp.likeCount);
                    audio.setPlayCount(temp.playCount);
                    audio.setVoiceDesc(temp.voiceDesc);
                    audio.setVoiceSize(temp.voiceSize);
                    audio.setLikeState(temp.likeState);
                    audio.setShareTime(temp.shareTime);
                    audio.setPublicState(temp.publicState);
                    // liveStatus is copied only when present. isFree and isOrder are copied only
                    // when voiceType is present, so otherwise the AudioItem keeps its own defaults
                    // for all three.
                    if(temp.liveStatus != null)
                        audio.setLiveStatus(temp.liveStatus);
                    if(temp.voiceType != null) {
                        audio.setVoiceType(temp.voiceType);
                        audio.setFree(temp.isFree);
                        audio.setOrder(temp.isOrder);
                    }
                    audios.add(audio);
                }
                group.setVoices(audios);
                view.showCertificate(group);
            }else if(resp.state == 303){
                joinDao.delete(AppApplication.userInfo.getUserId(),groupId);
                view.showCount(303);
            }
        } catch (Exception e) {
            // Exceptions from parsing and from the view calls above are both caught here and only
            // printed.
            e.printStackTrace();
        }
    }
}
