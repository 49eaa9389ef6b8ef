/*
 * Fetches a user's collection records over the socket, stores them through CollectDao and reports
 * them to a CollectList callback. getCollectList picks a path from the cached "collect" update
 * time. With none, it pages through the ids saved on the consumer; if there are none there either,
 * it asks for changed ids and creates the default collection. With a cached time, it shows the
 * stored rows at once and then asks for changed ids. Worker threads and socket callbacks write
 * rows and refill the shared mCollectList, then post codes to mHandler, which calls the callback.
 * The last fetched page saves the update time and then shows the list or creates the default
 * collection.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.user.resp.AddFavoritesResp;
import Jjd.messagePush.vo.user.resp.FavoritesListForIdResp;
import Jjd.messagePush.vo.user.resp.FavoritesListIncResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Collect;
import com.galvivan.db.CacheControllerDao;
import com.galvivan.db.CollectDao;
import com.galvivan.presenters.interfaces.CollectList;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollectListModel implements CollectList.IModel {

    /**
     * These are the what codes posted to mHandler; any other what is handled as a failure code.
     */
    private static final int LOADING_CODE = 100;
    private static final int SUCCESS_CODE = 200;

    private long mUserId;
    /**
     * Set only when the first sync pages through the consumer's saved ids. It makes the last page
     * check for the default collection and take the cache time from the DAO instead of
     * mIncReqTime.
     */
    private boolean mIsInit = false;
    /**
     * Server time from the latest incremental reply, saved as the cache time once the changed ids
     * have all been fetched.
     */
    private long mIncReqTime;
    private CacheControllerDao mCacheControlDao;

    /**
     * onSuccess receives this same list object, and getDataFromDB clears and refills it from
     * callback threads.
     */
    private ArrayList<Collect> mCollectList = new ArrayList<>();
    private List<Long> mCollectIdArray = new ArrayList<>();
    /**
     * Replaced on every getCollectList call, so mHandler reports to the latest caller.
     */
    private CollectList.GetCollectListCallback mCallback;
    private Context mContext;
    private CollectDao mCollectDao;

    public CollectListModel(Context context) {
        this.mContext = context;
        this.mCollectDao = new CollectDao(context);
        this.mCacheControlDao = CacheControllerDao.getInstance(context);
    }


    @Override
    public void getCollectList(long userId, CollectList.GetCollectListCallback callback) {
        this.mCallback = callback;
        this.mUserId = userId;

        // The cached time chooses the path, and 0 is treated as no earlier sync.
        long lastUpdTime = Long.parseLong(mCacheControlDao.getUpdateTime("collect"));
        long nowSeconds = new Date().getTime() / 1000;

        if (lastUpdTime == 0L) {
            // On the first load, the consumer's saved id string is turned into a list of ids.
            this.mCollectIdArray = StringTools.stringToIdList(AppApplication.consumer.getCollectIdArray());
            if (this.mCollectIdArray == null || mCollectIdArray.isEmpty()) {
                // With no saved ids, the changed-ids request from time 0 and the
                // default-collection creation run at the same time.
                new GetCollectListIncThread(lastUpdTime).start();
                createDefaultCollect();
            } else {
                this.mIsInit = true;
                // All saved ids are paged from index 0, and mIsInit makes the last page run the
                // first-load finishing steps.
                new GetCollectListThread(0, mCollectIdArray).start();
            }
        } else {
            // Cached rows are shown at once, and the incremental request then brings changes since
            // lastUpdTime.
            getDataFromDB();
            new GetCollectListIncThread(lastUpdTime).start();
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * 从数据库读取收藏夹列表
     */
    private void getDataFromDB() {
        // The list is refilled in place, so the list already handed to onSuccess sees the new
        // rows.
        mCollectList.clear();
        mCollectList.addAll(mCollectDao.getCollectList(mUserId));
        if (mHandler != null) {
            // The callback then reads mCollectList on mHandler's thread.
            mHandler.sendEmptyMessage(SUCCESS_CODE);
        }
    }

    /**
     * 是否包含默认收藏夹
     */
    private boolean containDefault(List<Collect> collects) {
        for (Collect collect : collects) {
            // Matched by exact name only, not by id.
            if ("默认收藏夹".equals(collect.getCollectName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建默认收藏夹
     */
    private void createDefaultCollect() {
        // On a non-200 state, a parse error or failed(), nothing is posted, so the caller gets no
        // result from this path.
        SocketManager.getInstance(mContext).addCollect(mUserId, "默认收藏夹", new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                try {
                    // Only a reply of the expected message type is parsed.
                    if (msgCmdVo.getMsgType() == -268111789) {
                        AddFavoritesResp addFavoritesResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), AddFavoritesResp.class);
                        if (addFavoritesResp.state == 200) {
                            // The new row starts empty, with no voice ids, no cover and zero
                            // voices, and takes the server's id and time.
                            Collect collect = new Collect();
                            collect.setCollectId(addFavoritesResp.result.favoriteId);
                            collect.setCollectName("默认收藏夹");
                            collect.setVoiceIdArray("");
                            collect.setCollectCover("");
                            collect.setUpdateTime(addFavoritesResp.result.lastTime);
                            collect.setVoiceCount(0);
                            collect.setOwnerId(mUserId);
                            mCollectDao.insertCollect(collect);
                            // Rereads all rows so the new default shows together with the rest.
                            getDataFromDB();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int respCode) {

            }
        });
    }

    /**
     * 获取用户最新收藏夹列表
     */
    class GetCollectListIncThread extends Thread implements OnMinaCallBackInterface {

        private long mLastUpdTime;

        /**
         * The time sent with the request, which is 0 on the first sync.
         */
        public GetCollectListIncThread(long lastReqTime) {
            this.mLastUpdTime = lastReqTime;
        }

        @Override
        public void run() {
            // Replies come back through this object's loading, success and failed methods.
            SocketManager.getInstance(mContext).getCollectListInc(mUserId, mLastUpdTime, this);
        }

        @Override
        public void loading() {
            if (mHandler != null) {
                // Lets the caller show progress while the request is pending.
                mHandler.sendEmptyMessage(LOADING_CODE);
            }
        }

        @Override
        public void success(MsgCmdVo msgCmdVo) {
            try {
                if (msgCmdVo != null && msgCmdVo.getMsgType() == -268111786) {
                    FavoritesListIncResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), FavoritesListIncResp.class);
                    if (resp.state == 200) {
                        long lastReqTime = resp.result.lastReqTime;

                        // The server's time is saved so the next getCollectList takes the
                        // incremental branch. Changed ids leave it to their last page, so a later
                        // sync asks again for the ids of a page that failed.
                        mIncReqTime = lastReqTime;
                        // With no changed ids there is nothing to page, so the time is saved now.
                        if (resp.result.favoriteIdArray == null || resp.result.favoriteIdArray.isEmpty()) {
                            mCacheControlDao.updateUpdateTime("collect", lastReqTime);
                        }

                        // The reply's ids replace the model's list, and a page fetch starts only
                        // when there are some.
                        mCollectIdArray = resp.result.favoriteIdArray;
                        if (null != mCollectIdArray && !mCollectIdArray.isEmpty()) {
                            new GetCollectListThread(0, mCollectIdArray).start();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void failed(int respCode) {

        }
    }

    /**
     * 获取用户收藏夹列表
     */
    class GetCollectListThread extends Thread implements OnMinaCallBackInterface {

        private int mStartIndex;
        private int mEndIndex;
        private List<Long> collectIdArray;

        public GetCollectListThread(int startIndex, List<Long> collectIdArray) {
            this.mStartIndex = startIndex;
            this.collectIdArray = collectIdArray;
            //一次取50条数据
            this.mEndIndex = mStartIndex + 50 >= collectIdArray.size() ? collectIdArray.size() : mStartIndex + 50;
        }

        @Override
        public void run() {
            // Only this page's slice of ids is sent, and subList is a view of the list passed in.
            SocketManager.getInstance(mContext).getCollectList(mUserId,
                    collectIdArray.subList(mStartIndex, mEndIndex), this);
        }

        @Override
        public void loading() {

        }

        @Override
        public void success(MsgCmdVo msgCmdVo) {
            try {
                if (msgCmdVo != null && msgCmdVo.getMsgType() == -268111785) {
                    FavoritesListForIdResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), FavoritesListForIdResp.class);
                    if (resp.state == 200) {
                        long totalCount = resp.result.totalCount;

                        List<Collect> collectList = new ArrayList<>();
                        // Each returned record becomes a Collect row; its voice ids are joined
                        // into one string and counted for voiceCount.
                        for (FavoritesListForIdResp.ObjFavorites objFavorites : resp.result.objFavorites) {
                            Collect collect = new Collect();
                            collect.setCollectId(objFavorites.favoriteId);
                            collect.setCollectName(objFavorites.favoriteName);
                            collect.setVoiceIdArray(StringTools.idListToString(objFavorites.voiceIdArray));
                            collect.setCollectCover("");
                            collect.setUpdateTime(objFavorites.favoriteUpdTime);
                            collect.setVoiceCount(objFavorites.voiceIdArray.size());
                            collect.setOwnerId(AppApplication.consumer.getUserId());
                            collectList.add(collect);
                        }

                        if (collectList.size() > 0) {
                            // Rows are written page by page, so earlier pages stay stored even if
                            // a later one fails.
                            mCollectDao.insertCollectList(collectList);
                        }

                        // More ids remain, so the next page starts where this one ended.
                        if (mEndIndex < collectIdArray.size()) {
                            // Later pages slice this thread's own id list, so reassigning
                            // mCollectIdArray during a sync does not change what they read.
                            new GetCollectListThread(mEndIndex, collectIdArray).start();
                        } else {  //数据获取结束，如果默认收藏夹不存在，则重新创建
                            if (mIsInit) {
                                // The first load takes the cache time from the stored rows through
                                // the DAO.
                                long lastReqTime = mCollectDao.getLastReqTime(mUserId);
                                mCacheControlDao.updateUpdateTime("collect", lastReqTime);
                                // If the default is missing after the full load, it is created and
                                // that creation refreshes the list; otherwise the list is shown
                                // now.
                                if (!containDefault(mCollectDao.getCollectList(mUserId))) {
                                    createDefaultCollect();
                                } else {
                                    getDataFromDB();
                                }
                                // Cleared so that later syncs take the incremental finish.
                                mIsInit = false;
                            } else {
                                // On the incremental finish, the server time saved by
                                // GetCollectListIncThread becomes the new cache time.
                                mCacheControlDao.updateUpdateTime("collect", mIncReqTime);
                                getDataFromDB();
                            }
                        }
                    } else {   //数据获取失败
                        // A non-200 state reaches the caller's onFailure with that state.
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(resp.state.intValue());
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void failed(int respCode) {
            // The failure reaches the caller's onFailure; its reload asks for the list again.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(respCode);
            }
        }
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the model must be
     * built on a thread that has one, and the callback methods run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_CODE:
                    mCallback.onLoading();
                    break;
                case SUCCESS_CODE:
                    mCallback.onSuccess(mCollectList);
                    break;
                default:
                    // sendEmptyMessage leaves obj null, so respMsg is null for every failure
                    // posted in this class.
                    String respMsg = (String) msg.obj;
                    mCallback.onFailure(msg.what, respMsg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Message mMsg;
}
