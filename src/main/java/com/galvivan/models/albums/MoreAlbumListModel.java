/*
 * Loads one page of albums for a section type over the socket connection and converts each section
 * entry into an Album for an IMoreAlbum callback. lastReqTime and totalCount live on the instance.
 * Each successful reply stores the server's lastReqTime, and the next getMoreAlbumList call sends
 * it back, so pages should be requested through the same instance in order. Only a 200 reply of
 * the expected type calls back; other states, parse errors and socket failures produce no
 * callback.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.SectionListReq;
import Jjd.messagePush.vo.payservice.resp.SectionListResp;

import android.content.Context;

import com.galvivan.bean.Album;
import com.galvivan.contracts.IMoreAlbum;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MoreAlbumListModel implements IMoreAlbum.Model {

    private Context context;
    /**
     * Starts at 0 for the first request, then holds the value from the most recent successful
     * reply.
     */
    private long lastReqTime = 0;
    /**
     * Overwritten by each successful reply.
     */
    private long totalCount;

    public MoreAlbumListModel(Context context){
        this.context = context;
    }

    @Override
    public void getMoreAlbumList(long userId, long secType, int page, int pageSize, final IMoreAlbum.Callback callback) {

        SectionListReq sectionListReq = new SectionListReq.Builder()
                .userId(userId)
                .secType(secType)
                .lastReqTime(lastReqTime)
                .page(page)
                .pageSize(pageSize)
                .build();

        // The request and the expected reply share this message type.
        SocketManager.getInstance(context).sendRequest(-267128829, sectionListReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {

                if (msg.getMsgType() == -267128829){

                    try {

                        SectionListResp sectionListResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),SectionListResp.class);
                        LogUtil.d(sectionListResp+"=========");
                        if (sectionListResp.state.longValue() == 200L){

                            // Saved so the next request on this instance sends it back to the
                            // server.
                            lastReqTime = sectionListResp.result.lastReqTime;
                            totalCount = sectionListResp.result.totalCount;
                            List<SectionListResp.Result.ObjSecRel> objSecRel = sectionListResp.result.objSecRel;

                            List<Album> albumList = new ArrayList<Album>();
                            for (int i = 0;i<objSecRel.size();i++){
                                Album album = new Album();

                                // The section-level flags apply to every album in the page.
                                // isSpecial takes priority, so isFine is marked only when
                                // isSpecial is false.
                                if (sectionListResp.result.isSpecial){
                                    album.setSpecial(true);
                                }else if (sectionListResp.result.isFine){
                                    album.setFine(true);
                                }

                                // The album id, name, description, count, price and special values
                                // are copied as given; only the cover goes through
                                // getPictureAddress.
                                album.setAlbum_id(objSecRel.get(i).secRelId);
                                album.setAlbum_name(objSecRel.get(i).secRelName);
                                album.setAlbum_desc(objSecRel.get(i).secRelDesc);
                                album.setAlbum_voice_count(objSecRel.get(i).secRelVoiceCount);
                                album.setAlbum_cover(BasicUtil.getPictureAddress(objSecRel.get(i).secRelPic));
                                album.setAlbumPrice(objSecRel.get(i).secRelPrice);
                                album.setAlbumSpecial(objSecRel.get(i).secRelSpecial);
                                albumList.add(album);
                            }

                            // An empty objSecRel still calls onSuccess, with an empty list.
                            callback.onSuccess(albumList);

                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void failed(int respCode) {

            }
        });

    }
}
