/*
 * Sends one album-detail request over the shared socket connection and turns an accepted reply
 * into one Album object for the caller's callback. loadAlbum saves the user id, the album and the
 * callback in fields before sending, because the asynchronous success path reads them later in
 * handleDetailResponse. Replies are filtered by message type and decoded with the shared wire
 * parser. They are then copied field by field, including the nested team members, free audio items
 * and hot comments. Connection failures and decoding or mapping exceptions end in
 * callback.showError, while a reply whose state is not 200 gets no callback at all.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.AlbumDetailReq;
import Jjd.messagePush.vo.payservice.resp.AlbumDetailResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.Comment;
import com.galvivan.entity.UserInfo;
import com.galvivan.contract.AlbumContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑详情的加载
 */
public class AlbumDetailLoader implements AlbumContract.Presenter {

    private Context context;
    /**
     * Replaced on every loadAlbum call, so a reply still in flight from an earlier call reports to
     * the newest callback.
     */
    private AlbumContract.Callback callback;
    /**
     * Compared with the album author's id in the reply, so the author's own album is marked as
     * ordered.
     */
    private long userId;
    private Album album;

    public AlbumDetailLoader(Context context) {
        this.context=context;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void loadAlbum(long userId, Album album, long audioId, AlbumContract.Callback callback) {
        this.callback=callback;
        this.userId=userId;
        // Only the album's picture is read later, when free voice items are built.
        this.album=album;
        // The audio id is sent as the request's entryType, and album must be non-null because its
        // id is read here.
        AlbumDetailReq albumDetailReq = new AlbumDetailReq.Builder().userId(userId).albumId(album.getAlbumId()).entryType(audioId).build();
        // The same numeric message type is checked again in success, so replies to other requests
        // on the shared connection are ignored.
        SocketManager.getInstance(context).sendRequest(-267128815, albumDetailReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // success may deliver null or another message type, and only a matching reply is
                // parsed.
                if(msgCmdVo!=null) {
                    if (msgCmdVo.getMsgType() == -267128815) {
                        handleDetailResponse(msgCmdVo);
                    }
                }
            }

            @Override
            public void failed(int ishave) {
                // Codes 503, 504 and 501 map to the overTime, noNetwork and connectFail strings.
                // Any other code still reaches showError, but with empty text.
                String text="";
                if (ishave == 503)
                    text = context.getResources().getString(R.string.overTime);
                else if (ishave == 504)
                    text = context.getResources().getString(R.string.noNetwork);
                else if (ishave == 501)
                    text = context.getResources().getString(R.string.connectFail);
                callback.showError(ishave,text);
            }
        });
    }

    private void handleDetailResponse(MsgCmdVo msgCmdVo){
        try {
            // Any exception from parsing or from the mapping below is caught at the end and
            // reported as code 404.
            AlbumDetailResp detailResp=IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), AlbumDetailResp.class);
            if(detailResp.state==200){
                Album databaseItem = new Album();
                databaseItem.setAlbumId(detailResp.result.albumId);
                databaseItem.setAlbumName(detailResp.result.albumName);
                databaseItem.setAlbumDesc(detailResp.result.albumDesc);
                // Type 2 is also the value AlbumOrderSync gives albums, while audio items get 1.
                databaseItem.setItemType(2L);
                // The raw picture name from the reply is appended to a fixed base address, unlike
                // the avatar, which goes through AppConfig.toImageUrl.
                databaseItem.setAlbumPic("http://www.media.example/uploads/audio/voice_album/" + detailResp.result.albumPic);
                databaseItem.setAlbumTag(detailResp.result.albumTag);
                // Both the normal price and the special price pass through AppConfig.formatPrice
                // before they are stored.
                databaseItem.setAlbumPrice(AppConfig.formatPrice(detailResp.result.albumPrice));
                databaseItem.setSpecialPrice(AppConfig.formatPrice(detailResp.result.albumSpecial));

                databaseItem.setAuthorId(detailResp.result.userId);
                databaseItem.setNickname(detailResp.result.nickname);
                databaseItem.setAvatar(AppConfig.toImageUrl(detailResp.result.avatar));
                databaseItem.setLevel(detailResp.result.level);
                databaseItem.setSpecial(detailResp.result.isSpecial);

                databaseItem.setFine(detailResp.result.isFine);
                databaseItem.setFinishedStatus(detailResp.result.finishedStatus);

                // 专辑作者本人视为已订阅
                if(detailResp.result.userId==userId)
                    databaseItem.setOrdered(true);
                else
                    databaseItem.setOrdered(detailResp.result.isOrder);

                databaseItem.setStar(detailResp.result.star);
                databaseItem.setOff(detailResp.result.isOff);
                databaseItem.setWish(detailResp.result.isWish);
                databaseItem.setPayNotes(detailResp.result.payNotes);

                databaseItem.setOnSalesCount(detailResp.result.onsalesCount);
                databaseItem.setExpectedCount(detailResp.result.expectedCount);
                databaseItem.setIntro(detailResp.result.intro);
                databaseItem.setHasStory(detailResp.result.hasStory);

                List<AlbumDetailResp.Result.ObjTeam> teamArray = detailResp.result.objTeam;
                List<UserInfo> teams=new ArrayList<>();
                // size() is called directly on each reply list, so a null list throws and ends in
                // the 404 path with no album delivered.
                for (int k = 0; k < teamArray.size(); k++) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setAvatar(AppConfig.toImageUrl(teamArray.get(k).avatar));
                    userInfo.setNickname(teamArray.get(k).nickname);
                    userInfo.setRole(teamArray.get(k).role);
                    teams.add(userInfo);
                }
                databaseItem.setTeam(teams);

                List<AlbumDetailResp.Result.ObjFreeVoice> freeVoiceArray = detailResp.result.objFreeVoice;
                List<AudioItem> freeVoices=new ArrayList<>();
                for (int k = 0; k < freeVoiceArray.size(); k++) {
                    AudioItem voiceInfo = new AudioItem();
                    voiceInfo.setVoiceId(freeVoiceArray.get(k).voiceId);
                    voiceInfo.setVoiceName(freeVoiceArray.get(k).voiceName);
                    voiceInfo.setVoicePath(AppConfig.toVoiceUrl(freeVoiceArray.get(k).voicePath));
                    voiceInfo.setVoiceLength(freeVoiceArray.get(k).voiceLength);
                    voiceInfo.setItemType(1L);
                    voiceInfo.setAlbumVoice(true);
                    // Free items take the picture of the Album passed to loadAlbum, not the
                    // albumPic from this reply.
                    voiceInfo.setVoicePic(album.getAlbumPic());
                    freeVoices.add(voiceInfo);
                }
                databaseItem.setFreeVoices(freeVoices);

                List<AlbumDetailResp.Result.ObjHotComment> commentArray=detailResp.result.objHotComment;
                List<Comment> comments=new ArrayList<>();
                for(int j=0;j<commentArray.size();j++)
                {
                    Comment comment=new Comment();
                    comment.setCommentId(commentArray.get(j).commentId);
                    comment.setNickname(commentArray.get(j).nickname);
                    // The raw comment time is turned into display text by TimeUtil.formatTime.
                    comment.setCommentTime(TimeUtil.formatTime(commentArray.get(j).commentTime));
                    comment.setUserId(commentArray.get(j).userId);
                    comment.setContent(commentArray.get(j).comment);
                    comments.add(comment);
                }
                databaseItem.setHotComments(comments);
                // Reached only after all three nested lists are built, so an exception in any loop
                // means showAlbum is never called.
                callback.showAlbum(databaseItem);

            }
        }catch (Exception ex){
            // The fixed code 404 sets mapping and parsing errors apart from the transport codes
            // passed through failed.
            callback.showError(404,"异常");
            ex.printStackTrace();
        }
    }

}
