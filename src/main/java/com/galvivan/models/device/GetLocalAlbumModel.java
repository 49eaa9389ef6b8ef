/*
 * Requests one page of album entries stored on a device, filtered by album type, and delivers them
 * as Album objects with the total count. getLoaclAlbumList sends the request through
 * SocketManager, and the reply goes to parseData. parseData checks the message type, decodes the
 * reply and maps each entry before calling getLocalAlbumList. A transport failure reaches
 * requestFail with its code, and no state field is checked on a decoded reply.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwLocalAlbumListReq;
import Jjd.messagePush.vo.hardware.resp.HwLocalAlbumListResp;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.presenters.device.GetLocalAlbumInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *  获取本地音频专辑列表
 */
public class GetLocalAlbumModel {

    private Context context ;
    /**
     * May be null; both calls to it check for that first.
     */
    private GetLocalAlbumInterface getLocalAlbumInterface ;

    public GetLocalAlbumModel(Context context,GetLocalAlbumInterface getLocalAlbumInterface){
        this.context = context ;
        this.getLocalAlbumInterface = getLocalAlbumInterface ;
    }

    public void getLoaclAlbumList(Long userId,Long page,Long pageSize,Long albumTypeId,String serialNum){

        HwLocalAlbumListReq hwLocalAlbumListReq = new HwLocalAlbumListReq.Builder()
                .userId(userId)
                .page(page)
                .pageSize(pageSize)
                .albumTypeId(albumTypeId)
                .serialNum(serialNum)
                .build();

        SocketManager.getInstance(context).sendRequest(-267259840, hwLocalAlbumListReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                parseData(msgCmdVo);
            }

            @Override
            public void failed(int responseCode) {
                if (getLocalAlbumInterface != null){
                    getLocalAlbumInterface.requestFail(responseCode);
                }
            }
        });

    }

    /**
     * 解析数据
     */
    private void parseData(MsgCmdVo msgCmdVo) {

        // A reply of another message type is dropped without notifying the listener.
        if (msgCmdVo.getMsgType() == -267259840){

            try {

                HwLocalAlbumListResp hwLocalAlbumListResp = IoHandler.getInstance().wire
                        .parseFrom(msgCmdVo.getMsg(),HwLocalAlbumListResp.class);

                List<Album> localAlbumList = new ArrayList<>();
                // 总数
                Long allCount = hwLocalAlbumListResp.allCount ;


                List<HwLocalAlbumListResp.ObjAlbum> objAlbumList = hwLocalAlbumListResp.objAlbum ;

                for (HwLocalAlbumListResp.ObjAlbum objAlbum : objAlbumList){

                    Album temp = new Album();
                    temp.setAlbumId(objAlbum.albumId.longValue());
                    temp.setAlbumName(objAlbum.albumName);
                    temp.setAlbumCover(objAlbum.albumCover);
                    temp.setAlbumDesc(objAlbum.albumDesc);
                    temp.setVoiceCount(objAlbum.albumVoiceCount.longValue());
                    // dlStatus goes through its text form, so 2 becomes "2" and then 2L. A null
                    // value gives "null", which throws NumberFormatException.
                    temp.setDlStatus((long) Integer.parseInt(objAlbum.dlStatus + ""));
                    localAlbumList.add(temp);
                }

                if (getLocalAlbumInterface != null){
                    getLocalAlbumInterface.getLocalAlbumList(localAlbumList,allCount);
                }

            }catch (IOException e){
                // Only IOException is caught, and it is only printed, so the listener gets neither
                // a list nor requestFail. A runtime exception, such as a NumberFormatException
                // from the line above or a null boxed field, leaves this method uncaught.
                e.printStackTrace();
            }

        }

    }
}
