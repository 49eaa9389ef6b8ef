/*
 * Drives the discussion thread of one topic: it loads pages of discussions, posts discussions,
 * likes and unlikes them, deletes them, and uploads voice files. All but the upload go over the
 * socket connection. topicId is shared state: loadDiscussList and uploadFile set it, while like,
 * cancel-like, delete and the post that follows an upload read it, so one of the first two must
 * run first. page is advanced before a list request and stepped back on any failure, so a retry
 * asks for the same page. A voice post runs in two steps: uploadFile stores the file's MD5 key and
 * clamped duration, then requestSucceedResult reads the server key from the upload reply and calls
 * sendDiscuss with type 1.
 */
package com.galvivan.models.topic;

import Jjd.messagePush.vo.topic.req.CancelLikeTopicDiscussReq;
import Jjd.messagePush.vo.topic.req.DeleteDiscussTopicReq;
import Jjd.messagePush.vo.topic.req.DiscussTopicReq;
import Jjd.messagePush.vo.topic.req.LikeTopicDiscussReq;
import Jjd.messagePush.vo.topic.req.TopicDiscussListReq;
import Jjd.messagePush.vo.topic.resp.CancelLikeTopicDiscussResp;
import Jjd.messagePush.vo.topic.resp.DeleteDiscussTopicResp;
import Jjd.messagePush.vo.topic.resp.DiscussTopicResp;
import Jjd.messagePush.vo.topic.resp.LikeTopicDiscussResp;
import Jjd.messagePush.vo.topic.resp.TopicDiscussListResp;

import android.content.Context;

import com.galvivan.bean.TopicDiscuss;
import com.galvivan.entity.UserInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.topic.ListLoadListener;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.ApiRequestClient;
import com.galvivan.util.AppConfig;
import com.galvivan.util.FileUtil;
import com.galvivan.util.HttpError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TopicDiscussModel implements ApiRequestClient.RequestCallback2 {
    private ListLoadListener presenter;
    private Context context;
    /**
     * The page number of the latest list request, or 0 before any load.
     */
    private int page = 0;
    private long pageCount = 0;
    /**
     * Echoed in every list request and replaced from each reply; it is reset only when page 1 is
     * requested.
     */
    private long lastReqTime = 0;
    /**
     * Built with this object as its callback, so upload results arrive in requestSucceedResult and
     * requestFailureMessage.
     */
    private ApiRequestClient uploader;
    private long topicId;
    /**
     * MD5 of the latest uploaded file. It is both the key in the upload file map and the member
     * name looked up in the upload reply.
     */
    private String uploadKey;
    /**
     * Duration in seconds of the latest upload, clamped to 1..60, later sent as discussLength.
     */
    private long uploadDuration;

    public TopicDiscussModel(ListLoadListener presenter, Context context){
        this.presenter = presenter;
        this.context = context;
        this.uploader = new ApiRequestClient(this);
    }

    /**
     * 加载某话题的讨论列表
     */
    public void loadDiscussList(long topicId, int whichPage, int sortType){
        this.topicId = topicId;
        // Page 1 restarts paging. Any other value only increments page: after page 1, a call with
        // whichPage 5 still requests page 2.
        if(whichPage == 1){
            this.lastReqTime = 0;
            this.page = 1;
        }else{
            this.page += 1;
        }
        TopicDiscussListReq discussListReq = new TopicDiscussListReq.Builder()
                .userId(AppApplication.session.getUserId())
                .topicId(topicId)
                .lastReqTime(this.lastReqTime)
                .page(this.page)
                .pageSize(20)
                .sortType(sortType)
                .build();

        SocketManager.getInstance(this.context).sendRequest(-267915261, discussListReq.toByteArray(),new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                // A reply of another type is dropped, and page stays advanced.
                if(cmdVo.getMsgType() == -267915261){
                    parseDiscussList(cmdVo.getMsg());
                }
            }

            @Override
            public void failed(int errCode) {
                // Undoes the increment so the next load requests the same page again.
                page -= 1;
                presenter.onError(errCode);
            }
        });
    }

    /**
     * The arguments pass through unchanged. After an upload this is called with discussType 1 and
     * the clamped seconds.
     */
    public void sendDiscuss(long topicId, String info, long discussType, long discussDuration){
        DiscussTopicReq discussTopicReq = new DiscussTopicReq.Builder()
                .userId(AppApplication.session.getUserId())
                .topicId(topicId)
                .discussLength(discussDuration)
                .discuss(info)
                .discussType(discussType)
                .build();

        // A transport failure reaches the presenter as onError with its code.
        SocketManager.getInstance(this.context).sendRequest(-267915257, discussTopicReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                handleDiscussResult(cmdVo);
            }

            @Override
            public void failed(int errCode) {
                presenter.onError(errCode);
            }
        });

    }

    /**
     * 点赞讨论
     */
    public void likeDiscuss(long discussId){
        // Uses the topicId stored by the last load or upload rather than a parameter.
        LikeTopicDiscussReq likeTopicDiscussReq = new LikeTopicDiscussReq.Builder()
                .userId(AppApplication.session.getUserId())
                .topicId(this.topicId)
                .discussId(discussId)
                .build();
        SocketManager.getInstance(this.context).sendRequest(-267915259, likeTopicDiscussReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                // 0 selects the like branch in handleLikeResult.
                handleLikeResult(cmdVo, 0);
            }

            // A transport failure of a like is not reported to the presenter.
            @Override
            public void failed(int errCode) {

            }
        });
    }

    /**
     * 取消点赞
     */
    public void cancelLikeDiscuss(long discussId){
        CancelLikeTopicDiscussReq cancelLikeTopicDiscussReq = new CancelLikeTopicDiscussReq.Builder()
                .userId(AppApplication.session.getUserId())
                .topicId(this.topicId)
                .discussId(discussId)
                .build();
        SocketManager.getInstance(this.context).sendRequest(-267915258, cancelLikeTopicDiscussReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                // 1 selects the cancel-like branch.
                handleLikeResult(cmdVo, 1);
            }

            @Override
            public void failed(int errCode) {

            }
        });
    }

    /**
     * 删除评论
     */
    public void deleteDiscuss(long discussId){
        DeleteDiscussTopicReq deleteDiscussTopicReq = new DeleteDiscussTopicReq.Builder()
                .userId(AppApplication.session.getUserId())
                .topicId(this.topicId)
                .discussId(discussId)
                .build();
        SocketManager.getInstance(this.context).sendRequest(-267915256, deleteDiscussTopicReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                // The delete reply is parsed, but nothing is reported to the presenter.
                handleDeleteResult(cmdVo);
            }

            @Override
            public void failed(int errCode) {

            }
        });
    }

    /**
     * 处理讨论列表
     */
    public void parseDiscussList(byte[] byte8Arr){
        try{
            // The reply has no state. A reply without a result is reported as onError(0) and its
            // page is not counted; otherwise paging values and both lists are taken from the
            // result as given.
            TopicDiscussListResp discussListResp = IoHandler.getInstance().wire.parseFrom(byte8Arr, TopicDiscussListResp.class);
            if(discussListResp.result == null){
                this.page -= 1;
                presenter.onError(0);
                return;
            }
            // pageCount is stored as a long but narrowed to int when passed to onLoaded.
            this.pageCount = discussListResp.result.pageCount;
            this.lastReqTime = discussListResp.result.lastReqTime;

            List<TopicDiscussListResp.ObjUser> objUsers = discussListResp.result.objUser;
            List<UserInfo> userInfos = new ArrayList<>();
            List<TopicDiscussListResp.ObjDiscuss> objDiscusses = discussListResp.result.objDiscuss;
            List<TopicDiscuss> topicDiscusses = new ArrayList<>();
            // Users and discussions are mapped as two separate lists, and their sizes are not tied
            // to each other.
            for(int i=0; i<objUsers.size(); i++){
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(objUsers.get(i).userId.longValue());
                userInfo.setAvatar(AppConfig.toImageUrl(objUsers.get(i).avatar));
                userInfo.setLevel(objUsers.get(i).level.longValue());
                userInfos.add(userInfo);
            }
            // 把对象的结构化数组的内容转换成通用数组的形式;
            for(int i=0; i<objDiscusses.size(); i++){
                TopicDiscuss topicDiscuss = new TopicDiscuss();
                topicDiscuss.setUserId(objDiscusses.get(i).userId.longValue());
                topicDiscuss.setNickname(objDiscusses.get(i).nickname);
                topicDiscuss.setAvatar(AppConfig.toImageUrl(objDiscusses.get(i).avatar));
                topicDiscuss.setLevel(objDiscusses.get(i).level.longValue());
                topicDiscuss.setSex(objDiscusses.get(i).sex.longValue());
                topicDiscuss.setDiscussId(objDiscusses.get(i).discussId.longValue());
                topicDiscuss.setLikeCount(objDiscusses.get(i).likeCount.longValue());
                topicDiscuss.setDiscussType(objDiscusses.get(i).discussType.longValue());
                topicDiscuss.setCreatTime(objDiscusses.get(i).createTime.longValue());
                topicDiscuss.setLikeState(objDiscusses.get(i).likeState.booleanValue());
                // A nonzero discussLength marks a voice discussion: its text becomes an audio URL
                // and the length is kept. A zero length keeps the text as is and leaves the length
                // unset.
                if(objDiscusses.get(i).discussLength.longValue() != 0L){
                    topicDiscuss.setDiscussLength(objDiscusses.get(i).discussLength.longValue());
                    topicDiscuss.setDiscuss(AppConfig.toAudioUrl(objDiscusses.get(i).discuss));
                }else{
                    topicDiscuss.setDiscuss(objDiscusses.get(i).discuss);
                }
                topicDiscusses.add(topicDiscuss);
            }

            // The page passed is the one this reply answers, because page was advanced before the
            // request.
            presenter.onLoaded(topicDiscusses, userInfos, this.page, (int)this.pageCount);

        }catch (IOException e){
            e.printStackTrace();
            // A parse error steps page back, just as a transport failure does.
            this.page -= 1;
            presenter.onError(0);
        }
    }

    private void handleDiscussResult(MsgCmdVo cmdVo){
        // A reply of another type is ignored without a presenter callback.
        if(cmdVo.getMsgType() == -267915257){
            try{
                DiscussTopicResp discussTopicResp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), DiscussTopicResp.class);

                // Success reaches the presenter as onFinish(200), any other state as onError with
                // that state. Parse errors stay silent.
                if(discussTopicResp.state.longValue() == 200L){
                    presenter.onFinish(200);
                }else{
                    presenter.onError(discussTopicResp.state.intValue());
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传文件
     */
    public void uploadFile(long topicId, String url, long durationMs){
        this.topicId = topicId;
        File audioFile = new File(url);
        // If the file does not exist, nothing is uploaded and no callback follows.
        if(audioFile.exists()){
            this.uploadKey = FileUtil.getMd5(audioFile);

            // Whole seconds with a minimum of 1: 500 ms gives 1, 2500 ms gives 2, and 90000 ms
            // gives 90, which the next line caps at 60.
            int durationSeconds = (int) (durationMs / 1000 >= 1 ? durationMs / 1000 : 1);
            durationSeconds = (durationSeconds <= 60) ? durationSeconds : 60;
            this.uploadDuration = durationSeconds;

            Map<String, String> files = new HashMap<>();
            // The file map ties the MD5 key to the local path, and the pics map ties the name
            // "file" to the same key.
            files.put(this.uploadKey, url);

            String image = this.uploadKey;

            Map<String, String> pics = new HashMap<>();
            pics.put("file", image);

            HashMap<String, String> params = new HashMap<>();
            uploader.uploadFiles("galvivan/api_web/upload/file", this.uploadKey, durationSeconds, files, pics, params, false, true);
        }
    }

    /**
     * 0: 点赞结果
     * 1: 取消点赞结果
     */
    private void handleLikeResult(MsgCmdVo cmdVo, int type){
        // A type other than 0 or 1 does nothing.
        switch (type){
            case 0:
                try{
                    // The parsed reply is not used; only a parse error leaves a trace, the printed
                    // stack.
                    if(cmdVo.getMsgType() == -267915259){
                        // 点赞操作一般来讲不用告知界面
                        LikeTopicDiscussResp likeTopicDiscussResp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), LikeTopicDiscussResp.class);
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
                break;
            case 1:
                try{
                    if(cmdVo.getMsgType() == -267915258){
                        // 点赞操作一般来讲不用告知界面
                        CancelLikeTopicDiscussResp cancelLikeTopicDiscussResp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), CancelLikeTopicDiscussResp.class);
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * 处理删除结果
     */
    private void handleDeleteResult(MsgCmdVo cmdVo){
        if(cmdVo.getMsgType() == -267915256){
            try{
                DeleteDiscussTopicResp deleteDiscussTopicResp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), DeleteDiscussTopicResp.class);
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void uploadProgress(String s, int i) {

    }

    @Override
    public void requestSucceedResult(String s, String s1) {
        try{
            JSONObject result = new JSONObject(s1);
            int stat = result.getInt("code");
            if(stat == 200){
                JSONObject info = result.getJSONObject("data");
                String key = info.getString(this.uploadKey);
                sendDiscuss(this.topicId, key, 1, this.uploadDuration);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void requestFailureMessage(String s, HttpError httpError) {

    }
}
