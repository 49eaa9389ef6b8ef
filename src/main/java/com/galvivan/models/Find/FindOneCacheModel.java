/*
 * Supplies the banner list for the first section of the find screen, taken from a local blob
 * cache, from the socket server, or from a built-in list of five banners when neither gives
 * anything. loadCache creates the BoldDao, then loadLocalData shows any cached blob and asks the
 * server when the network is up. A server reply of the expected type is parsed and shown, then
 * cached only if its state is 200. The isLoad flag records that a cached blob was handed to the
 * parser, and it stops a later empty reply from replacing the screen with the built-in list.
 */
package com.galvivan.models.Find;

import Jjd.messagePush.vo.discover.resp.BannerResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Banner;
import com.galvivan.db.BoldDao;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.presenters.find.FindingFragmentFindInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FindOneCacheModel {
    private FindingFragmentFindInterface findingFragmentFindInterface;
    private Context context;
    private BoldDao boldDao;
    private ArrayList<Banner> picList;
    /**
     * Set once a cached blob has been passed to getBannerData and never reset, so for the life of
     * this model an empty server list no longer triggers deadData.
     */
    private boolean isLoad;
    public FindOneCacheModel(FindingFragmentFindInterface findingFragmentFindInterface, Context context) {
        this.findingFragmentFindInterface = findingFragmentFindInterface;
        this.context = context;
    }

    public void loadCache() {
        if (boldDao == null) {
            boldDao = new BoldDao(context);
        }
        loadLocalData();
    }

    /**
     * Offline with no cached blob falls back to deadData so the screen still gets banners; online
     * with no cache, nothing is shown until the server replies.
     */
    private void loadLocalData() {
        boolean state = NetworkUtil.checkNetworkState(AppApplication.context);
        byte[] blob;
        if (!state) {
            blob = boldDao.getBlobByTypeID(-268242939, 0);
            if (blob != null) {
                isLoad=true;
                getBannerData(blob);
            }else {
                deadData();
            }
        } else {
            if (boldDao != null) {
                blob = boldDao.getBlobByTypeID(-268242939, 0);
                if (blob != null) {
                    // Set before parsing, so even if the cached blob holds zero banners the later
                    // fallback is suppressed and nothing is delivered for it.
                    isLoad=true;
                    getBannerData(blob);
                }
            }
            loadServer();
        }

    }

    public void loadServer() {
        /**
         *
         * 发现一
         * */
        SocketManager
                .getInstance(context)
                .getFindPageData(AppApplication.consumer.getUserId(),
                        new OnMinaCallBackInterface() {
                            @Override
                            public void loading() {

                            }

                            @Override
                            public void success(MsgCmdVo msg) {
                                // Other message types are ignored without calling the interface.
                                if (msg.getMsgType() == -268242939) {
                                    getBannerData(msg.getMsg());
                                    // Only a state 200 reply is cached, so a failed reply leaves
                                    // the earlier cached banners intact.
                                    if (isStateOk(msg.getMsg())) {
                                        saveLocalData(msg.getMsg(), 0);
                                    }
                                }
                            }

                            @Override
                            public void failed(int state) {
                                if (findingFragmentFindInterface != null) {
                                    findingFragmentFindInterface.requestFailureOne(state);
                                }
                            }
                        });
    }

    /**
     * False for null bytes or unparsable bytes, keeping such replies out of the cache.
     */
    private boolean isStateOk(byte[] mBytes) {
        try {
            return mBytes != null && IoHandler.getInstance().wire
                    .parseFrom(mBytes, BannerResp.class).state == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Ignores null bytes, parse errors and any state other than 200. Each server banner is copied
     * into a Banner with its picture path resolved; bannerId is copied only when present,
     * otherwise the Banner keeps whatever its own default is.
     */
    private void getBannerData(byte[] mBytes) {
        BannerResp bannerResp;
        if (mBytes != null) {
            try {
                bannerResp = IoHandler.getInstance().wire
                        .parseFrom(mBytes, BannerResp.class);
                if (bannerResp.state == 200) {
                    List<BannerResp.ObjBanner> list = bannerResp.result.objBanner;
                    picList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        Banner banner = new Banner();
                        banner.setPath(BasicUtil.getPictureAddress(list.get(i).bannerPic));
                        banner.setType(list.get(i).bannerType);
                        banner.setRel_id(list.get(i).relId);
                        banner.setBannerUrl(list.get(i).bannerUrl);
                        if(list.get(i).bannerId!=null){
                            banner.setBannerId(list.get(i).bannerId);
                        }
                        picList.add(banner);
                    }
                    // A non-empty list is delivered; an empty one falls back to the built-in
                    // banners only if no cached blob was shown. Example: online, no cache, server
                    // answers 200 with zero banners, so isLoad is false and deadData delivers the
                    // five built-in banners.
                    if (picList != null && picList.size() > 0) {
                        findingFragmentFindInterface.successDataFromHttpSocketOne(picList, false);
                    } else if(!isLoad) {
                        deadData();
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces picList with five fixed banners whose relative picture paths are resolved through
     * getPictureAddress, four with type 0 and the last with type 3, and delivers them exactly as
     * server data would be.
     */
    private void deadData() {
        picList=new ArrayList<>();
        Banner dateBanner=new Banner();
        dateBanner.setPath(BasicUtil.getPictureAddress("uploads/images/banners/38e64c0c14112774915f6787d4537e15.jpeg"));
        dateBanner.setType(0);
        dateBanner.setRel_id(51405);

        Banner  dateBanner2=new Banner();
        dateBanner2.setPath(BasicUtil.getPictureAddress("uploads/images/banners/018e5f2ac0227b4fa68e15b4ab07f26e.jpeg"));
        dateBanner2.setType(0);
        dateBanner2.setRel_id(36759);

        Banner  dateBanner3=new Banner();
        dateBanner3.setPath(BasicUtil.getPictureAddress("uploads/images/banners/6c5152cd11fdc49416872c234e1dc2fa.jpeg"));
        dateBanner3.setType(0);
        dateBanner3.setRel_id(51397);

        Banner  dateBanner4=new Banner();
        dateBanner4.setPath(BasicUtil.getPictureAddress("uploads/images/banners/9319ea308789004ec2ccc8c7cfe6cca8.jpeg"));
        dateBanner4.setType(0);
        dateBanner4.setRel_id(32820);

        Banner  dateBanner5=new Banner();
        dateBanner5.setPath(BasicUtil.getPictureAddress("uploads/images/banners/bd11539bca27d257a736a2e1012b22c5.jpeg"));
        dateBanner5.setType(3);
        dateBanner5.setRel_id(16446);

        picList.add(dateBanner);
        picList.add(dateBanner2);
        picList.add(dateBanner3);
        picList.add(dateBanner4);
        picList.add(dateBanner5);
        findingFragmentFindInterface.successDataFromHttpSocketOne(picList, false);
    }


    /**
     * Only page 0 or 1 is stored, under the same type ID and sub-ID 0 that loadLocalData reads
     * back; callers here always pass 0.
     */
    public void saveLocalData(byte[] data, int page) {
        if (page == 1 || page == 0) {
            /**
             * 缓存Bold
             */
            if (boldDao != null) {
                boldDao.insertBoldAndId(-268242939, data, System.currentTimeMillis(), 0);
            }
        }
    }

}
