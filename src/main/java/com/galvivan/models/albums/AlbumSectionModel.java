/*
 * Loads a page of paid sections for a section type and hands them to an AnswerContract.Callback as
 * Album entries. loadAnswers sends the request with the stored cursor. Its inline success handler
 * stores the server's new cursor, maps each section into an Album with prices, cover and order
 * state, and reports the page. Only the cursor is kept between calls; the callback is captured for
 * each request.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.SectionListReq;
import Jjd.messagePush.vo.payservice.resp.SectionListResp;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.contract.AnswerContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumSectionModel implements AnswerContract.Presenter {
    private Context context;
    /**
     * Cursor returned by the last successful response and sent with the next request. It starts at
     * 0, and unlike the page argument nothing here resets it.
     */
    private long lastReqTime;

    public AlbumSectionModel(Context context) {
        lastReqTime = 0;
        this.context = context;
    }

    @Override
    public void loadAnswers(long userId, long albumId, int page, int pageSize, AnswerContract.Callback callback) {
        // The albumId argument is sent as the section type field secType.
        SectionListReq reqBuilder = new SectionListReq.Builder().userId(userId)
                .secType(albumId).lastReqTime(lastReqTime).page(page).pageSize(pageSize).build();
        SocketManager.getInstance(context).sendRequest(-267128829,
                reqBuilder.toByteArray(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo cmd) {
                        List<SectionListResp.Result.ObjSecRel> objSecRels;
                        // A response with another message type is ignored.
                        if (cmd.getMsgType() == -267128829) {
                            try {
                                SectionListResp resp = IoHandler.getInstance().wire.
                                        parseFrom(cmd.getMsg(), SectionListResp.class);
                                // A non-200 state produces no callback, and the cursor keeps its
                                // old value.
                                if (resp.state == 200) {
                                    lastReqTime = resp.result.lastReqTime;
                                    objSecRels = resp.result.objSecRel;
                                    List<Album> albums = new ArrayList<>();
                                    for (int i = 0; i < objSecRels.size(); i++) {
                                        Album album = new Album();
                                        // Special takes precedence. When both flags are set, each
                                        // album is marked special only.
                                        if (resp.result.isSpecial) {
                                            album.setSpecial(true);
                                        } else if (resp.result.isFine){
                                            album.setFine(true);
                                        }
                                        album.setAlbumId(objSecRels.get(i).secRelId);
                                        album.setAlbumName(objSecRels.get(i).secRelName);
                                        album.setDescription(objSecRels.get(i).secRelDesc);
                                        album.setVoiceCount(objSecRels.get(i).secRelVoiceCount);
                                        // The cover is a fixed upload path plus the picture name,
                                        // not passed through AppConfig.getImageUrl.
                                        album.setCoverUrl("http://www.media-host.example/uploads/audio/voice_album/" + objSecRels.get(i).secRelPic);
                                        // Both the normal and the special price go through
                                        // AppConfig.formatPrice.
                                        album.setPrice(AppConfig.formatPrice(objSecRels.get(i).secRelPrice));
                                        album.setSpecialPrice(AppConfig.formatPrice(objSecRels.get(i).secRelSpecial));
                                        // the owner of a section always has it ordered
                                        if (objSecRels.get(i).userId != null) {
                                            // The boxed owner id is unboxed here, which the null
                                            // check guards. For example, with owner 7 and caller 7
                                            // the album is ordered regardless of isOrder.
                                            if (objSecRels.get(i).userId == userId) {
                                                album.setOrdered(true);
                                            } else {
                                                album.setOrdered(objSecRels.get(i).isOrder);
                                            }
                                        } else {
                                            album.setOrdered(objSecRels.get(i).isOrder);
                                        }
                                        album.setType(2);
                                        albums.add(album);
                                    }
                                    // A fresh list per response, so the callback receives only
                                    // this page.
                                    callback.showAnswers(albums);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void failed(int resultCode) {

                    }
                });
    }
}
