/*
 * Builds the home feed, pairing the user's subscribed albums with a list of recommended albums,
 * and keeps both cached in local DAOs. loadFeed reads the caches and stored times, then sends
 * requests for recommendations, for the change list of subscribed albums, and for album details in
 * batches of at most 50 ids. Replies to the recommendation and detail requests come back through
 * success into handleResponse, which saves them. Once the last expected batch arrives, it rereads
 * both DAOs and calls refreshView. refreshView turns the two album lists into Article rows for the
 * DualListCallback. albumIds and updateCounts carry per-album update counts from the change-list
 * reply into the detail replies. pendingIds, pendingSubset, pageCount and receivedPages track the
 * batches. requestSubscriptionUpdate is a separate path that applies server-side deletions and
 * additions since a stored time.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.mainpage.req.RecAlbumReq;
import Jjd.messagePush.vo.mainpage.req.SubAlbumChgReq;
import Jjd.messagePush.vo.mainpage.req.SubscriptionInitReq;
import Jjd.messagePush.vo.mainpage.req.SubscriptionReq;
import Jjd.messagePush.vo.mainpage.resp.RecAlbumResp;
import Jjd.messagePush.vo.mainpage.resp.SubAlbumChgResp;
import Jjd.messagePush.vo.mainpage.resp.SubscriptionIncResp;
import Jjd.messagePush.vo.mainpage.resp.SubscriptionResp;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.bean.Article;
import com.galvivan.bean.FeedException;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AlbumDao;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.RecommendDao;
import com.galvivan.fragment.MainPage_TrendsFragment;
import com.galvivan.presenters.activity.DualListCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;
import com.galvivan.util.TimeUtil;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscriptionFeed implements OnMinaCallBackInterface {
    private AlbumDao albumDao;
    private RecommendDao recommendDao;
    private ConfigStore prefs;
    private Context context;
    /**
     * Subscription rows handed to the view. refreshView clears and refills this same list object
     * on each call.
     */
    private List<Article> listItems = new ArrayList<Article>();
    private List<Article> recommendItems = new ArrayList<Article>();
    /**
     * Read from the DAO for the current user in loadFeed, and read again after the final batch. It
     * must be non-null before refreshView or failed runs.
     */
    private List<Album> subscribedAlbums;
    private List<Album> recommendedAlbums;
    private DualListCallback view;

	
	/**
	 * Copy of the id list passed to the latest requestAlbumInit. pendingSubset holds the ids
	 * actually sent in that request.
	 */
	private List<Long> pendingIds;
    private List<Long> pendingSubset;
    /**
     * Parallel to albumIds: the value at index i is the update count of albumIds.get(i).
     */
    private List<Long> updateCounts;
    private List<Long> albumIds;

    /**
     * Holds the value read from "subscribealbum_update", which requestSubscriptionUpdate sends as
     * lastReqTime.
     */
    private long userId;
    /**
     * Parsed from "recommend_album". Zero selects the first-load path in loadFeed. It is also
     * passed to formatUpdateTime and decides whether update counts are applied.
     */
    private long lastReqTime = 0;

    /**
     * Number of 50-id batches expected when more than 50 ids are pending. It stays 0 for 50 or
     * fewer ids, which makes every reply trigger a redraw.
     */
    private int pageCount = 0;
    private int receivedPages = 0;

	private boolean refreshFlag = false;
	
	/**
	 * Leaves view, pendingIds and pendingSubset null. Only paths that avoid them, such as
	 * updateVoiceCount and requestSubscriptionUpdate with its own callback, work with this
	 * instance.
	 */
	public SubscriptionFeed(Context context) {
        this.context = context;
        albumDao = new AlbumDao(context);
        recommendDao = new RecommendDao(context);
        prefs = ConfigStore.getInstance(context);
	}
	
	public SubscriptionFeed(DualListCallback view, Context context) {
		this.view = view;
        this.context = context;
        albumDao = new AlbumDao(context);
        recommendDao = new RecommendDao(context);
        prefs = ConfigStore.getInstance(context);
        pendingIds = new ArrayList<Long>();
        pendingSubset = new ArrayList<Long>();
	}
	/**
	 * 加载列表
	 */
	public void loadFeed() {
        // Cached data comes first. Whether it is drawn immediately decides which requests follow.
        subscribedAlbums = albumDao.getAlbums("" + AppApplication.currentUser.getUserId());
        recommendedAlbums = recommendDao.getAlbums();
        // The stored value must parse as a long, or Long.parseLong throws before any request is
        // sent.
        lastReqTime = Long.parseLong(prefs.getValue("recommend_album"));
        pageCount = 0;
        // With cached recommendations, the cache is drawn at once, and the requests below then
        // refresh both lists.
        if (recommendedAlbums.size() > 0) {
            refreshView();
        } else {
            // With no cached recommendations and no stored time, details are fetched from locally
            // known subscription ids if any exist, otherwise the server's change list is fetched.
            // The recommendation request is sent in both cases, and return skips the general path.
            // A nonzero time with an empty cache falls through to it.
            if (lastReqTime == 0) {
                List<Long> albumIdList = StringUtils.splitToLongList(AppApplication.currentUser.getSubscribeAlbumIds());
                if (albumIdList.size() > 0) {
                    if (albumIdList != null && albumIdList.size() > 50) {
                        // For example, 120 ids gives ceil(2.4) = 3 batches. Exactly 50 ids leaves
                        // pageCount at 0.
                        pageCount = (int) Math.ceil(albumIdList.size() / 50.0);
                    }
                    requestAlbumInit(albumIdList);
                } else {
                    lastReqTime = 0;
                    requestSubscriptions();
                }
                RecAlbumReq recAlbumReq = new RecAlbumReq.Builder().userId(AppApplication.currentUser.getUserId()).build();
                SocketManager.getInstance(context).sendRequest(-268177404, recAlbumReq.toByteArray(), this);
                return;
            }
        }
        RecAlbumReq recAlbumReq = new RecAlbumReq.Builder().userId(AppApplication.currentUser.getUserId()).build();
        SocketManager.getInstance(context).sendRequest(-268177404, recAlbumReq.toByteArray(), this);

        requestSubscriptions();
    }

    /**
     * The subscription list starts with a type-3 header, followed by type-1 rows or a single
     * type-4 placeholder when empty. The recommendation list starts with a type-0 header, followed
     * by type-2 rows.
     */
    private void refreshView() {
        try {
            if (listItems.size() > 0) listItems.clear();
            if (recommendItems.size() > 0) recommendItems.clear();

            listItems.add(new Article(3));
            if (subscribedAlbums.size() > 0) {
                // Sorts the cached list in place by Album's own ordering.
                Collections.sort(subscribedAlbums);
                for (int i = 0; i < subscribedAlbums.size(); i++) {
                    if(subscribedAlbums.get(i).getUnreadCount() > 0) {
                        AppConfig.subscribeUpdateFlag = 1;
                        // Posts one event per album with unread items, so three such albums post
                        // three events.
                        EventBus.getDefault().post(new RefreshEvent("MainPage_TrendsFragment"));
                    }
                    listItems.add(new Article(1, subscribedAlbums.get(i)));
                }
            } else {
                listItems.add(new Article(4));
            }
            recommendItems.add(new Article(0));
            for (int i = 0; i < recommendedAlbums.size(); i++) {
                recommendItems.add(new Article(2, recommendedAlbums.get(i)));
            }
            view.onSuccess(listItems, recommendItems);
        }catch (FeedException e){
            e.printStackTrace();
            if(view != null){
                view.onSuccess(listItems, recommendItems);
            }
        }
    }

    /**
     * Asks for changes since lastReqTime, page 1 with size 20. The reply returns album ids and
     * their update counts as parallel arrays.
     */
    public void requestSubscriptions() {
        SubscriptionReq subscriptionReq = new SubscriptionReq.Builder()
                .userId(AppApplication.currentUser.getUserId())
                .lastReqTime(lastReqTime)
                .page(1)
                .pageSize(20)
                .build();
        SocketManager.getInstance(context).sendRequest(-268177392, subscriptionReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                // Empty replies, other types and non-200 states are dropped silently. failed is
                // empty too, so the view gets no callback on these paths.
                if (msg != null && msg.getMsg() != null
                        && msg.getMsg().length > 0 && msg.getMsgType() == -268177392) {
                    SubscriptionIncResp response;
                    try {
                        response = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), SubscriptionIncResp.class);
                        long state = response.state;
                        if (state == 200) {
                            albumIds = response.result.albumIdArray;
                            updateCounts = response.result.updCountArray;

                            // When the flag is set, the reply only raises the update flag and
                            // posts an event per album with new items. Otherwise details are
                            // requested for every returned id.
                            if(refreshFlag) {
                                for (int i = 0; i < updateCounts.size(); i++) {
                                    if(updateCounts.get(i) > 0) {
                                        AppConfig.subscribeUpdateFlag = 1;
                                        EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                                    }
                                }
                            } else {
                                if (albumIds != null && albumIds.size() > 50){
                                    pageCount = (int) Math.ceil(albumIds.size() / 50.0);
                                }
                                requestAlbumInit(albumIds);
                            }
                        }
                    } catch (IOException e) { e.printStackTrace();}catch (Exception e) {e.printStackTrace();}
                }
            }

            @Override
            public void failed(int errorMsg) {

            }
        });
    }

    /**
     * Called through success for both the detail-batch replies and the recommendation reply.
     */
    public void handleResponse(MsgCmdVo msg) {
        if (msg != null) {
            if (msg.getMsgType() == -268177401) {
                SubscriptionResp response;
                try {
                    response = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), SubscriptionResp.class);
                    final List<SubscriptionResp.ObjAlbum> objAlbum = response.result.objAlbum;
                    List<Album> albums = new ArrayList<Album>();
                    // Counted before any content is checked, so an empty batch still counts toward
                    // pageCount.
                    receivedPages++;
                    if (objAlbum.size() > 0) {
                        for (SubscriptionResp.ObjAlbum obj : objAlbum) {
                             Album a = new Album();
                             a.setAlbumId(obj.albumId);
                             a.setUserId(obj.userId);
                             a.setAlbumName(obj.albumName);
                             a.setAlbumCover(AppConfig.getFullUrl(obj.albumCover));
                             a.setCreateTime(obj.createTime);
                             a.setVoiceCount(obj.albumVoiceCount);
                             a.setSubscribeCount(obj.subscribeCount);
                             a.setUpdateTimeText(TimeUtil.formatUpdateTime(obj.lastUpdTime, lastReqTime));
                             a.setCategory(obj.albumType);
                            a.setAlbumDesc(obj.albumDesc);
                            a.setLastUpdTime(obj.lastUpdTime);
                            a.setSubscriberId(AppApplication.currentUser.getUserId());
                            if (obj.clickTime != null) {
                                a.setClickTime(obj.clickTime);
                            }
                            // Counts are copied by matching album id only when a change list is
                            // known and lastReqTime is nonzero. Ids missing from the change list
                            // keep the Album default.
                            if (albumIds != null && lastReqTime != 0) {
                                for (int i = 0; i < albumIds.size(); i++) {
                                    if (a.getAlbumId() == albumIds.get(i))
                                        a.setUpdateCount(updateCounts.get(i));
                                }
                            } else {
                                a.setUpdateCount(0);
                            }

                            albums.add(a);
                        }
                        // Saved rows carry the current user as subscriber, which is how getAlbums
                        // later finds them.
                        albumDao.saveAlbums(albums);
                    }

                    // more than one batch was pending: drop the batch just received and request the rest
                    if (pendingIds.size() > 50) {
                        // id is a primitive long, so it boxes and remove(Object) deletes by value,
                        // not by index.
                        for (long id : pendingSubset) {
                            pendingIds.remove(id);
                        }
                        // A copy is needed because requestAlbumInit clears pendingIds before
                        // filling it from its argument. Passing pendingIds itself would empty it.
                        // With 120 ids, the batches are 50, 50 and 20: after the third reply only
                        // 20 remain, so no further request is sent.
                        List<Long> proxyList = new ArrayList<Long>();
                        proxyList.addAll(pendingIds);
                        requestAlbumInit(proxyList);
                    }
                } catch (Exception e) { e.printStackTrace(); }
            } else if (msg.getMsgType() == -268177404) {
                try {
                    RecAlbumResp recAlbumResp;
                    recAlbumResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), RecAlbumResp.class);
                    // The next loadFeed parses this value with Long.parseLong.
                    prefs.putValue("recommend_album", recAlbumResp.thisReqTime);
                    final List<RecAlbumResp.ObjRecAlbum> objRecAlbum = recAlbumResp.objRecAlbum;

                    List<Album> albums = new ArrayList<Album>();
                    for (RecAlbumResp.ObjRecAlbum obj : objRecAlbum) {
                            Album a = new Album();
                            a.setAlbumId(obj.albumId);
                            a.setUserId(obj.userId);
                            a.setAlbumName(obj.albumName);
                            a.setAlbumCover(AppConfig.getFullUrl(obj.albumCover));
                            a.setCreateTime(obj.createTime);
                            a.setVoiceCount(obj.albumVoiceCount);
                            a.setSubscribeCount(obj.subscribeCount);
                            a.setUpdateTimeText(TimeUtil.formatUpdateTime(obj.lastUpdTime, lastReqTime));
                            a.setCategory(obj.albumType);
                            a.setAlbumDesc(obj.albumDesc);
                            a.setFriendSubscribeCount(obj.friendSubscribeCount);
                            // Records the reply's request time rather than the album's own update
                            // time.
                            a.setLastUpdTime(recAlbumResp.thisReqTime);
                            albums.add(a);
                        }
                        // Clearing first makes the recommendation cache exactly this reply's list.
                        recommendDao.clear();
                        recommendDao.saveAlbums(albums);
                } catch (Exception e) { e.printStackTrace(); }
            }

            // Runs after every message type, including recommendations. With pageCount 0, any
            // response rereads both DAOs. With batches, only the response that brings
            // receivedPages to pageCount does so, and the counter then restarts. The view is
            // redrawn with both lists, either of which may be empty.
            if (receivedPages == pageCount || pageCount == 0) {
                // Resets the counter for the next run of batches.
                receivedPages = 0;
                if (subscribedAlbums.size() > 0) {
                    subscribedAlbums.clear();
                }
                if (recommendedAlbums.size() > 0) {
                    recommendedAlbums.clear();
                }
                subscribedAlbums = albumDao.getAlbums("" + AppApplication.currentUser.getUserId());
                recommendedAlbums = recommendDao.getAlbums();
                refreshView();
            }
        }
    }

    // requests at most 50 albums at a time; the rest follow once the response arrives
    private void requestAlbumInit(final List<Long> albumIds) {
        pendingIds.clear();
        pendingIds.addAll(albumIds);
        SubscriptionInitReq subscriptionInitReq;
        if (!albumIds.isEmpty()) {
            if (albumIds.size() > 50) {
                // For example, 120 ids sends indices 70 to 119.
                pendingSubset = albumIds.subList(albumIds.size() - 50, albumIds.size());
                subscriptionInitReq = new SubscriptionInitReq.Builder()
                        .userId(AppApplication.currentUser.getUserId())
                        .albumIdArray(pendingSubset)
                        .build();

                SocketManager.getInstance(context).sendRequest(-268177401, subscriptionInitReq.toByteArray(), this);
            } else {
                pendingSubset = albumIds;
                subscriptionInitReq = new SubscriptionInitReq.Builder()
                        .userId(AppApplication.currentUser.getUserId())
                        .albumIdArray(albumIds)
                        .build();

                SocketManager.getInstance(context).sendRequest(-268177401, subscriptionInitReq.toByteArray(), this);
            }
        }
    }
	
	
	/**
	 * Sets the stored updateVoiceCount column to "0" for one album and user, passing column names
	 * and values as parallel arrays.
	 */
	public void updateVoiceCount(String albumId, String userId) {
        if(albumDao != null){
            String[] childName = {"updateVoiceCount"};
            String[] childValue = {"0"};
            albumDao.updateAlbum(albumId, userId, childName, childValue);
        }
    }

    @Override
    public void loading() {

    }

    @Override
    public void success(MsgCmdVo msg) {
        handleResponse(msg);
    }

    @Override
    public void failed(int errorMsg) {
        // Only codes 503 and 504 are handled, and any other failure is ignored. With no cached
        // subscriptions the view gets the error code. Otherwise the cached lists are redrawn.
        if (errorMsg == 503 || errorMsg == 504) {
            if (subscribedAlbums.size() == 0) {
                view.onError(errorMsg);
            } else {
                refreshView();
            }
        }
    }

    /**
     * Sends the stored change time. On a 200 reply it saves the new time, deletes albums the
     * server removed, and updates or inserts the changed ones. On success the callback receives
     * null lists. A send failure or an exception gives onError(0), and a non-200 state gives no
     * callback at all. The userId parameter, not the field, keys every DAO call.
     */
    public void requestSubscriptionUpdate(long userId, DualListCallback callback) {
        this.userId = Long.parseLong(prefs.getValue("subscribealbum_update"));
        SubAlbumChgReq subAlbumChgReq = new SubAlbumChgReq.Builder()
                .lastReqTime(this.userId)
                .userId(userId)
                .build();

        SocketManager.getInstance(context).sendRequest(-268177387, subAlbumChgReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                SubAlbumChgResp response;
                if (msg.getMsgType() == -268177387) {
                    try {
                        response = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), SubAlbumChgResp.class);
                        long state = response.state;

                        if (state == 200) {
                            prefs.putValue("subscribealbum_update", response.result.lastReqTime);

                            final List<SubAlbumChgResp.ObjAlbum> objAlbum = response.result.objAlbum;
                            final List<Long> delAlbumIdArray = response.result.delAlbumIdArray;
                            if (delAlbumIdArray.size() > 0) {
                                MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE = true;
                                for (long delAlbumId : delAlbumIdArray) {
                                    albumDao.deleteAlbum("" + delAlbumId, "" + userId);
                                }
                            }

                            List<Album> albums = new ArrayList<Album>();

                            if(objAlbum.size() > 0) {
                                MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE = true;
                                for(SubAlbumChgResp.ObjAlbum obj : objAlbum){
                                    Album a = new Album();
                                    // Albums already stored for this user change only cover, name
                                    // and description, so their counts and read state are kept.
                                    if(albumDao.hasAlbum("" + obj.albumId, "" + userId)){
                                        String[] childName = {"albumCover", "albumName", "albumDesc"};
                                        String[] childValue = {AppConfig.getFullUrl(obj.albumCover), obj.albumName, obj.albumDesc};
                                        albumDao.updateAlbum("" + obj.albumId, "" + userId, childName, childValue);
                                    } else {
                                        a.setAlbumId(obj.albumId);
                                        a.setUserId(obj.userId);
                                        a.setAlbumName(obj.albumName);
                                        a.setAlbumCover(AppConfig.getFullUrl(obj.albumCover));
                                        a.setCreateTime(obj.createTime);
                                        a.setVoiceCount(obj.albumVoiceCount);
                                        a.setSubscribeCount(obj.subscribeCount);
                                        // Uses the recommendation time field, not the time just
                                        // saved for this update.
                                        a.setUpdateTimeText(TimeUtil.formatUpdateTime(obj.lastUpdTime, lastReqTime));
                                        a.setCategory(obj.albumType);
                                        a.setAlbumDesc(obj.albumDesc);

                                        albums.add(a);
                                    }
                                }
                                if(albums.size() > 0) {
                                    albumDao.saveAlbums(albums);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(null, null);
                            }
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onError(0);
                        }
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int errorMsg) {
                if (callback != null) {
                    callback.onError(0);
                }
            }
        });
    }
}
