/*
 * Fetches a paid album's details over the socket connection and turns the reply into an Album bean
 * for a callback. The public getAlbumData stores the callback and sends the request. A matching
 * reply goes to the private overload, which parses it with the wire parser and copies the fields.
 * It also builds the team member, free audio and hot comment lists before calling onSuccess. The
 * callback field is shared by the request and the reply parsing, so a second request before the
 * first reply makes that first reply go to the newer callback.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.AlbumDetailReq;
import Jjd.messagePush.vo.payservice.resp.AlbumDetailResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.bean.Album;
import com.galvivan.bean.Audio;
import com.galvivan.bean.Comment;
import com.galvivan.bean.Users;
import com.galvivan.contracts.IPayAlbum;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PayAlbumDetailModel implements IPayAlbum.Model {
    private Context context;
    /**
     * Written by each public getAlbumData call and read only by the private reply parser, so it
     * always holds the most recent caller's callback.
     */
    private IPayAlbum.GetAlbumCallback getAlbumCallback;
    public PayAlbumDetailModel(Context context) {
        this.context = context;
    }

    /**
     *获取专辑数据
     * @param userId
     * @param albumId
     * @param getAlbumCallback
     */
    @Override
    public void getAlbumData(long userId, long albumId, IPayAlbum.GetAlbumCallback getAlbumCallback) {
        // Stored before sending because the private overload that handles the reply only sees this
        // field, not the parameter.
        this.getAlbumCallback = getAlbumCallback;
        AlbumDetailReq albumDetailReq = new AlbumDetailReq.Builder()
                .userId(userId)
                .albumId(albumId)
                .build();
        // The same number is used as the request type here and as the reply type checked in
        // success.
        SocketManager.getInstance(context).sendRequest(-267128815,
                albumDetailReq.toByteArray(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }
                    @Override
                    public void success(MsgCmdVo msg) {
                        if(msg!=null){
                            // Replies carrying any other message type are dropped, and no callback
                            // is made for them.
                            if(msg.getMsgType()==-267128815)
                                getAlbumData(msg);
                        }
                    }
                    @Override
                    public void failed(int respCode) {
                        // Only codes 503, 504 and 501 get a localized text; any other code reaches
                        // onFailure with an empty string, for example 500 gives (500, "").
                        String msg = "";
                        if (respCode == 503)
                            msg = context.getResources().getString(R.string.overTime);
                        else if (respCode == 504)
                            msg = context.getResources().getString(R.string.noNetwork);
                        else if (respCode == 501)
                            msg = context.getResources().getString(R.string.connectFail);
                        // This is the captured method parameter, which shadows the field, so
                        // failures reach the caller of this request even if a later request
                        // replaced the field.
                        getAlbumCallback.onFailure(respCode, msg);
                    }
                });
    }

    /**
     * Runs inside the socket success callback and reports through the getAlbumCallback field.
     */
    private void getAlbumData(MsgCmdVo msg){
        try {
            AlbumDetailResp albumDetailResp = IoHandler.getInstance().wire.parseFrom(msg
                    .getMsg(), AlbumDetailResp.class);
            // Only state 200 builds an album and calls onSuccess.
            if (albumDetailResp.state == 200) {
                Album album = new Album();
                album.setAlbumId(albumDetailResp.result.albumId);
                album.setAlbum_name(albumDetailResp.result.albumName);
                album.setAlbum_desc(albumDetailResp.result.albumDesc);
                // The type is fixed at 2 here rather than read from the reply.
                album.setAlbumType(2L);//付费专辑
                // Picture values from the reply go through BasicUtil.getPictureAddress before
                // being stored; the same applies to the owner avatar and the team avatars.
                album.setAlbum_cover(BasicUtil.getPictureAddress(albumDetailResp.result.albumPic));
                album.setAlbumTag(albumDetailResp.result.albumTag);
                album.setAlbumPrice(albumDetailResp.result.albumPrice);
                album.setAlbumSpecial(albumDetailResp.result.albumSpecial);
                album.setUserId(albumDetailResp.result.userId);
                album.setUser_name(albumDetailResp.result.nickname);
                album.setUser_avatar(BasicUtil.getPictureAddress(albumDetailResp.result.avatar));
                album.setUser_level(albumDetailResp.result.level);
                album.setSpecial(albumDetailResp.result.isSpecial);
                album.setFine(albumDetailResp.result.isFine);
                album.setFinishedStatus(albumDetailResp.result.finishedStatus);
                album.setOrder(albumDetailResp.result.isOrder);
                album.setStar(albumDetailResp.result.star);
                album.setOff(albumDetailResp.result.isOff);
                album.setWish(albumDetailResp.result.isWish);
                album.setPayNotes(albumDetailResp.result.payNotes);
                album.setOnsalesCount(albumDetailResp.result.onsalesCount);//付费语音数
                album.setExpectedCount(albumDetailResp.result.expectedCount);//预计声音数量
                album.setIntro(albumDetailResp.result.intro);
                //查询专辑成员
                List<AlbumDetailResp.Result.ObjTeam> objTeam = albumDetailResp.result.objTeam;
                List<Users> usersList = new ArrayList<Users>();
                // An empty member list leaves the album with an empty, non-null team list; the
                // same holds for the two loops below.
                for(int i = 0; i < objTeam.size(); i ++){
                    Users users = new Users();
                    users.setAvatar(BasicUtil.getPictureAddress(objTeam.get(i).avatar));
                    users.setNickname(objTeam.get(i).nickname);
                    users.setRole(objTeam.get(i).role);
                    usersList.add(users);
                }
                album.setTeamUsers(usersList);

                //专辑的免费声音
                List<AlbumDetailResp.Result.ObjFreeVoice> objFreeVoice = albumDetailResp.result.objFreeVoice;
                List<Audio> audioList = new ArrayList<Audio>();
                for (int i = 0; i < objFreeVoice.size(); i ++){
                    Audio audio = new Audio();
                    audio.setVoiceId(objFreeVoice.get(i).voiceId);
                    audio.setVoiceName(objFreeVoice.get(i).voiceName);
                    // The voice path goes through BasicUtil.getVoiceAddress, unlike pictures.
                    audio.setVoicePath(BasicUtil.getVoiceAddress(objFreeVoice.get(i).voicePath));
                    audio.setVoiceLength(objFreeVoice.get(i).voiceLength);
                    audioList.add(audio);
                }
                album.setFreeVoice(audioList);

                List<AlbumDetailResp.Result.ObjHotComment> objHotComment = albumDetailResp.result.objHotComment;
                List<Comment> commentList = new ArrayList<Comment>();
                for (int i = 0; i < objHotComment.size(); i ++){
                    Comment comment = new Comment();
                    comment.setComment_id(objHotComment.get(i).commentId);
                    comment.setNickname(objHotComment.get(i).nickname);
                    // commentTime is unboxed with longValue and then formatted by
                    // TimeUtils.showDataAndTime into the display string.
                    comment.setComment_time(TimeUtils.showDataAndTime(objHotComment.get(i).commentTime.longValue()));
                    comment.setUserId(objHotComment.get(i).userId);
                    comment.setComment_content(objHotComment.get(i).comment);
                    commentList.add(comment);
                }
                album.setHotComment(commentList);
                // Called only after all three lists have been attached, so the receiver gets a
                // fully filled album.
                getAlbumCallback.onSuccess(album);
            }
        } catch (IOException e) {
            // A parse failure is reported with code 404 and a fixed message, separate from the
            // socket failure codes.
            getAlbumCallback.onFailure(404,"异常");
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {

    }
}
