/*
 * Fills the home screen banner carousel from a cached payload, a socket request and a built-in
 * fallback set. start creates the cache store and loadInitial picks the path. Offline, it shows
 * the cached banners or else the defaults. Online, it shows any cached banners and then requests
 * fresh ones. parseResponse turns a payload into BannerItem objects for the HomeView. The
 * cacheLoaded flag records that a cached payload was used, so an empty fresh list does not swap it
 * for the defaults. Only responses whose state is 200 are written back to the cache.
 */
package com.galvivan.models.content;

import Jjd.messagePush.vo.discover.req.BannerReq;
import Jjd.messagePush.vo.discover.resp.BannerResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.db.CacheStore;
import com.galvivan.entity.BannerItem;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.home.HomeView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播条Model
 */
public class BannerModel {

    private HomeView presenter;
    private Context context;
    private CacheStore cache;
    /**
     * Set before the cached payload is parsed, so it is true even if that payload turns out empty
     * or fails to decode; nothing resets it.
     */
    private boolean cacheLoaded;
    private ArrayList<BannerItem> banners;


    public BannerModel(HomeView cl,Context context){
        this.presenter = cl;
        this.context = context;
    }

    /**
     * Must run before loadInitial, because the offline branch calls cache.load without a null
     * check.
     */
    public void start() {

        if(cache == null)
            cache = new CacheStore(context);

        loadInitial();
    }

    private void loadInitial() {

        if (!NetworkUtil2.isNetworkAvailable(AppApplication.appContext)) {

            byte[] result = cache.load(-268242939, 0);

            if (result != null) {
                cacheLoaded = true;
                parseResponse(result);
            } else {
                // Offline with no cache entry, the fixed defaults are shown instead of an empty
                // carousel.
                loadDefaultBanners();
            }

        } else {

            if (cache != null) {
                byte[] data = cache.load(-268242939, 0);

                if (data != null) {
                    cacheLoaded = true;
                    parseResponse(data);
                }
            }
            // Requested even after cached banners were shown, so showBanners may be called twice.
            requestBanners();
        }
    }

    public void requestBanners(){

        // loginType is always 2 here, and the request carries no paging fields.
        BannerReq req = new BannerReq.Builder()
                .userId(AppApplication.account.getUserId())
                .loginType(2L)
                .build();

        // -268242939 为轮播条的消息类型
        SocketManager.getInstance(context).sendRequest(-268242939, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }


            @Override
            public void success(MsgCmdVo vo) {
                if(vo.getMsgType() == -268242939){

                    parseResponse(vo.getMsg());
                    // Caching depends on a second decode that checks for state 200, so a payload
                    // that fails to decode or reports another state is never stored.
                    if (isSuccessState(vo.getMsg())) {
                        saveToCache(vo.getMsg(),0);
                    }
                }
            }

            @Override
            public void failed(int i) {
                if(presenter != null){
                    presenter.onErrorOne(i);
                }
            }
        });
    }

    private void parseResponse(byte[] result) {

        if (result != null) {
            try {
                BannerResp resp = IoHandler.getInstance().wire.parseFrom(result, BannerResp.class);
                if (resp.state == 200){
                    List<BannerResp.ObjBanner> objBanner = resp.result.objBanner;

                    banners = new ArrayList<BannerItem>();

                    for(int i=0; i<objBanner.size();i++) {

                        BannerItem banner = new BannerItem();

                        banner.setBannerPic(AppConfig.getFullUrl(objBanner.get(i).bannerPic));
                        banner.setBannerType(objBanner.get(i).bannerType);
                        banner.setRelId(objBanner.get(i).relId);
                        banner.setBannerUrl(objBanner.get(i).bannerUrl);
                        // bannerId may be absent from the response; it is copied only when
                        // present, otherwise the item keeps its own default.
                        if (objBanner.get(i).bannerId != null) {
                            banner.setBannerId(objBanner.get(i).bannerId);
                        }

                        banners.add(banner);

                    }

                   // For an empty list, defaults appear only when no cached payload was used. If
                   // the cache held zero banners, nothing is shown, because cacheLoaded was set
                   // before parsing. A non-200 state or a decode failure also shows nothing.
                   if (banners != null && banners.size() > 0) {
                       presenter.showBanners(banners,false);
                    }
                       else {

                           if (!cacheLoaded) {

                                   loadDefaultBanners();
                               }
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds five fixed banners with pictures resolved through AppConfig.getFullUrl; the first
     * four use type 0 and the last uses type 3, each with its own relId. Replaces the banners
     * field.
     */
    private void loadDefaultBanners(){

        banners = new ArrayList<>();

        BannerItem banner1 = new BannerItem();
        banner1.setBannerPic(AppConfig.getFullUrl("uploads/images/banners/38e64c0c14112774915f6787d4537e15.jpeg"));
        banner1.setBannerType(0);
        banner1.setRelId(51405);
        BannerItem banner2 = new BannerItem();
        banner2.setBannerPic(AppConfig.getFullUrl("uploads/images/banners/018e5f2ac0227b4fa68e15b4ab07f26e.jpeg"));
        banner2.setBannerType(0);
        banner2.setRelId(36759);
        BannerItem banner3 = new BannerItem();
        banner3.setBannerPic(AppConfig.getFullUrl("uploads/images/banners/6c5152cd11fdc49416872c234e1dc2fa.jpeg"));
        banner3.setBannerType(0);
        banner3.setRelId(51397);
        BannerItem banner4 = new BannerItem();
        banner4.setBannerPic(AppConfig.getFullUrl("uploads/images/banners/9319ea308789004ec2ccc8c7cfe6cca8.jpeg"));
        banner4.setBannerType(0);
        banner4.setRelId(32820);
        BannerItem banner5 = new BannerItem();
        banner5.setBannerPic(AppConfig.getFullUrl("uploads/images/banners/bd11539bca27d257a736a2e1012b22c5.jpeg"));
        banner5.setBannerType(3);
        banner5.setRelId(16446);
        banners.add(banner1);
        banners.add(banner2);
        banners.add(banner3);
        banners.add(banner4);
        banners.add(banner5);

        presenter.showBanners(banners, false);
    }

    /**
     * Any decode exception counts as not successful, so the caller just skips caching.
     */
    private boolean isSuccessState(byte[] data) {
        try {
            BannerResp resp = IoHandler.getInstance().wire.parseFrom(data, BannerResp.class);
            return resp.state == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Types other than 0 and 1 are ignored; both accepted types save under the banner message type
     * with the current time.
     */
    public void saveToCache(byte[] data, int type) {
        if (type == 1 || type == 0) {

            if (cache != null)
                cache.save(-268242939, data, System.currentTimeMillis(), 0);

        }
    }
}
