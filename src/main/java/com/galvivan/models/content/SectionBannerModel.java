/*
 * Loads the section list and banner list for a content page and delivers them to a
 * BannerContract.Callback. loadBanners stores the user, login type and callback, then loadData
 * decides the path. With no network, cached replies are parsed, and built-in sections are used
 * when none are cached. With a network, cached replies are shown first, then two socket requests
 * are sent whose replies are parsed into Feed and BannerItem lists and written back to the cache.
 * The callback may therefore receive each list twice: cached first, then fresh.
 */
package com.galvivan.models.content;

import Jjd.messagePush.vo.payservice.req.PayBannerReq;
import Jjd.messagePush.vo.payservice.req.SectionSummaryReq;
import Jjd.messagePush.vo.payservice.resp.PayBannerResp;
import Jjd.messagePush.vo.payservice.resp.SectionSummaryResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.BannerItem;
import com.galvivan.bean.Feed;
import com.galvivan.application.AppApplication;
import com.galvivan.db.CacheStore;
import com.galvivan.contract.BannerContract;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class SectionBannerModel implements BannerContract.Presenter {


    private Context context;
    private long userId;
    /**
     * Callback that receives every parsed result and error; it is replaced on each loadBanners
     * call, so callbacks from earlier requests report to the latest one.
     */
    private BannerContract.Callback view;
    /**
     * Created lazily by loadBanners, so loadData and the parsers rely on loadBanners having run
     * first.
     */
    private CacheStore cache;
    private long loginType;

    public SectionBannerModel(Context context) {
        this.context = context;
    }

    /**
     * Records the request context before loading, because fetchRemote and the parsers read userId,
     * loginType and view from these fields rather than taking parameters.
     */
    @Override
    public void loadBanners(long userId, long loginType, BannerContract.Callback view) {
        this.view = view;
        this.userId = userId;
        this.loginType = loginType;
        if (cache == null) {
            cache = new CacheStore(context);
        }
        loadData();
    }

    private void loadData() {
        // Offline path: only cached data can be shown.
        if (!NetworkUtil2.isNetworkAvailable(AppApplication.appContext)) {
            byte[] bytes = cache.getCache(-267128830, 0);
            if (bytes != null) {
                parseSections(bytes);
            } else {
                // Built-in fallback exists only for sections; banners show nothing when none are
                // cached.
                loadDefaultSections();
            }
            byte[] bytes2 = cache.getCache(-267128831, 0);
            if (bytes2 != null) {
                parseBanners(bytes2);
            }
        } else {
            // Online path: cached replies are pushed to the view immediately so the page is not
            // empty while the network replies are pending.
            if (cache != null) {
                byte[] bytes = cache.getCache(-267128830, 0);
                if (bytes != null) {
                    parseSections(bytes);
                }
                byte[] bytes2 = cache.getCache(-267128831, 0);
                if (bytes2 != null) {
                    parseBanners(bytes2);
                }
            }
            fetchRemote();
        }
    }

    private void fetchRemote() {
        PayBannerReq req = new PayBannerReq.Builder()
                .userId(userId)
                .loginType(loginType)
                .build();
        // Banner request; its loading callback drives the view's loading indicator, and its
        // failures are reported to the view.
        SocketManager.getInstance(context).sendRequest(-267128831, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                view.showLoading();
            }

            @Override
            public void success(MsgCmdVo vo) {
                // Replies carrying a different message type are ignored.
                if (vo != null && vo.getMsgType() == -267128831) {
                    parseBanners(vo.getMsg());
                    // A group value of 0 stores the raw reply under the banner cache key, so the
                    // next offline load can parse it again.
                    cacheResponse(vo.getMsg(), 0, 0);
                }
            }

            @Override
            public void failed(int code) {
                // Codes other than 504, 501 and 503 keep the empty message but still reach
                // showError.
                String msg = "";
                switch (code) {
                    case 504:
                        msg = context.getResources().getString(R.string.noNetwork);
                        break;
                    case 501:
                        msg = context.getResources().getString(R.string.connectFail);
                        break;
                    case 503:
                        msg = context.getResources().getString(R.string.overTime);
                        break;
                }
                view.showError(code, msg);
            }
        });
        SectionSummaryReq req2 = new SectionSummaryReq.Builder()
                .userId(userId)
                .build();
        // Section request: no loading indicator and failures are silently ignored, so any error
        // the view sees comes from the banner request.
        SocketManager.getInstance(context).sendRequest(-267128830, req2.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo vo) {
                if (vo.getMsgType() == -267128830) {
                    parseSections(vo.getMsg());
                    // A group value of 1 stores the reply under the section cache key.
                    cacheResponse(vo.getMsg(), 0, 1);
                }
            }

            @Override
            public void failed(int code) {
            }
        });
    }

    /**
     * Decodes a section reply with the shared wire parser and turns each section into a Feed
     * holding separate album and audio lists. Anything other than state 200 yields no view call,
     * and any exception is only printed, so the view is not told of a bad section reply.
     */
    private void parseSections(byte[] bytes) {
        try {
            SectionSummaryResp resp = IoHandler.getInstance().wire.parseFrom(bytes, SectionSummaryResp.class);
            if (resp.state == 200) {
                List<Feed> feeds = new ArrayList<>();
                List<SectionSummaryResp.Result.ObjSec> objSec = resp.result.objSec;
                for (int i = 0; i < objSec.size(); i++) {
                    Feed feed = new Feed();
                    feed.setSecType(objSec.get(i).secType);
                    feed.setSecName(objSec.get(i).secName);
                    feed.setSpecial(objSec.get(i).isSpecial);
                    List<SectionSummaryResp.Result.ObjSec.ObjSecRel> objSecRel = objSec.get(i).objSecRel;
                    List<Album> albums = new ArrayList<>();
                    List<AudioItem> audios = new ArrayList<>();
                    for (int j = 0; j < objSecRel.size(); j++) {
                        // A related item of type 0 becomes an Album; every other type becomes an
                        // AudioItem.
                        if (objSecRel.get(j).secRelType == 0) {
                            Album album = new Album();
                            // userId is a reference type compared against the long field below, so
                            // it is checked for null first to avoid unboxing a null.
                            if (objSecRel.get(j).userId != null) {
                                album.setUserId(objSecRel.get(j).userId);
                            }
                            album.setAlbumId(objSecRel.get(j).secRelId);
                            album.setAlbumName(objSecRel.get(j).secRelName);
                            // Album covers are built by prefixing a fixed upload path to the
                            // picture name, while audio covers go through FormatUtil.formatPicUrl.
                            album.setCoverUrl("http://www.voiceapp.example/uploads/audio/voice_album/" + objSecRel.get(j).secRelPic);
                            album.setPrice(FormatUtil.formatPrice(objSecRel.get(j).secRelPrice));
                            album.setSpecialPrice(FormatUtil.formatPrice(objSecRel.get(j).secRelSpecial));
                            // Items owned by the current user count as ordered regardless of
                            // isOrder; e.g. with userId 7, an item whose userId is 7 and isOrder
                            // false is still marked ordered, while one whose userId is 8 takes
                            // isOrder.
                            if (objSecRel.get(j).userId != null) {
                                if (objSecRel.get(j).userId == userId) {
                                    album.setOrdered(true);
                                } else {
                                    album.setOrdered(objSecRel.get(j).isOrder);
                                }
                            } else {
                                album.setOrdered(objSecRel.get(j).isOrder);
                            }
                            album.setAlbumType(2);
                            albums.add(album);
                        } else {
                            AudioItem audio = new AudioItem();
                            audio.setAudioId(objSecRel.get(j).secRelId);
                            audio.setAudioName(objSecRel.get(j).secRelName);
                            audio.setCoverUrl(FormatUtil.formatPicUrl(objSecRel.get(j).secRelPic));
                            audio.setPrice(FormatUtil.formatPrice(objSecRel.get(j).secRelPrice));
                            audio.setSpecialPrice(FormatUtil.formatPrice(objSecRel.get(j).secRelSpecial));
                            audios.add(audio);
                        }
                    }
                    feed.setAlbums(albums);
                    feed.setAudios(audios);
                    feeds.add(feed);
                }
                view.showSectionBanners(feeds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a banner reply into BannerItems in server order and shows them only on state 200.
     */
    private void parseBanners(byte[] bytes) {
        try {
            PayBannerResp resp = IoHandler.getInstance().wire.parseFrom(bytes, PayBannerResp.class);
            if (resp.state == 200) {
                List<BannerItem> banners = new ArrayList<>();
                for (PayBannerResp.Result.ObjBanner objBanner : resp.result.objBanner) {
                    BannerItem banner = new BannerItem();
                    banner.setBannerType(objBanner.bannerType);
                    banner.setBannerPic(FormatUtil.formatPicUrl(objBanner.bannerPic));
                    banner.setRelId(objBanner.relId);
                    banner.setBannerId(objBanner.bannerId);
                    banner.setBannerUrl(objBanner.bannerUrl);
                    banner.setOrdered(objBanner.isOrder);
                    banners.add(banner);
                }
                view.showBanners(banners);
            }
        } catch (Exception e) {
            // Unlike section parsing, a decoding failure here is reported to the view as code 404
            // with a null message.
            view.showError(404, null);
            e.printStackTrace();
        }
    }


    //缓存
    public void cacheResponse(byte[] bytes, int msgVer, int gnr) {
        // Only message versions 0 and 1 are stored. Group 1 writes the section key and group 0 the
        // banner key, each stamped with the current time. Any other group value stores nothing.
        if (msgVer == 1 || msgVer == 0) {
            if (cache != null) {
                if (gnr == 1) {
                    cache.saveCache(-267128830, bytes, System.currentTimeMillis(), 0);
                }
                if (gnr == 0) {
                    cache.saveCache(-267128831, bytes, System.currentTimeMillis(), 0);
                }
            }
        }
    }

    //默认专辑
    private void loadDefaultSections() {
        // Hard-coded three-section fallback used only when offline with no cached sections.
        List<Feed> feeds = new ArrayList<>();
        List<Album> albums1 = new ArrayList<>();
        Feed feed1 = new Feed();
        // Section types 1, 2 and 3 are assigned in order, and only the first is flagged special.
        feed1.setSecType(1);
        feed1.setSpecial(true);
        Album album1 = new Album();
        album1.setAlbumId(62);
        album1.setAlbumName("夜莺的歌声");
        album1.setCoverUrl("http://www.voiceapp.example/uploads/audio/voice_album/f802f3fe285bc021700ba905bed3a128.jpg");
        album1.setPrice("0.01");
        album1.setSpecialPrice("0.01");
        album1.setAlbumType(2);

        Album album2 = new Album();
        album2.setAlbumId(58);
        album2.setAlbumName("野良猫神");
        album2.setCoverUrl("http://www.voiceapp.example/uploads/audio/voice_album/b27a488e1fa89235f8e5b4cc59b4f5c5.jpg");
        album2.setPrice("0.01");
        album2.setSpecialPrice("0.01");
        album2.setAlbumType(2);

        albums1.add(album1);
        albums1.add(album2);
        feed1.setAlbums(albums1);

        Feed feed2 = new Feed();
        List<Album> albums2 = new ArrayList<>();
        feed2.setSecType(2);
        feed2.setSpecial(false);
        Album album3 = new Album();
        album3.setAlbumId(49);
        album3.setAlbumName("被解救的姜戈");
        album3.setCoverUrl("http://www.voiceapp.example/uploads/audio/voice_album/da3710ea3835e81c6aac87cb7dc364ef.jpg");
        album3.setPrice("0.01");
        album3.setSpecialPrice("0.01");
        album3.setAlbumType(2);

        Album album4 = new Album();
        album4.setAlbumId(51);
        album4.setAlbumName("那年青春我们很年少");
        album4.setCoverUrl("http://www.voiceapp.example/uploads/audio/voice_album/d82cd2b7d41ffe76ef8d14cdadf9ff14.jpg");
        album4.setPrice("0.01");
        album4.setAlbumType(2);

        albums2.add(album3);
        albums2.add(album4);
        feed2.setAlbums(albums2);

        Feed feed3 = new Feed();
        List<Album> albums3 = new ArrayList<>();
        feed3.setSecType(3);
        feed3.setSpecial(false);
        Album album5 = new Album();
        album5.setAlbumId(49);
        album5.setAlbumName("被解救的姜戈");
        album5.setCoverUrl("http://www.voiceapp.example/uploads/audio/voice_album/da3710ea3835e81c6aac87cb7dc364ef.jpg");
        album5.setPrice("0.01");
        album5.setSpecialPrice("0.01");
        album5.setAlbumType(2);

        Album album6 = new Album();
        album6.setAlbumId(51);
        album6.setAlbumName("那年青春我们很年少");
        album6.setCoverUrl("http://www.voiceapp.example/uploads/audio/voice_album/d82cd2b7d41ffe76ef8d14cdadf9ff14.jpg");
        album6.setPrice("0.01");
        album6.setAlbumType(2);

        albums3.add(album5);
        albums3.add(album6);
        feed3.setAlbums(albums3);

        // Feeds are shown in type order 1, 2, 3.
        feeds.add(feed1);
        feeds.add(feed2);
        feeds.add(feed3);

        view.showSectionBanners(feeds);
    }

}
