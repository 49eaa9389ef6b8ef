/*
 * Supplies the list of topics, each carrying its albums, for a find-special screen using the same
 * cache-then-server flow as the other find models, with two built-in topics as a fallback when
 * nothing is available. loadCache creates the BoldDao, loadLocalData shows any cached blob and
 * asks the server when online, and every parse goes through getDissertationData. That method also
 * updates lastRequestTime, which the next loadServer call sends, so cached and server responses
 * both move it forward. Unlike the other find models, a server reply of the expected type is
 * cached without checking its state.
 */
package com.galvivan.models.Find;

import Jjd.messagePush.vo.discover.resp.DissertationListResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.FindSpecial;
import com.galvivan.bean.SpecialDesc;
import com.galvivan.db.BoldDao;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.presenters.interfaces.FindSpecialInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FindSpecialBlobCacheModel {
    private Context context;
    private FindSpecialInterface findSpecialInterface;
    /**
     * Starts at 0 and is overwritten by each parsed response. Because loadLocalData parses the
     * cached blob before calling loadServer, the first server request already carries the cached
     * response's time rather than 0.
     */
    private long lastRequestTime = 0;
    private BoldDao boldDao;
    /**
     * The topic list most recently built and delivered; each parse or fallback replaces it with a
     * new list.
     */
    private List<FindSpecial> data;
    /**
     * Set when a cached blob has been handed to the parser and never reset; afterwards an empty
     * topic list no longer triggers the built-in fallback.
     */
    private boolean isLoad;
    public FindSpecialBlobCacheModel(FindSpecialInterface findSpecialInterface, Context context) {
        this.findSpecialInterface = findSpecialInterface;
        this.context = context;
    }

    public void loadCache() {
        if (boldDao == null) {
            boldDao = new BoldDao(context);
        }
        loadLocalData();
    }
    /**
     * Offline with no cached blob falls back to deadData; online with no cache, nothing is shown
     * until the server replies.
     */
    private void loadLocalData() {
        boolean state = NetworkUtil.checkNetworkState(AppApplication.context);
        byte[] blob;
        if (!state) {
            blob = boldDao.getBlobByTypeID(-268242938, 0);
            if (blob != null) {
                isLoad=true;
                getDissertationData(blob);
            }else {
                deadData();
            }
        } else {
            if (boldDao != null) {
                blob = boldDao.getBlobByTypeID(-268242938, 0);
                if (blob != null) {
                    isLoad=true;
                    getDissertationData(blob);
                }
            }
            loadServer();
        }

    }


    /**
     * Sends the current lastRequestTime with the fixed arguments 1 and 10, using the application
     * context rather than the one passed to the constructor.
     */
    public void loadServer() {

        SocketManager.getInstance(
                AppApplication.context)
                .getDissertation_List(AppApplication.consumer.getUserId(),
                        lastRequestTime, 1, 10, new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        if (msg.getMsgType() == -268242938) {
                            getDissertationData(msg.getMsg());
                            // Stored regardless of its content, so the next loadCache replays the
                            // latest reply of this type even if it shows nothing when parsed.
                            saveLocalData(msg.getMsg(), 0);
                        }

                    }

                    @Override
                    public void failed(int state) {
                        // Unlike the other find models, the interface is called here without a
                        // null check.
                        findSpecialInterface.requestFailure(state);
                    }
                });
    }

    /**
     * Ignores null bytes and parse errors. Each topic becomes a FindSpecial with its id and name;
     * a topic whose album list is null is kept with no albums.
     */
    private void getDissertationData(byte[] data) {
        DissertationListResp resp;
        if (data != null) {
            try {
                resp = IoHandler.getInstance().wire
                        .parseFrom(data, DissertationListResp.class);
                // No state code is checked here, so any response that parses with a topic list is
                // used. Its lastReqTime becomes the value sent on the next request.
                if (resp.result == null || resp.result.objDissertation == null) {
                    return;
                }
                lastRequestTime = resp.result.lastReqTime;
                List<DissertationListResp.ObjDissertation> objDissertation = resp.result.objDissertation;
                this.data = new ArrayList<>();
                for (int i = 0; i < objDissertation.size(); i++) {
                    FindSpecial instance = new FindSpecial();
                    instance.setId(objDissertation.get(i).dissertationId);
                    instance.setName(objDissertation.get(i).dissertationName);
                    List<DissertationListResp.ObjAlbum> objAlbum = objDissertation.get(i).objAlbum;
                    if (objAlbum != null) {
                        // This list belongs to the new FindSpecial, so adding to it fills that
                        // topic's albums directly without any setter.
                        List<SpecialDesc> mlist = instance.getAlbum_list_info().getMlist();
                        for (int j = 0; j < objAlbum.size(); j++) {
                            SpecialDesc instance2 = new SpecialDesc();
                            instance2.setAlbumId(objAlbum.get(j).albumId);
                            instance2.setAlbum_cover(BasicUtil.getPictureAddress(objAlbum.get(j).albumCover));
                            instance2.setAlbum_name(objAlbum.get(j).albumName);
                            mlist.add(instance2);
                        }
                    }
                    this.data.add(instance);
                }
                // An empty topic list falls back to the built-in topics only when no cached blob
                // was shown; for example, with no cache and a reply holding zero topics, deadData
                // delivers the two built-in ones.
                if (this.data != null && this.data.size() > 0) {
                    findSpecialInterface.successDataFromHttpSocket(this.data);
                } else if(!isLoad) {
                    deadData();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces data with two fixed topics, ids 15 and 12, each holding four albums whose cover
     * paths are resolved through getPictureAddress, and delivers them the same way as server data.
     * lastRequestTime is left unchanged, so the next request still sends the last value parsed.
     */
    private void deadData() {
        data=new ArrayList<>();
        FindSpecial findSpecial=new FindSpecial();
        List<SpecialDesc> specialDescs=findSpecial.getAlbum_list_info().getMlist();
        findSpecial.setId(15);
        findSpecial.setName("我家主播要上天啦\\(≧▽≦)/");
        SpecialDesc specialDesc1=new SpecialDesc();
        specialDesc1.setAlbumId(34162);
        specialDesc1.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album_thumb/1461895223_8745.jpeg"));
        specialDesc1.setAlbum_name("治愈系文章");

        SpecialDesc specialDesc2=new SpecialDesc();
        specialDesc2.setAlbumId(32939);
        specialDesc2.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album_thumb/1461047397_4877.jpeg"));
        specialDesc2.setAlbum_name("【林夏·翻唱】");

        SpecialDesc specialDesc3=new SpecialDesc();
        specialDesc3.setAlbumId(17785);
        specialDesc3.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album_thumb/1459304941_5392_17785.jpg"));
        specialDesc3.setAlbum_name("对你说晚安");

        SpecialDesc specialDesc4=new SpecialDesc();
        specialDesc4.setAlbumId(45006);
        specialDesc4.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album_thumb/1465199344_836.png"));
        specialDesc4.setAlbum_name("好难人槽报");

        specialDescs.add(specialDesc1);
        specialDescs.add(specialDesc2);
        specialDescs.add(specialDesc3);
        specialDescs.add(specialDesc4);


        FindSpecial findSpecial2=new FindSpecial();
        List<SpecialDesc> specialDescs2=findSpecial2.getAlbum_list_info().getMlist();
        findSpecial2.setId(12);
        findSpecial2.setName("孩子们都爱听");
        SpecialDesc specialDesc5=new SpecialDesc();
        specialDesc5.setAlbumId(32499);
        specialDesc5.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album_thumb/1460687534_812.jpg"));
        specialDesc5.setAlbum_name("小雨の电台");

        SpecialDesc specialDesc6=new SpecialDesc();
        specialDesc6.setAlbumId(32501);
        specialDesc6.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album_thumb/1460688621_196.jpg"));
        specialDesc6.setAlbum_name("主播妈妈讲故事");

        SpecialDesc specialDesc7=new SpecialDesc();
        specialDesc7.setAlbumId(34062);
        specialDesc7.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album_thumb/1461652195_345.jpg"));
        specialDesc7.setAlbum_name("晚安故事盒子");

        SpecialDesc specialDesc8=new SpecialDesc();
        specialDesc8.setAlbumId(34160);
        specialDesc8.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album_thumb/1461895565_6586.jpeg"));
        specialDesc8.setAlbum_name("童话故事");

        specialDescs2.add(specialDesc5);
        specialDescs2.add(specialDesc6);
        specialDescs2.add(specialDesc7);
        specialDescs2.add(specialDesc8);

        data.add(findSpecial);
        data.add(findSpecial2);

        findSpecialInterface.successDataFromHttpSocket(data);
    }

    /**
     * Only page 0 or 1 is stored, under the same type ID and sub-ID 0 that loadLocalData reads
     * back; loadServer always passes 0.
     */
    public void saveLocalData(byte[] data, int page) {
        if (page == 1 || page == 0) {
            /**
             * 缓存Bold
             */
            if (boldDao != null) {
                boldDao.insertBoldAndId(-268242938, data, System.currentTimeMillis(), 0);
            }
        }
    }
}
