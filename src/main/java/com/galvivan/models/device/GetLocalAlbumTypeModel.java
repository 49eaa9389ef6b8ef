/*
 * Requests one page of album categories for a given dpType and passes them, with the total count,
 * to the nested GetLocalAlbumTypeInterface. getLocalAlbumType sends the request through
 * SocketManager, keyed only by user, page, page size and dpType, with no device serial number. The
 * reply goes to parseData, which checks the message type, decodes the reply and copies each entry
 * into an AlbumType.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwLocalAlbumTypeListReq;
import Jjd.messagePush.vo.hardware.resp.HwLocalAlbumTypeListResp;

import android.content.Context;

import com.galvivan.bean.AlbumType;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *  获取硬件端本地音频分类列表
 */

public class GetLocalAlbumTypeModel {

    private Context context;
    /**
     * May be null; parseData checks for that before calling it.
     */
    private GetLocalAlbumTypeInterface getLocalAlbumTypeinterface;

    public GetLocalAlbumTypeModel(Context context ,GetLocalAlbumTypeInterface getLocalAlbumTypeinterface){

        this.context = context ;
        this.getLocalAlbumTypeinterface = getLocalAlbumTypeinterface ;
    }


    public void getLocalAlbumType(Long userId,Long page,Long pageSize,Long dpType){

        HwLocalAlbumTypeListReq hwLocalAlbumTypeListReq = new HwLocalAlbumTypeListReq.Builder()
                .userId(userId)
                .page(page)
                .pageSize(pageSize)
                .dpType(dpType)
                .build();

        SocketManager.getInstance(context).sendRequest(-267259820, hwLocalAlbumTypeListReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {

                parseData(msgCmdVo);

            }

            @Override
            public void failed(int responseCode) {

            }
        });
    }

    private void parseData(MsgCmdVo msgCmdVo) {

        // A reply of another message type is ignored.
        if (msgCmdVo.getMsgType() == -267259820){

            try {
                HwLocalAlbumTypeListResp hwLocalAlbumTypeListResp = IoHandler.getInstance().wire
                        .parseFrom(msgCmdVo.getMsg(),HwLocalAlbumTypeListResp.class);

                Long allCount = hwLocalAlbumTypeListResp.allCount ;
                List<HwLocalAlbumTypeListResp.ObjAlbumType> objAlbumTypeList = hwLocalAlbumTypeListResp.objAlbumType ;

                List<AlbumType> albumTypeList = new ArrayList<>();
                // An empty objAlbumType list still reaches the listener, as an empty list with the
                // server's allCount.
                for (HwLocalAlbumTypeListResp.ObjAlbumType objAlbumType : objAlbumTypeList){

                    AlbumType temp = new AlbumType();
                    temp.setAlbumTypeId(objAlbumType.albumTypeId);
                    temp.setAlbumCount(objAlbumType.albumCount);
                    temp.setAlbumTypeName(objAlbumType.albumTypeName);
                    temp.setAlbumTypeCover(objAlbumType.albumTypeCover);
                    temp.setAlbumTypeDesc(objAlbumType.albumTypeDesc);
                    albumTypeList.add(temp);

                }

                if (getLocalAlbumTypeinterface != null){
                    getLocalAlbumTypeinterface.getLocalAlbumTypes(allCount,albumTypeList);
                }

            }catch (IOException e){
                // Only IOException is caught, and it is only printed, so in that case the listener
                // receives no call at all.
                e.printStackTrace();
            }

        }
    }

    /**
     * Result listener for this model; getLocalAlbumTypes receives the server's total first and the
     * mapped list second.
     */
    public interface GetLocalAlbumTypeInterface{
        public void getLocalAlbumTypes(Long allCount,List<AlbumType> albumTypeList);

    }
}
