/*
 * Pulls radio notices into RadioNoticeDao and shows stored ones through a LoadCallback. Each pull
 * starts from the DAO's last request time. Each stored row carries the reply's thisReqTime, and
 * once a batch is stored the server copy up to that time is deleted. Page loads and the count,
 * delete, update and clear helpers all run on the caller's thread.
 */
package com.galvivan.models.Message;

import Jjd.messagePush.vo.common.req.DeleteManyNotifReq;
import Jjd.messagePush.vo.common.req.PullRadioNotifReq;
import Jjd.messagePush.vo.common.resp.DeleteManyNotifResp;
import Jjd.messagePush.vo.common.resp.PullRadioNotifResp;

import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.dao.RadioNoticeDao;
import com.galvivan.bean.FollowedUser;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.library.log.Logger2;
import com.galvivan.presenters.activity.LoadCallback;
import com.galvivan.presenters.activity.StateCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RadioNoticeModel {
    private LoadCallback view ;
    private RadioNoticeDao radioDao ;
    //最后一次拉取电台通知的时间
    private int lastPullTime ;
    private AccountDao userStateDao ;
    private StateCallback presenter;


    public RadioNoticeModel(LoadCallback view){
       this.view = view ;
       radioDao = RadioNoticeDao.getInstance(AppApplication.appContext);
       userStateDao = AccountDao.getInstance(AppApplication.appContext);
    }

    /**
     * Chains to the other constructor with a null view and keeps the presenter for the per-item
     * state callbacks.
     */
    public RadioNoticeModel(StateCallback presenter){
        this((LoadCallback) null);
        this.presenter = presenter;
    }

    public void showRadioPage(int offset){
        loadRadioNotices(offset);
    }

    /**
     * The reply is handled in handlePullRadioResponse. A parse error goes to failed, whose body is
     * empty, so nothing reaches the view.
     */
    public void pullRadioNotices(){
        PullRadioNotifReq req = null ;
        lastPullTime = radioDao.getLastReqTime();
        req = new PullRadioNotifReq.Builder()
                .userId(AppApplication.userInfo.getUserId())
                .lastReqTime((long) lastPullTime).build();
        SocketManager.getInstance(AppApplication.appContext).sendRequest(-267796471, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {

                try {
                    handlePullRadioResponse(vo);
                } catch (IOException e) {
                    e.printStackTrace();
                    failed(402);
                }
            }

            @Override
            public void failed(int errCode) {

            }
        });

    }

    /**
     * Loads up to 100 stored rows from offset. Each row whose voiceId appears in
     * AppConfig.voiceIds gets flag 0, and rows with a null voiceName are left out. Example: with
     * voiceIds [7] and named rows for voiceIds 7 and 9, both reach the view; row 7 has flag 0 and
     * row 9 keeps its stored flag.
     */
    private void loadRadioNotices(int offset) {
        List<FollowedUser> result = radioDao.query(offset, 100);
        final List<FollowedUser> newResult = new ArrayList<>();
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                if (AppConfig.voiceIds != null && !AppConfig.voiceIds.isEmpty()) {
                    for (int j = 0; j < AppConfig.voiceIds.size(); j++) {
                        if (AppConfig.voiceIds.get(j).equals(result.get(i).getVoiceId()))
                            result.get(i).setFlag(0L);
                    }
                }
                if (result.get(i).getVoiceName() != null) {

                    newResult.add(result.get(i));
                }
            }
        }
        view.onResult(newResult,true);
    }


    /**
     * Handles only replies with the pull message code, and checks no state field before using
     * them.
     */
    private void handlePullRadioResponse(MsgCmdVo vo) throws IOException {
        switch (vo.getMsgType()){
            case -267796471 :
                PullRadioNotifResp resp = IoHandler
                        .getInstance().wire.parseFrom(vo.getMsg(),PullRadioNotifResp.class);
                Logger2.log("拉取电台通知成功==" + resp, new Object[0]);
                List<FollowedUser> radios = new ArrayList<>();
                //最后一次拉取通知时间
                AppConfig.radioNoticePullTime = AppApplication.userInfo.getTimestamp();
                final List<PullRadioNotifResp.ObjRadioNotif> objRadioNotif = resp.objRadioNotif ;
                // A non-empty batch sets the account's hasUnseeNewRelatedToMe key, the same key
                // the related-to-me notices use, along with AppConfig.unseenRadioNotice, and
                // refreshes the main page.
                if (objRadioNotif != null && !objRadioNotif.isEmpty()) {
                    userStateDao.update("" + AppApplication.userInfo.getUserId(), new String[]{"hasUnseeNewRelatedToMe"}, new String[]{"1"});
                    AppConfig.unseenRadioNotice = 1;
                    EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                }
                // The presenter is told once per item. Each row is stored with status 0, the
                // current user as owner, and the reply's thisReqTime.
                for (int i = 0; i < objRadioNotif.size(); i++) {
                    if (presenter != null)
                        presenter.onStateChanged(4,true);
                    FollowedUser radio = new FollowedUser();
                    radio.setVoiceName(objRadioNotif.get(i).voiceName);
                    radio.setVoiceId(objRadioNotif.get(i).voiceId);
                    radio.setReleaseTime(objRadioNotif.get(i).releaseTime);
                    radio.setUserId(objRadioNotif.get(i).userId);
                    radio.setStatus(0);
                    radio.setOwnerUserId(AppApplication.userInfo.getUserId()) ;
                    radio.setReqTime(resp.thisReqTime);
                    radios.add(radio);
                }

                //插入数据库中
                if (radios.size() > 0) {
                    // The server copy is deleted only after the local insert, up to the same
                    // thisReqTime the rows were given.
                    radioDao.insert(radios, true);
                    AppConfig.unseenRadioNotice = 1;

                    //清空服务器缓存
                    deleteServerRadioNotices(resp.thisReqTime);
                }
                break;
        }
    }

    /**
     * Uses delType 3. The reply is only logged, and a failure is ignored.
     */
    private void deleteServerRadioNotices(long lastTime){

        DeleteManyNotifReq req = new DeleteManyNotifReq.Builder()
                .userId(AppApplication.userInfo.getUserId())
                .lastReqTime(lastTime).delType(3L).build();
        SocketManager.getInstance(AppApplication.appContext).sendRequest(-267784172, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {
                if (vo.getMsgType() == -267784172) {
                    try {
                        DeleteManyNotifResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), DeleteManyNotifResp.class);
                        Logger2.log("删除服务器电台通知缓存==" + resp.toString(), new Object[0]);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int errCode) {

            }
        });

    }

    /**
     * Passes 15 to the DAO on the caller's thread.
     */
    public int countRadioNotices(){
        return radioDao.count(15);
    }

    /**
     * Runs synchronously on the caller's thread and posts no reload; the view changes only on the
     * next showRadioPage.
     */
    public void deleteRadioNotice(long voiceId){
        radioDao.delete(voiceId);
    }

    public void updateRadioStatus(long id,int status){
        radioDao.updateState(id,status);
    }

    public void clearRadioNotices(){
        radioDao.clear();
    }

}
