/*
 * Loads one group's voice posts for a paged list by merging a local store with socket requests to
 * the server. loadGroupVoices first posts a cached page from the store and sends a group init
 * request. Then, depending on a stored timestamp, it either fetches details for the group's known
 * voice ids or asks the server which ids changed. The repository's own success() fetches the
 * details in batches; after the first batch it saves the rows, queries the page again and hands it
 * to the listener through a Handler. Fields such as group, pageIndex, listener, voices, voiceIds,
 * pendingVoiceIds, initPending and requestCount carry state between a request and its callbacks,
 * so a second load started before the first ends overwrites them. deleteVoice, updateVoices and
 * loadNewVoices use their own anonymous callbacks to delete one voice or to merge changed and new
 * voices from all groups into the store.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.DelGroupVoiceReq;
import Jjd.messagePush.vo.group.req.GroupChgInitReq;
import Jjd.messagePush.vo.group.req.GroupInitReq;
import Jjd.messagePush.vo.group.req.GroupVoiceChgReq;
import Jjd.messagePush.vo.group.req.GroupVoiceListInitReq;
import Jjd.messagePush.vo.group.req.GroupVoiceNewReq;
import Jjd.messagePush.vo.group.req.IncClearReq;
import Jjd.messagePush.vo.group.resp.DelGroupVoiceResp;
import Jjd.messagePush.vo.group.resp.GroupChgInitResp;
import Jjd.messagePush.vo.group.resp.GroupInitResp;
import Jjd.messagePush.vo.group.resp.GroupVoiceChgResp;
import Jjd.messagePush.vo.group.resp.GroupVoiceListResp;
import Jjd.messagePush.vo.group.resp.GroupVoiceNewResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.application.AppApplication;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.DiscussStore;
import com.galvivan.db.GroupInfoDao;
import com.galvivan.dao.GroupMemberDao;
import com.galvivan.db.LikeStore;
import com.galvivan.library.log.Logger2;
import com.galvivan.models.callback.ListStatusCallback;
import com.galvivan.models.callback.PagedListCallback;
import com.galvivan.models.callback.ResultCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupVoiceRepository implements OnMinaCallBackInterface {
    /**
     * Holds per-group timestamps under the keys "_group" and "group_voice", and one global
     * timestamp under "group_update"; each is stored as a string and read back with
     * Long.parseLong.
     */
    private ConfigStore configStore;
    private LikeStore likeStore;
    /**
     * loadGroupVoices sets this to the current epoch seconds, and updateVoices overwrites it with
     * the stored "group_update" value before sending it as lastReqTime.
     */
    private long lastUpdateTime;
    /**
     * Passed to the listener with each page. It starts as the stored "_group" value and is
     * replaced by the lastReqTime of each successful voice-list reply.
     */
    private long lastReqTime=0;
    private Context context;
    private long userId;
    /**
     * The page handed to listener.success. It is replaced from background threads and read by the
     * handler, so its value at delivery is whichever write came last.
     */
    private List<AudioItem> voices;
    private PagedListCallback listener;
    private GroupInfo group;
    private int pageIndex;
    /**
     * Counts voice-list replies since the last reset in loadGroupVoices. A count of 1 marks the
     * first batch, which alone triggers refreshTask.
     */
    private int requestCount;
    /**
     * True while a change-init reply is awaited. success() then parses the next reply as a
     * change-init reply instead of a voice-list reply, and clears the flag first.
     */
    private boolean initPending =false;
    private GroupMemberManager memberModel;
    /**
     * Ids of the batch currently in flight. When its reply arrives they are removed from
     * pendingVoiceIds. After a batch of more than 30 this is a subList view backed by the list
     * that was passed in.
     */
    private List<Long> voiceIds;
    /**
     * Ids whose details have not yet been requested. syncVoiceIds refills it from its argument on
     * every call.
     */
    private List<Long> pendingVoiceIds;
    /**
     * Taken from the group init reply and passed to the listener as an int. It stays at its last
     * value until such a reply arrives.
     */
    private long isMyself;

    /**
     * The user id is read once from the application here. The public methods take their own userId
     * parameter for their requests, but the store queries reread the application's id each time.
     */
    public GroupVoiceRepository(Context context) {
        this.context = context;
        configStore=ConfigStore.getInstance(context);
        likeStore=LikeStore.getInstance(context);
        userId= AppApplication.instance.getUserId();
        voices=new ArrayList<>();
        memberModel=new GroupMemberManager(context);
        pendingVoiceIds=new ArrayList<>();
        voiceIds=new ArrayList<>();
    }

    /**
     * Preconditions: group is non-null, and both stored timestamps for this group must parse as
     * long, because Long.parseLong throws NumberFormatException on null or non-numeric text. Page
     * size is fixed at 15.
     */
    public void  loadGroupVoices(final long userId, final GroupInfo group, final int pageIndex, PagedListCallback listener){
        this.group=group;
        this.pageIndex=pageIndex;
        this.listener=listener;
        // "_group" holds the thisUdpTime that initGroup's callback saved on an earlier load. Here
        // it only seeds lastReqTime.
        String st=configStore.getGroupValue("_group",group.getGroupId());
        lastReqTime=Long.parseLong(st);
        // "group_voice" holds the lastReqTime saved by parseVoiceList. A value of 0 sends the load
        // down the first-sync branch below.
        String timeSt=configStore.getGroupValue("group_voice",group.getGroupId());
        long times=Long.parseLong(timeSt);
        Date date = new Date();
        lastUpdateTime= date.getTime() /1000;
        // Runs in parallel with the steps below. Its reply updates the group's id lists later, so
        // the check of group.getVoiceIds() just below sees the ids the GroupInfo held before that
        // reply.
        initGroup(group);
        // Shows cached rows at once. The page is posted only if it is non-empty or is not page 1.
        // For example, an empty page 1 waits for server data instead of showing an empty list,
        // while an empty page 2 is posted as empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                voices=likeStore.queryVoices(AppApplication.instance.getUserId()+"",group.getGroupId()+"",pageIndex,15);
                if((voices!=null&&voices.size()>0)||pageIndex>1){
                    handler.sendEmptyMessage(102);
                }
            }
        }).start();
        // With times 0 and known ids, details are fetched directly. With times 0 and no ids, the
        // server is asked for changes from time 0. With any other times, only page 1 asks for
        // changes since times, and later pages come from the store alone.
        if(times==0){
            if(group.getVoiceIds()!=null&&group.getVoiceIds().size()>0){
                // Resetting the count makes the first voice-list reply of this load start
                // refreshTask.
                requestCount=0;
                syncVoiceIds(group.getVoiceIds());
            }else {
                requestCount=0;
                // The flag must be set before sending, so that success() treats the reply as a
                // change-init reply.
                initPending =true;
                GroupChgInitReq req=new GroupChgInitReq.Builder().groupId(group.getGroupId()).lastUdpTime(times).userId(userId).build();
                // The request code matches the message type that success() checks, and this object
                // is the callback for the reply.
                SocketManager.getInstance(context).sendRequest(-267980760,req.toByteArray(),this);
            }
        }else{
            if(pageIndex==1){
                requestCount=0;
                initPending =true;
                GroupChgInitReq req=new GroupChgInitReq.Builder().groupId(group.getGroupId()).lastUdpTime(times).userId(userId).build();
                SocketManager.getInstance(context).sendRequest(-267980760,req.toByteArray(),this);
            }
        }
    }

    // Requests voice details for the given ids, at most 30 per request; the rest follow in success().
    private void syncVoiceIds(List<Long> group){
        // The argument is copied into pendingVoiceIds before it is used. The caller in success()
        // therefore passes a fresh list, because passing pendingVoiceIds itself would have clear()
        // empty it first.
        pendingVoiceIds.clear();
        pendingVoiceIds.addAll(group);
        if(!group.isEmpty()){
            // Takes the last 30 ids. For example, with 75 ids this sends ids 45 to 74. Once that
            // reply arrives, the next call with 45 ids sends 15 to 44, and then 0 to 14, and then
            // an empty list ends the chain.
            if((group.size()>30)){
                voiceIds=group.subList(group.size()-30,group.size());
                GroupVoiceListInitReq req =new GroupVoiceListInitReq.Builder().userId(userId).groupId(this.group.getGroupId()).voiceIdArray(voiceIds).build();
                SocketManager.getInstance(context).sendRequest(-267980775,req.toByteArray(),this);
            }else {
                voiceIds=group;
                GroupVoiceListInitReq req=new GroupVoiceListInitReq.Builder().userId(userId).groupId(this.group.getGroupId()).voiceIdArray(group).build();
                SocketManager.getInstance(context).sendRequest(-267980775,req.toByteArray(),this);
            }
        }else {
            // With nothing left to fetch, the current voices are posted only if none are held yet,
            // so the listener still gets an answer (an empty or null list). When rows are held,
            // refreshTask or the cached-page thread has posted or will post them.
            if(voices == null || voices.size() ==0) {
                handler.sendEmptyMessage(102);
            }
        }
    }

    @Override
    public void loading() {
        // Forwards the socket's loading state to the paged-list listener of the current load.
        listener.loading();
    }

    @Override
    public void success(MsgCmdVo cmd) {
        if(initPending){
            initPending =false;
            int result;
            try{
                result = cmd.getMsgType();
                // Only a change-init reply is handled here. A reply of any other type that arrives
                // while the flag is set is dropped, and the flag is still cleared.
                if(result== -267980760){
                    GroupChgInitResp rep= IoHandler.getInstance().wire.parseFrom(cmd.getMsg(), GroupChgInitResp.class);
                    if(rep.state==200){
                        // Batch fetching of the changed ids starts before the removed voices are
                        // deleted. The deletions run on the callback thread, one store call per
                        // removed voice.
                        syncVoiceIds(rep.result.voiceIdArray);
                        List<GroupChgInitResp.ObjDelVoice> del=rep.result.objDelVoice;
                        for(int i=0;i<del.size();i++){
                            likeStore.deleteVoice(del.get(i).voiceId+"",del.get(i).voiceType+"",AppApplication.instance.getUserId()+"",group.getGroupId()+"");
                        }
                    }else {
                        listener.failed(rep.msg);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else {
            // The steps run in this order: count this reply, drop its ids from the pending list,
            // send the next batch, and only then parse this batch. As a result, the following
            // request is already in flight while this one is processed.
            requestCount++;
            // id is a primitive long, so it is boxed to Long and remove(Object) is chosen. Removal
            // is by value, not by index.
            for(long id: voiceIds) pendingVoiceIds.remove(id);
            List<Long> pending=new ArrayList();
            pending.addAll(pendingVoiceIds);
            syncVoiceIds(pending);
            // parseVoiceList also updates lastReqTime and the stored "group_voice" timestamp. On a
            // non-success state it returns an empty list.
            final List<AudioItem> batch=parseVoiceList(cmd);
            // Only the first voice-list response after a reset starts refreshTask; later batches
            // are saved to the store without reloading the page.
            if (requestCount == 1) {
                // The first batch becomes voices, and refreshTask saves it and queries the page
                // again, so the listener receives the stored page rather than the raw batch.
                this.voices=batch;
                new Thread(refreshTask).start();
            } else if (batch.size() > 0) {
                // An empty later batch is skipped. A non-empty one is saved off the callback
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        likeStore.saveVoices(batch,AppApplication.instance.getUserId());
                    }
                }).start();
            }
        }
    }

    @Override
    public void failed(int errorCode) {
        // Codes 501, 503 and 504 map to string resources and report a failure when a context
        // exists. Any other code posts the current voices, so the listener receives whatever page
        // is held.
        switch (errorCode) {
            case 501://连接失败
                if(context!=null)
                    listener.failed(context.getString(R.string.connectFail));
                break;
            case 503://超时
                if(context!=null)
                    listener.failed(context.getString(R.string.overTime));
                break;
            case 504://网络不可用
                if(context!=null)
                    listener.failed(context.getString(R.string.noNetwork));
                break;
            default:
                handler.sendEmptyMessage(102);
                break;
        }
    }

    /**
     * Created with the no-argument constructor during construction, so it binds to the Looper of
     * the thread that builds the repository. Every listener and delete callback it makes runs on
     * that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Message 103 signals a finished local delete. Every other code, in practice 102,
                // delivers the current page.
                case 103:
                    deleteListener.success();
                    break;
                default:
                    listener.success(voices,lastReqTime, (int) isMyself);
                    break;
            }
        }
    };

    private Runnable refreshTask = new Runnable() {
        public void run() {
            // Saves the batch that is held in voices, then replaces voices with the page read back
            // from the store. The listener therefore sees the stored rows for pageIndex, not just
            // the new batch.
            if(voices!=null&&voices.size()>0){
                likeStore.saveVoices(voices,AppApplication.instance.getUserId());
            }
            voices=likeStore.queryVoices(AppApplication.instance.getUserId()+"",group.getGroupId()+"",pageIndex,15);
            handler.sendEmptyMessage(102);
        }
    };

    /**
     * Set by each deleteVoice call and read by the handler on message 103. A second delete started
     * before the first one finishes replaces it.
     */
    private ResultCallback deleteListener;

    /**
     * The server delete comes first. The local row is removed only after state 200, on a
     * background thread, and only then does message 103 call deleteListener.success on the
     * handler's thread. A non-200 state reports failed(0, msg), and a parse IOException is only
     * printed.
     */
    public void deleteVoice(final GroupInfo group, final long voiceId, final long voiceType, final ResultCallback callback) {
        deleteListener=callback;
        final DelGroupVoiceReq req=new DelGroupVoiceReq.Builder().groupId(group.getGroupId()).userId(AppApplication.instance.getUserId()).voiceId(voiceId).voiceType(voiceType).build();
        SocketManager.getInstance(context).sendRequest(-267980782,req.toByteArray(),new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.loading();
            }

            @Override
            public void success(MsgCmdVo cmd) {
                DelGroupVoiceResp demo= null;
                try {
                    demo = IoHandler.getInstance().wire.parseFrom(cmd.getMsg(), DelGroupVoiceResp.class);
                    if(demo.state==200) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                likeStore.deleteVoice(voiceId+"",voiceType+"",AppApplication.instance.getUserId()+"", group.getGroupId()+"");
                                handler.sendEmptyMessage(103);
                            }
                        }).start();
                    }else {
                        callback.failed(0,demo.msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode) {
                // Unmapped codes leave msg empty. The callback is still called with the raw code.
                String msg="";
                switch (errorCode) {
                    case 501://连接失败
                        if(context!=null)
                            msg=context.getString(R.string.connectFail);
                        break;
                    case 503://超时
                        if(context!=null)
                            msg=context.getString(R.string.overTime);
                        break;
                    case 504://网络不可用
                        if(context!=null)
                            msg=context.getString(R.string.noNetwork);
                        break;
                    default:
                        break;
                }
                callback.failed(errorCode,msg);
            }
        });
    }

    private void initGroup(final GroupInfo group){
        // lastUdpTime 0 asks for the group's full id arrays, not changes since some time.
        GroupInitReq req=new GroupInitReq.Builder().groupId(group.getGroupId()).lastUdpTime(0L).userId(AppApplication.instance.getUserId()).build();
        SocketManager.getInstance(context).sendRequest(-267980780,req.toByteArray(),new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo cmd) {
                int cmdType= cmd.getMsgType();
                try {
                    if(cmdType== -267980780){
                        GroupInitResp resp= IoHandler.getInstance().wire.parseFrom(cmd.getMsg(), GroupInitResp.class);
                        if(resp.state==200){
                            // The GroupInfo object is updated in memory at once. The database
                            // write and the timestamp save run later on a separate thread.
                            group.setVoiceIds(resp.result.voiceIdArray);
                            group.setDiscussIds(resp.result.discussIdArray);
                            group.setMemberIds(resp.result.memberIdArray);
                            GroupInfoDao groupDao2=GroupInfoDao.getInstance(context);
                            isMyself=resp.result.isMyself;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // syncMembers compares against the ids just set on the group,
                                    // and then the joined id strings are written to the group row.
                                    syncMembers(group);
                                    String cols[]=new String[]{"memberUserId","groupDiscussId","groupVoiceId"};
                                    String[] vals=new String[]{StringUtils.joinLongs(resp.result.memberIdArray),
                                            StringUtils.joinLongs(resp.result.discussIdArray),StringUtils.joinLongs(resp.result.voiceIdArray)};
                                    groupDao2.updateColumns(cols,vals,group.getGroupId()+"");
                                    // The next loadGroupVoices reads this timestamp back as its
                                    // initial lastReqTime.
                                    configStore.putGroupValue("_group",resp.result.thisUdpTime,group.getGroupId());
                                }
                            }).start();
                            // Loads members in parallel with the background sync. Its result is
                            // only logged.
                            memberModel.loadMembers(userId, group, new ListStatusCallback() {
                                @Override
                                public void loading() {

                                }

                                @Override
                                public void success(List<GroupMember> items) {
                                    Logger2.debug("初始化群组成员成功"+items.toString());
                                }

                                @Override
                                public void failed(int errorCode) {
                                    Logger2.error("初始化群组成员失败"+errorCode);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode) {
                // A failed init is only logged. The load that called it continues with the ids the
                // group already held.
                Logger2.error("Group初始化失败-->"+errorCode);
            }
        });
    }

    // Compares the group's ids with the locally stored ones; reloads voices and removes stale members.
    private void syncMembers(GroupInfo group){
        // The nested loops build the intersection of the server ids and the stored ids, which
        // takes n times m comparisons. Whatever stored ids remain after removeAll are the ones the
        // server no longer lists.
        List<Long> update=new ArrayList<>();
        List<Long> memberIds=group.getVoiceIds();
        // Stored ids are looked up by group id and the group's own user id, not the current user.
        List<Long> memberIdsTemp=likeStore.getVoiceIds(group.getGroupId()+"",group.getUserId()+"");
        for(long memberId:memberIds){
            for(long id:memberIdsTemp){
                if(id==memberId) update.add(id);
            }
        }
        memberIdsTemp.removeAll(update);
        for(long id:memberIdsTemp){
            id = id;
        }
        // If any stored voice id is missing from the group's list, the page is queried again and
        // posted on a separate thread.
        if(memberIdsTemp.size()>0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    voices=likeStore.queryVoices(AppApplication.instance.getUserId()+"",group.getGroupId()+"",pageIndex,15);
                    handler.sendEmptyMessage(102);
                }
            }).start();
        }
        update.clear();
        // The member pass reuses the same lists. For example, server members [1, 2] and stored
        // members [1, 2, 3] leave [3], and member 3 is deleted.
        memberIds=group.getMemberIds();
        GroupMemberDao memberDao=GroupMemberDao.getInstance(context);
        memberIdsTemp=memberDao.getMemberIds(group.getGroupId()+"",group.getUserId()+"");
        for(long memberId:memberIds){
            for(long id:memberIdsTemp){
                if(id==memberId) update.add(id);
            }
        }
        memberIdsTemp.removeAll(update);
        for (long id:memberIdsTemp){
            memberDao.deleteMember(id+"",group.getGroupId()+"",group.getUserId()+"");
        }
    }

    /**
     * Returns an empty list for a null cmd, a different message type, a state other than 200, or a
     * parse exception.
     */
    private List<AudioItem> parseVoiceList(MsgCmdVo cmd) {
        List<AudioItem> temp=new ArrayList<>();
        if(cmd != null){
            int cmdType=cmd.getMsgType();
            try {
                if(cmdType== -267980775){
                    GroupVoiceListResp resp=null;
                    resp= IoHandler.getInstance().wire.parseFrom(cmd.getMsg(), GroupVoiceListResp.class);
                    if(resp.state==200){
                        // Persisting this timestamp makes the next loadGroupVoices for this group
                        // take the incremental branch.
                        lastReqTime = resp.result.lastReqTime;
                        configStore.putGroupValue("group_voice",lastReqTime,group.getGroupId());
                        List<GroupVoiceListResp.ObjVoice> voiceList=resp.result.objVoice;
                        for(GroupVoiceListResp.ObjVoice voice:voiceList){
                            AudioItem audioItem=new AudioItem();
                            audioItem.setUserId(voice.userId);
                            audioItem.setGroupId(group.getGroupId());
                            audioItem.setNickname(voice.nickname);
                            audioItem.setAvatar(AppConfig.getImageUrl(voice.avatar));
                            audioItem.setLevel(voice.level);
                            audioItem.setVoiceId(voice.voiceId);
                            audioItem.setVoiceName(voice.voiceName);
                            audioItem.setVoiceDesc(voice.voiceDesc);
                            audioItem.setVoicePath(AppConfig.getVoiceUrl(voice.voicePath));
                            audioItem.setVoiceLength(voice.voiceLength);
                            audioItem.setVoiceSize(voice.voiceSize);
                            // Optional wire fields are set only when present, so the AudioItem
                            // keeps its default value otherwise.
                            if(voice.liveStatus!=null) audioItem.setLiveStatus(voice.liveStatus);
                            if (voice.voiceType != null) audioItem.setVoiceType(voice.voiceType);
                            List<String> imgs=new ArrayList<>();
                            if(voice.voicePic!=null&&voice.voicePic.size()>0){
                                for(int i=0;i<voice.voicePic.size();i++) imgs.add(AppConfig.getImageUrl(voice.voicePic.get(i)));
                            }
                            audioItem.setVoicePics(imgs);
                            audioItem.setPlayCount(voice.playCount);
                            audioItem.setLikeCount(voice.likeCount);
                            audioItem.setCommentCount(voice.commentCount);
                            audioItem.setForwardCount(voice.forwardCount);
                            audioItem.setLikeState(voice.likeState);
                            audioItem.setPublicState(voice.publicState);
                            audioItem.setShareTime(voice.shareTime);
                            // Absent forward fields default to 0 or an empty string. The avatar
                            // URL is built only when one exists.
                            audioItem.setForwardUserId((voice.forwardUserId==null) ? 0:voice.forwardUserId);
                            audioItem.setForwardNickname((voice.forwardNickname==null) ? "":voice.forwardNickname);
                            audioItem.setForwardAvatar((voice.forwardAvatar==null) ? "": AppConfig.getImageUrl(voice.forwardAvatar));
                            audioItem.setForwardLevel((voice.forwardLevel==null) ? 0:voice.forwardLevel);
                            audioItem.setForwardComment((voice.forwardComment==null) ? "":voice.forwardComment);
                            temp.add(audioItem);
                        }
                    }else if(resp.state==409||resp.state==400) {
                        if (resp.state == 409) listener.failed("该群组已经被解散");
                        else listener.failed("你不在此群中");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                GroupMemberDao memberDao =GroupMemberDao.getInstance(context);
                                DiscussStore discussStore = DiscussStore.getInstance(context);
                                GroupInfoDao groupDao2= GroupInfoDao.getInstance(context);
                                memberDao.clearMembers(userId+"", group.getGroupId()+"");
                                discussStore.clearDiscussions(group.getGroupId()+"",userId+"");
                                likeStore.clearGroupVoices(group.getGroupId()+"",userId+"");
                                groupDao2.deleteGroup(group.getGroupId() + "",userId+"");
                            }
                        }).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    public void removeVoiceRecord(long voiceId,long userId) {
        // Both ids are passed to the store as strings.
        likeStore.removeRecord(voiceId+"",userId+"");
    }

    public void updateVoices(final long userId, final PagedListCallback listener){
        // The global "group_update" value must parse as long. Changes are requested across all
        // groups since that time.
        String st=configStore.getValue("group_update");
        lastUpdateTime=Long.parseLong(st);
        final GroupVoiceChgReq req=new GroupVoiceChgReq.Builder().lastReqTime(lastUpdateTime).userId(userId).build();
        SocketManager.getInstance(context).sendRequest(-267980765,req.toByteArray(),new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo cmd) {
                int cmdType= cmd.getMsgType();
                try {
                    if(cmdType== -267980765){
                        GroupVoiceChgResp resp= IoHandler.getInstance().wire.parseFrom(cmd.getMsg(), GroupVoiceChgResp.class);
                        // The new timestamp is stored as soon as the reply parses, before any rows
                        // are written.
                        configStore.putValue("group_update",resp.result.lastReqTime);
                        List<GroupVoiceChgResp.ObjGroup> groups=resp.result.objGroup;
                        // The listener is notified only when at least one group changed, so an
                        // empty group list produces no callback.
                        if(groups.size()>0){
                            List<GroupVoiceChgResp.ObjVoice> voiceList;
                            List<AudioItem> audioItems=new ArrayList<>();
                            for(int i=0;i<groups.size();i++){
                                voiceList=groups.get(i).objVoice;
                                long groupId=groups.get(i).groupId;
                                List<GroupVoiceChgResp.ObjDelVoice> delList=groups.get(i).objDelVoice;
                                // Each group's removals are applied at once, keyed by voice id,
                                // voice type, user and group.
                                if(delList.size()>0){
                                   for(GroupVoiceChgResp.ObjDelVoice del:delList){
                                       likeStore.deleteVoice(del.voiceId+"",del.voiceType+"", userId+"", groupId+"");
                                   }
                                }
                                if(voiceList.size()>0){
                                    for(GroupVoiceChgResp.ObjVoice voice:voiceList){
                                        AudioItem audioItem=new AudioItem();
                                        audioItem.setUserId(voice.userId);
                                        audioItem.setGroupId(groupId);
                                        audioItem.setNickname(voice.nickname);
                                        audioItem.setAvatar(AppConfig.getImageUrl(voice.avatar));
                                        audioItem.setLevel(voice.level);
                                        audioItem.setVoiceId(voice.voiceId);
                                        audioItem.setVoiceName(voice.voiceName);
                                        audioItem.setVoiceDesc(voice.voiceDesc);
                                        audioItem.setVoicePath(AppConfig.getVoiceUrl(voice.voicePath));
                                        audioItem.setVoiceLength(voice.voiceLength);
                                        audioItem.setVoiceSize(voice.voiceSize);
                                        if (voice.voiceType != null) audioItem.setVoiceType(voice.voiceType);
                                        if(voice.liveStatus!=null) audioItem.setLiveStatus(voice.liveStatus);
                                        List<String> imgs=new ArrayList<>();
                                        if(voice.voicePic!=null&&voice.voicePic.size()>0){
                                            for(int j=0;j<voice.voicePic.size();j++) imgs.add(AppConfig.getImageUrl(voice.voicePic.get(j)));
                                        }
                                        audioItem.setVoicePics(imgs);
                                        audioItem.setPlayCount(voice.playCount);
                                        audioItem.setLikeCount(voice.likeCount);
                                        audioItem.setCommentCount(voice.commentCount);
                                        audioItem.setForwardCount(voice.forwardCount);
                                        audioItem.setLikeState(voice.likeState);
                                        audioItem.setPublicState(voice.publicState);
                                        audioItem.setShareTime(voice.shareTime);
                                        audioItem.setForwardUserId((voice.forwardUserId==null) ? 0:voice.forwardUserId);
                                        audioItem.setForwardNickname((voice.forwardNickname==null) ? "":voice.forwardNickname);
                                        audioItem.setForwardAvatar((voice.forwardAvatar==null) ? "": AppConfig.getImageUrl(voice.forwardAvatar));
                                        audioItem.setForwardLevel((voice.forwardLevel==null) ? 0:voice.forwardLevel);
                                        audioItem.setForwardComment((voice.forwardComment==null) ? "":voice.forwardComment);
                                        audioItems.add(audioItem);
                                    }
                                }
                            }
                            // New and changed voices from every group are saved in one call.
                            if(audioItems!=null&&audioItems.size()>0) likeStore.saveVoices(audioItems, AppApplication.instance.getUserId());
                            // success is given a null list, so the caller must query the store
                            // itself.
                            if(listener!=null) listener.success(null,0L,0);
                            sendIncClear(1,userId);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a null field in the reply, reports failed with an
                    // empty message.
                    if(listener!=null) listener.failed("");
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode) {
                if(listener!=null) listener.failed("");
            }
        });
    }

    /**
     * No timestamp is sent. For each returned voice, a row already in the store gets its display
     * fields updated, and any other voice is built in full and inserted.
     */
    public void loadNewVoices(final long userId, final PagedListCallback listener){
        GroupVoiceNewReq req=new GroupVoiceNewReq.Builder().userId(userId).build();
        SocketManager.getInstance(context).sendRequest(-267980764,req.toByteArray(),new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo cmd) {
                int cmdType= cmd.getMsgType();
                try {
                    if(cmdType== -267980764){
                        GroupVoiceNewResp resp= IoHandler.getInstance().wire.parseFrom(cmd.getMsg(), GroupVoiceNewResp.class);
                        Logger2.debug(resp+"====");
                        if(resp.state==200){
                            List<GroupVoiceNewResp.ObjGroup> groups=resp.result.objGroup;
                            if(groups.size()>0){
                                List<GroupVoiceNewResp.ObjVoice> voiceList;
                                List<AudioItem> audioItems=new ArrayList<>();
                                for(int i=0;i<groups.size();i++){
                                    voiceList=groups.get(i).objVoice;
                                    long groupId=groups.get(i).groupId;
                                    if(voiceList.size()>0){
                                        for(GroupVoiceNewResp.ObjVoice voice:voiceList){
                                            if(likeStore.hasVoice(voice.voiceId+"",voice.voiceType+"",userId+"",groupId+"")){
                                                String cols[]=new String[]{"nickname","avatar","voiceName","voiceDesc","voicePic"};
                                                List<String> imgs=new ArrayList<>();
                                                if(voice.voicePic!=null&&voice.voicePic.size()>0){
                                                    for(int j=0;j<voice.voicePic.size();j++) imgs.add(AppConfig.getImageUrl(voice.voicePic.get(j)));
                                                }
                                                // imgs + "" uses List.toString, so two URLs are
                                                // stored as "[u1, u2]".
                                                String vals[]=new String[]{voice.nickname,AppConfig.getImageUrl(voice.avatar),voice.voiceName,voice.voiceDesc,imgs+""};
                                                likeStore.updateVoice(cols,vals,groupId,voice.voiceId,userId,voice.voiceType);
                                            }else{
                                                AudioItem audioItem=new AudioItem();
                                                audioItem.setUserId(voice.userId);
                                                audioItem.setGroupId(groupId);
                                                audioItem.setNickname(voice.nickname);
                                                audioItem.setAvatar(AppConfig.getImageUrl(voice.avatar));
                                                audioItem.setLevel(voice.level);
                                                audioItem.setVoiceId(voice.voiceId);
                                                audioItem.setVoiceName(voice.voiceName);
                                                audioItem.setVoiceDesc(voice.voiceDesc);
                                                audioItem.setVoicePath(AppConfig.getVoiceUrl(voice.voicePath));
                                                audioItem.setVoiceLength(voice.voiceLength);
                                                audioItem.setVoiceSize(voice.voiceSize);
                                                if (voice.voiceType != null) audioItem.setVoiceType(voice.voiceType);
                                                if(voice.liveStatus!=null) audioItem.setLiveStatus(voice.liveStatus);
                                                List<String> imgs=new ArrayList<>();
                                                if(voice.voicePic!=null&&voice.voicePic.size()>0){
                                                    for(int j=0;j<voice.voicePic.size();j++) imgs.add(AppConfig.getImageUrl(voice.voicePic.get(j)));
                                                }
                                                audioItem.setVoicePics(imgs);
                                                audioItem.setPlayCount(voice.playCount);
                                                audioItem.setLikeCount(voice.likeCount);
                                                audioItem.setCommentCount(voice.commentCount);
                                                audioItem.setForwardCount(voice.forwardCount);
                                                audioItem.setLikeState(voice.likeState);
                                                audioItem.setPublicState(voice.publicState);
                                                audioItem.setShareTime(voice.shareTime);
                                                audioItem.setForwardUserId((voice.forwardUserId==null) ? 0:voice.forwardUserId);
                                                audioItem.setForwardNickname((voice.forwardNickname==null) ? "":voice.forwardNickname);
                                                audioItem.setForwardAvatar((voice.forwardAvatar==null) ? "": AppConfig.getImageUrl(voice.forwardAvatar));
                                                audioItem.setForwardLevel((voice.forwardLevel==null) ? 0:voice.forwardLevel);
                                                audioItem.setForwardComment((voice.forwardComment==null) ? "":voice.forwardComment);
                                                audioItems.add(audioItem);
                                            }
                                        }
                                    }
                                }
                                // Only voices that were not already stored are inserted here. The
                                // existing ones were updated in place above.
                                if(audioItems!=null&&audioItems.size()>0) likeStore.saveVoices(audioItems, AppApplication.instance.getUserId());
                                if(listener!=null) listener.success(null,0L,0);
                            }
                            // Called whenever the state is 200, even with no groups. The listener,
                            // however, hears back only when groups is non-empty.
                            sendIncClear(0,userId);
                        }
                    }
                } catch (Exception e) {
                    if(listener!=null) listener.failed("");
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode) {
                if(listener!=null) listener.failed("");
            }
        });
    }

    // Builds the clear request only; it is not sent.
    private void sendIncClear(int type,long userId){
        // updateVoices passes type 1 and loadNewVoices passes type 0.
        IncClearReq req=new IncClearReq.Builder().userId(userId).clearType(type).build();
    }
}
