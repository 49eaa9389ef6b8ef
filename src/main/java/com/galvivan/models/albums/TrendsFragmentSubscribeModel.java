package com.galvivan.models.albums;

import Jjd.messagePush.vo.mainpage.req.SubscriptionInitReq;
import Jjd.messagePush.vo.mainpage.resp.RecAlbumResp;
import Jjd.messagePush.vo.mainpage.resp.SubscriptionIncResp;
import Jjd.messagePush.vo.mainpage.resp.SubscriptionResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.bean.AlbumAdapterItem;
import com.galvivan.bean.IllegalFalgExeption;
import com.galvivan.bean.UpdateRedDot;
import com.galvivan.db.AlbumRecommendDao;
import com.galvivan.db.AlbumSubscribeDao;
import com.galvivan.db.CacheControllerDao;
import com.galvivan.presenters.interfaces.TrendsFragmentInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.StringTools;
import com.galvivan.util.TimeUtils;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model behind the subscription tab of the trends screen. It shows cached subscribed and
 * recommended albums, then fetches changed subscription ids, album details in batches of 50, and
 * recommended albums over the socket. It is the listener for the batch and recommendation
 * responses.
 */
public class TrendsFragmentSubscribeModel implements OnMinaCallBackInterface {
    private TrendsFragmentInterface trendsFragmentInterface;//presenter回调
    // 列表数据
    private List<AlbumAdapterItem> mySubscriptions = new ArrayList<>();     //我的订阅
    private List<AlbumAdapterItem> recommendedAlbums = new ArrayList<>();   //推荐订阅
    private long lastRequestTime = 0;                                       //最后访问时间
    private int pageCount = 0;                                              //总页数
    private int page = 0;                                                   //请求页数
    /**
     * Once getAlbumListForRed sets this, every later incremental response only raises the red dot
     * and loads no album details.
     */
    private boolean isForRed = false;
    //列表数据
    private List<Album> albumList;
    //数据库
    private AlbumSubscribeDao albumSubscribeDao;
    private Context context;
    private AlbumRecommendDao albumRecommendDao;
    private List<Album> recommendalbumList;
    private CacheControllerDao controllerDao;

    //保存活对象
    private List<Long> liveList;
    private List<Long> reqList;
    private List<Album> albumListToRed;
    private List<Long> list;
    private List<Long> redList;

    public TrendsFragmentSubscribeModel(TrendsFragmentInterface trendsFragmentInterface, Context context) {
        this.trendsFragmentInterface = trendsFragmentInterface;
        this.context = context;
        albumSubscribeDao = new AlbumSubscribeDao(context);
        albumRecommendDao = new AlbumRecommendDao(context);
        controllerDao = CacheControllerDao.getInstance(context);
        liveList = new ArrayList<Long>();
        reqList = new ArrayList<Long>();
    }

    /**
     * Shows cached data when cached recommendations exist. Otherwise, if no recommendation request
     * was ever recorded, it loads details for the consumer's own subscribed ids. Failing that, it
     * asks for an incremental update since the stored time.
     */
    public void loadCache() {        // 显示数据的缓存
        albumList = albumSubscribeDao.selectAlbumList(AppApplication.consumer.getUserId() + "");
        recommendalbumList = albumRecommendDao.setAlbumData();
        lastRequestTime = Long.parseLong(controllerDao.getUpdateTime("recommend_album"));
        if (recommendalbumList.size() > 0) {
            getDataFromLoad();
        } else if (lastRequestTime == 0) {
            List<Long> list = StringTools.stringToIdList(AppApplication.consumer.getSubscribeAlbumIdArray());
            if (list.size() > 0) {
                if (list != null) {
                    if (list.size() > 50) {
                        // For example, 120 ids give ceil(2.4) = 3 pages.
                        // With 50 or fewer, pageCount is 0, which means a single batch.
                        pageCount = (int) Math.ceil(list.size() / 50.0);
                    } else {
                        pageCount = 0;
                    }
                }
                initAlbum(list);
            } else {
                sentRequest();
            }
            SocketManager.getInstance(context).getRecAlbum(AppApplication.consumer.getUserId(), this);
            // Returns so the recommendation request is not sent a second time below.
            return;
        }
        SocketManager.getInstance(context).getRecAlbum(AppApplication.consumer.getUserId(), this);
        sentRequest();

    }

    /**
     * Rebuilds both adapter lists from albumList and recommendalbumList. Item 3 always heads the
     * subscriptions, and item 0 always heads the recommendations.
     */
    private void getDataFromLoad() {
        try {
            if (mySubscriptions.size() > 0) {
                mySubscriptions.clear();
            }
            if (recommendedAlbums.size() > 0) {
                recommendedAlbums.clear();
            }
            mySubscriptions.add(new AlbumAdapterItem(3));
            if (albumList.size() > 0) {
                // Sorts by Album's own ordering before the items are built, so the adapter order
                // follows it.
                Collections.sort(albumList);
                for (int i = 0; i < albumList.size(); i++) {
                    if (albumList.get(i).getUpdate_voice_count() > 0) {
                        BasicUtil.trends_subscribe_has_dynamic = 1;
                        // Posted once for every album with new voices, not once in total.
                        EventBus.getDefault().post(new UpdateRedDot("MainPage_TrendsFragment"));
                    }
                    mySubscriptions.add(new AlbumAdapterItem(1, albumList.get(i)));
                }
            } else {
                // Added only when there are no subscribed albums.
                mySubscriptions.add(new AlbumAdapterItem(4));
            }
            recommendedAlbums.add(new AlbumAdapterItem(0));
            for (int i = 0; i < recommendalbumList.size(); i++) {
                recommendedAlbums.add(new AlbumAdapterItem(2, recommendalbumList.get(i)));
            }
            trendsFragmentInterface.successDataFromSocketAndHttp(mySubscriptions, recommendedAlbums);
        } catch (IllegalFalgExeption illegalFalgExeption) {
            illegalFalgExeption.printStackTrace();
            if (trendsFragmentInterface != null) {
                // Still delivers whatever items were built before the exception.
                trendsFragmentInterface.successDataFromSocketAndHttp(mySubscriptions, recommendedAlbums);
            }
        }
    }

    public void sentRequest() {
        SocketManager.getInstance(context).getTrendsSubscribe(AppApplication.consumer.getUserId(), lastRequestTime, 1, new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                if (msg.getMsgType() == -268177392) {
                    try {
                        SubscriptionIncResp tResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), SubscriptionIncResp.class);
                        if (tResp.state == 200) {
                            // list and redList are parallel: redList.get(i) is the update count
                            // for album list.get(i). getTrendsSubscribeData matches them by index.
                            list = tResp.result.albumIdArray;
                            redList = tResp.result.updCountArray;
                            if (isForRed) {
                                for (int i = 0; i < redList.size(); i++) {
                                    if (redList.get(i) > 0) {
                                        BasicUtil.trends_subscribe_has_dynamic = 1;
                                        EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));
                                    }
                                }
                            } else {
                                if (list != null) {
                                    if (list.size() > 50) {
                                        pageCount = (int) Math.ceil(list.size() / 50.0);
                                    } else {
                                        pageCount = 0;
                                    }
                                }
                                initAlbum(list);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures of the incremental request are ignored and the screen gets no callback.
            @Override
            public void failed(int respCode) {

            }
        });
    }

    //用于更新红点数据，通过增量更新接口获取
    public void getAlbumListForRed(long user_id) {//根据数据库中数据获取所有专辑的最后维护时间，比较取出最长时间并更新lastRequestTime变量
        albumListToRed = albumSubscribeDao.selectAlbumList(user_id + "");
        long mUpdateTime = 0;
        if (albumListToRed != null) {
            if (albumListToRed.size() > 0) {
                for (int i = 0; i < albumListToRed.size(); i++) {
                    // Ends with lastRequestTime holding the largest updateTime seen, unless the
                    // loop returns early.
                    if (albumListToRed.get(i).getUpdateTime() > mUpdateTime) {
                        mUpdateTime = albumListToRed.get(i).getUpdateTime();
                        lastRequestTime = albumListToRed.get(i).getUpdateTime();
                    } else {
                        lastRequestTime = mUpdateTime;
                    }
                    if (albumListToRed.get(i).getUpdate_voice_count() > 0) {
                        BasicUtil.trends_subscribe_has_dynamic = 1;
                        EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));
                        // The red dot is already raised, so no incremental request is sent.
                        return;
                    }
                }
            }
        }
        // With no stored albums, lastRequestTime keeps its earlier value. No request is made while
        // it is 0.
        if (lastRequestTime != 0) {
            isForRed = true;
            sentRequest();
        }
    }

    public void getTrendsSubscribeData(MsgCmdVo msg) {
        if (msg != null) {
            int MsgType = msg.getMsgType();
            if (MsgType == -268177401) {
                try {
                    SubscriptionResp parseFrom = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), SubscriptionResp.class);
                    List<SubscriptionResp.ObjAlbum> objAlbum = parseFrom.result.objAlbum;
                    // Counted once per batch response and compared with pageCount below.
                    page++;
                    List<Album> albumlist = new ArrayList<Album>();
                    // 获取专辑信息成功
                    if (objAlbum.size() > 0) {
                        for (SubscriptionResp.ObjAlbum mObj : objAlbum) {
                            Album myAlbum = new Album();
                            myAlbum.setAlbumId(mObj.albumId);
                            myAlbum.setUserId(mObj.userId);
                            myAlbum.setAlbum_name(mObj.albumName);
                            myAlbum.setAlbum_cover(BasicUtil.getPictureAddress(mObj.albumCover));
                            myAlbum.setCreate_time(mObj.createTime);
                            myAlbum.setAlbum_voice_count(mObj.albumVoiceCount);
                            myAlbum.setSubscribe_count(mObj.subscribeCount);
                            myAlbum.setLast_update_time(TimeUtils.timeFormate(mObj.lastUpdTime, lastRequestTime));
                            myAlbum.setLevel(mObj.albumType);
                            myAlbum.setAlbum_desc(mObj.albumDesc);
                            myAlbum.setUpdateTime(mObj.lastUpdTime);
                            myAlbum.setOwnerId(AppApplication.consumer.getUserId());
                            if (mObj.clickTime != null) {
                                myAlbum.setClickTime(mObj.clickTime);
                            }
                            // Without an incremental id list, or on a first load, the update count
                            // is 0.
                            if (list != null && lastRequestTime != 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (myAlbum.getAlbumId() == list.get(i)) {
                                        myAlbum.setUpdate_voice_count(redList.get(i));
                                    }
                                }
                            } else {
                                myAlbum.setUpdate_voice_count(0);
                            }
                            albumlist.add(myAlbum);
                        }

                        // Stored before the next batch is requested, so the final reload from the
                        // database sees every batch.
                        albumSubscribeDao.insert(albumlist);
                        //如果活跃订阅专辑超过50，则移除已请求的部分，继续请求剩余的专辑
                        if (liveList.size() > 50) {
                            for (long l : reqList) {
                                liveList.remove(l);
                            }
                            List<Long> list = new ArrayList<>();
                            list.addAll(liveList);
                            initAlbum(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (MsgType == -268177404) {
                try {
                    RecAlbumResp parseFrom = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), RecAlbumResp.class);
                    // Storing the response time under "recommend_album" makes the next loadCache
                    // see a non-zero time and take the incremental path.
                    controllerDao.updateUpdateTime("recommend_album", parseFrom.thisReqTime);
                    List<RecAlbumResp.ObjRecAlbum> objAlbum = parseFrom.objRecAlbum;
                    List<Album> recAlbumList = new ArrayList<Album>();
                    for (RecAlbumResp.ObjRecAlbum mObj : objAlbum) {
                        Album album = new Album();
                        album.setAlbumId(mObj.albumId);
                        album.setUserId(mObj.userId);
                        album.setAlbum_name(mObj.albumName);
                        album.setAlbum_cover(BasicUtil.getPictureAddress(mObj.albumCover));
                        album.setCreate_time(mObj.createTime);
                        album.setAlbum_voice_count(mObj.albumVoiceCount);
                        album.setSubscribe_count(mObj.subscribeCount);
                        album.setLast_update_time(TimeUtils.timeFormate(mObj.lastUpdTime, lastRequestTime));
                        album.setLevel(mObj.albumType);
                        album.setAlbum_desc(mObj.albumDesc);
                        album.setFriendSubscribeCount(mObj.friendSubscribeCount);
                        // Uses the response time, not the album's own last update time.
                        album.setUpdateTime(parseFrom.thisReqTime);
                        recAlbumList.add(album);
                    }
                    albumRecommendDao.insert(recAlbumList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //仅在所有分页获取结束后再操作
            if (page == pageCount || pageCount == 0) {
                page = 0;
                if (albumList.size() > 0) {
                    albumList.clear();
                }
                if (recommendalbumList.size() > 0) {
                    recommendalbumList.clear();
                }
                albumList = albumSubscribeDao.selectAlbumList(AppApplication.consumer.getUserId() + "");
                recommendalbumList = albumRecommendDao.setAlbumData();
                //recommendalbumList有是否加载过推荐数据的标识而 albumList没有
                // A recommendation reply without albums is marked by the time it stored.
                if (recommendalbumList.size() > 0 || Long.parseLong(controllerDao.getUpdateTime("recommend_album")) != 0) {
                    getDataFromLoad();
                }
            }

        }
    }


    /**
     * Resets the stored update count of one album for one owner to "0". Field names and values are
     * passed as strings.
     */
    public void setUpdateVoiceCount(String albumId, String ownerId) {

        if (albumSubscribeDao != null) {

            String[] fileds = new String[]{"updateVoiceCount"};

            String[] beUpdate = new String[]{"0"};
            albumSubscribeDao.updateAlbum(albumId, ownerId, fileds, beUpdate);
        }
    }


    /**
     * 分批请求订阅专辑详情，每批最多50个
     */
    private void initAlbum(List<Long> idArray) {
        // liveList is a copy of the ids still to fetch, and reqList is the batch just sent.
        liveList.clear();
        liveList.addAll(idArray);
        if (!idArray.isEmpty()) {
            if (idArray.size() > 50) {
                //保证请求的是最新更新的50个
                reqList = idArray.subList(idArray.size() - 50, idArray.size());
                SubscriptionInitReq req = new SubscriptionInitReq.Builder().userId(AppApplication.consumer.getUserId()).albumIdArray(reqList).build();
                SocketManager.getInstance(context).sendRequest(-268177401, req.toByteArray(), this);
            } else {
                reqList = idArray;
                SubscriptionInitReq req = new SubscriptionInitReq.Builder().userId(AppApplication.consumer.getUserId()).albumIdArray(idArray).build();
                SocketManager.getInstance(context).sendRequest(-268177401, req.toByteArray(), this);
            }
        }
    }

    @Override
    public void loading() {

    }

    @Override
    public void success(MsgCmdVo msg) {
        getTrendsSubscribeData(msg);
    }

    @Override
    public void failed(int respCode) {
        if (respCode == 503 || respCode == 504) {//超时或者无网络
            //     获取我的订阅专辑
            if (albumList.size() == 0) {
                trendsFragmentInterface.failDataFromSocketAndHttp(respCode);
            } else {
                getDataFromLoad();
            }
        }
    }
}
