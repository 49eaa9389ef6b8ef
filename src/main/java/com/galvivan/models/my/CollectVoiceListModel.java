/*
 * Loads the collected audio of one favorites folder for a user: pages come from the local
 * database, and the database is refreshed over the socket when needed. getAudioList uses the
 * "collect_voice" cache timestamp. With none, it reads the folder's voice ids from CollectDao and
 * fetches their details in batches. Otherwise it serves the page from the database and, for page 1
 * past the cache interval, asks the server for changed ids. Worker callbacks save rows through
 * CollectVoiceDao and call getDataFromDB, whose messages mHandler turns into presenter callbacks.
 * The paging fields and lists are shared between the caller and the worker threads with no
 * synchronization.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.user.resp.FavoriteVoiceListIncForIdResp;
import Jjd.messagePush.vo.user.resp.FavoriteVoiceListInitForIdResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.bean.CollectVoice;
import com.galvivan.db.CacheControllerDao;
import com.galvivan.db.CollectDao;
import com.galvivan.db.CollectVoiceDao;
import com.galvivan.db.DownLoadAudioDao;
import com.galvivan.presenters.interfaces.CollectVoiceList;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 收藏列表model（audio）
 */
public class CollectVoiceListModel implements CollectVoiceList.IModel {
    private Context mContext;
    /**
     * Replaced on each getAudioList or refreshList call; mHandler always reports to the most
     * recent one.
     */
    private CollectVoiceList.GetAudioListCallback mCallback;

    /**
     * Only the empty-id branch of getAudioList fills this; every other send uses sendEmptyMessage.
     */
    Message mMsg;//用于向handler发送消息
    private static final int LOADING_CODE = 100;//正在加载
    private static final int SUCCESS_CODE = 200;//接口请求成功
    private static final int ALL_LIST_CODE = 300;//查询收藏夹所得的所有声音列表

    /**
     * Holds only the requested page. onSuccess receives this same list object, which the next
     * getDataFromDB clears and refills.
     */
    private ArrayList<Audio> mTmpList = new ArrayList<>();//用于存放本地的收藏列表
    /**
     * Every voice in the folder, rebuilt after each page load for the collect dialog's data
     * source.
     */
    private ArrayList<Audio> mAllList = new ArrayList<>();//用于存放所有的收藏列表

    private CollectVoiceDao mCollectVoiceDao;
    private CollectDao mCollectDao;
    private CacheControllerDao mCacheControlDao;

    private long mUserId;//用户id
    private long mCollectId;//收藏夹id
    /**
     * mTotalCount is the database row count for the folder, and mPageCount is derived from it and
     * mPageSize in getDataFromDB.
     */
    private long mTotalCount;//收藏总数量
    private int mPage;//当前页码
    private long mPageCount;//总页数
    private int mPageSize;//每页条数

    /**
     * Stored cache time for this folder, in seconds. 0 means nothing has been fetched yet. The
     * incremental request sends it as its starting point.
     */
    private long mLastUpdTime;//上次发请求的时间
    private List<Long> mCollectVoiceIdArray = new ArrayList<>();//音频id的列表
    /**
     * Set only by refreshList. If the incremental request yields no new ids or fails, a true value
     * makes the model reload the page from the database so the refresh still ends in onSuccess. It
     * is cleared afterwards.
     */
    private boolean mIsRefresh = false;//标识是否正在刷新列表

    /**
     * 构造方法 初始化对象
     */
    public CollectVoiceListModel(Context context, CollectVoiceDao collectVoiceDao) {
        // The voice DAO comes from the caller. The collect DAO is created per model, and the
        // cache-control DAO is a shared instance.
        mContext = context;
        mCollectVoiceDao = collectVoiceDao;
        mCollectDao = new CollectDao(context);
        mCacheControlDao = CacheControllerDao.getInstance(context);
    }

    /**
     * Stores the arguments in fields because the worker threads and getDataFromDB read them later
     * rather than taking parameters.
     */
    @Override
    public void getAudioList(long userId, long collectId, int currentPage, int pageSize, CollectVoiceList.GetAudioListCallback callback) {
        mCallback = callback;
        mUserId = userId;
        mCollectId = collectId;
        mPage = currentPage;
        mPageSize = pageSize;

        //在更新列表之前 先读取数据库
        mLastUpdTime = Long.parseLong(mCacheControlDao.getUpdateTime2("collect_voice", collectId));
        //获取当前时间戳
        long loadTime = new Date().getTime() / 1000;
        // loadTime is in seconds (ms / 1000) to match the stored time. A stored 0 means this
        // folder was never fetched, so the ids kept in the collect table drive the first download.
        if (mLastUpdTime == 0) {//首次加载
            //获取已有的音频id列表
            mCollectVoiceIdArray = StringTools.stringToIdList(mCollectDao.getVoiceIdArray(userId, collectId));
            // The ids are stored as one string in the collect table and parsed back into a list
            // here.
            if (mCollectVoiceIdArray == null || mCollectVoiceIdArray.isEmpty()) {
                mTmpList.clear();
                if (mHandler != null) {
                    mMsg = mHandler.obtainMessage();
                    // With no ids the caller gets onSuccess with an empty list and whatever page
                    // counts were set before.
                    mMsg.what = SUCCESS_CODE;
                    mHandler.sendMessage(mMsg);
                }
            } else {
                //首次发请求获取音频列表
                new GetCollectVoiceListThread(0, mCollectVoiceIdArray).start();
            }
        } else {//有数据
            // The cached page is reported first. Example: loadTime 10000, mLastUpdTime 9000,
            // interval 600 gives 1000 > 600, so page 1 also starts an incremental request, and new
            // ids later re-read the database and report again.
            getDataFromDB(userId, collectId, currentPage, pageSize);
            //判断更新时间 如果满足条件 则更新列表  如果不满足条件 则直接读取数据库
            //加载时间-上次加载时间>更新间隔  并且current_page=1
            if (currentPage == 1 && loadTime - mLastUpdTime > mCacheControlDao.getInterval2("collect_voice", collectId)) {
                //发请求先查询音频id列表
                new GetCollectVoiceListIncThread().start();
            }
        }
    }

    @Override
    public void deleteAudio(long userId, long audioId, int position) {

    }

    /**
     * 刷新声音列表
     */
    @Override
    public void refreshList(long userId, long collectId, int currentPage, int pageSize, CollectVoiceList.GetAudioListCallback callback) {
        // Unlike getAudioList, nothing is read from the database first; the caller hears back only
        // through the incremental thread's callbacks.
        mCallback = callback;
        mUserId = userId;
        mCollectId = collectId;
        mPage = currentPage;
        mPageSize = pageSize;
        mIsRefresh = true;

        // Sends the mLastUpdTime last read by getAudioList, because refreshList does not re-read
        // the cache time.
        new GetCollectVoiceListIncThread().start();
    }

    /**
     * 在主线程回调加载结果
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler was built without a Looper argument, so it runs on the thread that
            // created the model, and worker threads reach the presenter through it.
            switch (msg.what) {
                case LOADING_CODE:// 正在加载
                    mCallback.onLoading();
                    break;

                case SUCCESS_CODE://加载成功
                    mCallback.onSuccess(mPage, mPageCount, mTotalCount, mTmpList);
                    break;
                case ALL_LIST_CODE://列表加载成功后 更新全部的数据源
                    mCallback.onAllListSuccess(mAllList);
                    break;

                // Any other what value is a server state or socket response code. Those are sent
                // with sendEmptyMessage, so respMsg is null for them.
                default:
                    String respMsg = (String) msg.obj;
                    mCallback.onFailure(msg.what, respMsg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取本地数据库的数据 并通知handler
     */
    private void getDataFromDB(long userId, long favoriteId, int page, int pageSize) {
        // Runs on whichever thread calls it (the caller or a socket callback). It always posts
        // SUCCESS_CODE and then ALL_LIST_CODE.
        List<CollectVoice> list = new ArrayList<>();
        //collect选择全部 需要分页查询音频列表
        mTotalCount = mCollectVoiceDao.getCollectVoiceCount(userId,favoriteId);
        // Example: 23 rows and pageSize 10 give ceil(2.3) = 3 pages.
        mPageCount = (int)Math.ceil((double)mTotalCount/pageSize);
        mTmpList.clear();
        list = mCollectVoiceDao.getVoiceList(userId, favoriteId, page, pageSize);
        DownLoadAudioDao downLoadAudioDao = new DownLoadAudioDao(mContext);
        //获取完数据列表
        for (CollectVoice collectVoice : list) {
            // Rows with voice id 0 are left off the page. The full list below keeps every row.
            if (collectVoice.getVoiceId() != 0) {
                Audio audio = new Audio();
                audio.setVoiceId(collectVoice.getVoiceId());
                audio.setVoiceName(collectVoice.getVoiceName());
                audio.setVoiceDesc(collectVoice.getVoiceDesc());
                audio.setVoicePath(collectVoice.getVoicePath());
                audio.setVoiceLength(collectVoice.getVoiceLength());
                audio.setPublic(true);
                audio.setNickname(collectVoice.getNickname());
                audio.setAvatar(collectVoice.getAvatar());
                audio.setLevel(collectVoice.getLevel());
                audio.setSmallPic(StringTools.stringToStrList(collectVoice.getVoicePic()));
                // The first picture becomes the cover image, which only the page list sets.
                if (audio.getSmallPic() != null && !audio.getSmallPic().isEmpty()) {
                    audio.setAudioImage(audio.getSmallPic().get(0));
                }
                audio.setPlayCount(collectVoice.getPlayCount());
                audio.setReleaseTime(collectVoice.getCollectTime());
                // The id is cast to int for the download table lookup. A non-null path means the
                // file was downloaded.
                String voicePath = downLoadAudioDao.findAudioWhetherDownLoad((int) audio.getVoiceId());
                if (voicePath != null) {
                    audio.setDownLoadSave(true);
                }else {
                    audio.setDownLoadSave(false);
                }
                mTmpList.add(audio);
            }
        }

        // The page is posted before the full list is built, so the caller can show it while the
        // second query runs.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(SUCCESS_CODE);
        }
        mAllList.clear();
        //列表数据源更新完成后 再查询全部数据用来更新音频收藏夹弹框的数据源
        List<CollectVoice> allList = mCollectVoiceDao.getVoiceList(userId, favoriteId, 1, (int)mTotalCount);
        for (CollectVoice collectVoice : allList) {
            Audio audio = new Audio();
            audio.setVoiceId(collectVoice.getVoiceId());
            audio.setVoiceName(collectVoice.getVoiceName());
            audio.setVoiceDesc(collectVoice.getVoiceDesc());
            audio.setVoicePath(collectVoice.getVoicePath());
            audio.setVoiceLength(collectVoice.getVoiceLength());
            audio.setNickname(collectVoice.getNickname());
            audio.setAvatar(collectVoice.getAvatar());
            audio.setLevel(collectVoice.getLevel());
            audio.setSmallPic(StringTools.stringToStrList(collectVoice.getVoicePic()));
            audio.setPlayCount(collectVoice.getPlayCount());
            audio.setReleaseTime(collectVoice.getCollectTime());
            audio.setPublic(true);
            String voicePath = downLoadAudioDao.findAudioWhetherDownLoad((int) audio.getVoiceId());
            if (voicePath != null) {
                audio.setDownLoadSave(true);
            }else {
                audio.setDownLoadSave(false);
            }
            mAllList.add(audio);
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(ALL_LIST_CODE);
        }
    }

    /**
     * 发请求更新音频列表
     */
    class GetCollectVoiceListIncThread extends Thread implements OnMinaCallBackInterface {

        public GetCollectVoiceListIncThread() {
        }

        /**
         * Asks the server for ids changed since mLastUpdTime; results arrive through the callbacks
         * below.
         */
        @Override
        public void run() {
            SocketManager.getInstance(mContext).getCollectVoiceListInc(mUserId, mLastUpdTime, mCollectId, this);
        }

        @Override
        public void loading() {
            // Only this incremental request reports loading; the batch thread's loading is empty.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LOADING_CODE);
            }
        }

        @Override
        public void success(MsgCmdVo msg) {
            try {
                // Replies of any other message type are ignored, so a refresh in that case gets no
                // callback.
                if (msg != null && msg.getMsgType() == -268111784) {
                    FavoriteVoiceListIncForIdResp socketResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), FavoriteVoiceListIncForIdResp.class);
                    if (socketResp.state.longValue() == 200) {
                        //记录接口请求时间
                        long mLastRequestTime = socketResp.result.lastReqTime;
                        //保存收藏音频id的列表
                        mCollectVoiceIdArray = socketResp.result.voiceIdArray;
                        // A non-empty id list starts the batch chain at index 0. mIsRefresh is
                        // cleared because the chain ends in getDataFromDB itself.
                        if (mCollectVoiceIdArray != null && !mCollectVoiceIdArray.isEmpty()) {
                            mIsRefresh = false;
                            //获取音频id的列表 再发一个新请求 获取音频列表
                            new GetCollectVoiceListThread(0, mCollectVoiceIdArray).start();
                        } else if (mIsRefresh) {
                            getDataFromDB(mUserId, mCollectId, mPage, mPageSize);
                            mIsRefresh = false;
                        }

                    } else {
                        // A non-200 state only matters for a refresh. getAudioList has already
                        // reported the cached page.
                        if (mIsRefresh) {
                            getDataFromDB(mUserId, mCollectId, mPage, mPageSize);
                            mIsRefresh = false;
                        }
                    }
                }
            } catch (IOException e) {
                // A reply that cannot be parsed is handled like a failed request.
                e.printStackTrace();
                if (mIsRefresh) {
                    getDataFromDB(mUserId, mCollectId, mPage, mPageSize);
                    mIsRefresh = false;
                }
            }
        }

        @Override
        public void failed(int respCode) {
            // On failure a plain load keeps its cached page; a refresh reloads from the database.
            if (mIsRefresh) {
                getDataFromDB(mUserId, mCollectId, mPage, mPageSize);
                mIsRefresh = false;
            }
        }
    }

    /**
     * 查询收藏列表(音频id)发请求用的线程
     */
    class GetCollectVoiceListThread extends Thread implements OnMinaCallBackInterface {

        /**
         * mStartIndex is inclusive and mEndIndex exclusive, covering at most 50 ids per request.
         */
        private int mStartIndex, mEndIndex;
        private List<Long> mVoiceIdArray = new ArrayList<>();//音频id的列表 用于分段发请求

        public GetCollectVoiceListThread(int startIndex, List<Long> voiceIdArray) {
            this.mStartIndex = startIndex;
            this.mVoiceIdArray = voiceIdArray;
            // Example: 120 ids are fetched as [0,50), [50,100), [100,120). From start 100, 150 >=
            // 120, so the end is clamped to 120.
            mEndIndex = (mStartIndex + 50 >= mVoiceIdArray.size()) ? mVoiceIdArray.size() : mStartIndex + 50;
        }

        @Override
        public void run() {
            // Uses the logged-in consumer's id rather than mUserId. subList is a view of the
            // shared id list for this batch only.
            SocketManager.getInstance(mContext).getCollectVoiceList(AppApplication.consumer.getUserId(), mVoiceIdArray.subList(mStartIndex,
                    mEndIndex), mCollectId, this);
        }

        @Override
        public void loading() {
        }

        @Override
        public void success(MsgCmdVo msg) {
            if (msg != null) {
                try {
                    FavoriteVoiceListInitForIdResp socketResq = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), FavoriteVoiceListInitForIdResp.class);
                    if (socketResq.state.longValue() == 200) {
                        long localLastRequestTime = socketResq.result.lastReqTime;
                        long localTotalCount = socketResq.result.totalCount.longValue();
                        List<FavoriteVoiceListInitForIdResp.ObjVoice> objVoice = socketResq.result.objVoice;
                        List<CollectVoice> collectVoices = new ArrayList<>();
                        for (FavoriteVoiceListInitForIdResp.ObjVoice objVoice1 : objVoice) {
                            // Voices with id 0 are not stored.
                            if (objVoice1.voiceId != 0) {
                                CollectVoice collectVoice = new CollectVoice();
                                collectVoice.setVoiceId(objVoice1.voiceId);
                                collectVoice.setVoiceName(objVoice1.voiceName);
                                collectVoice.setVoiceDesc(objVoice1.voiceDesc);
                                // Server paths are turned into full addresses before saving;
                                // pictures are joined into one string that getDataFromDB splits
                                // again.
                                collectVoice.setVoicePath(BasicUtil.getVoiceAddress(objVoice1.voicePath));
                                collectVoice.setVoiceLength(objVoice1.voiceLength);
                                collectVoice.setLevel(objVoice1.level);
                                collectVoice.setNickname(objVoice1.nickname);
                                collectVoice.setAvatar(BasicUtil.getPictureAddress(objVoice1.avatar));
                                if (objVoice1.voicePic != null && !objVoice1.voicePic.isEmpty()) {
                                    List<String> picUrl = new ArrayList<>();
                                    for (String voicePic : objVoice1.voicePic) {
                                        picUrl.add(BasicUtil.getPictureAddress(voicePic));
                                    }
                                    collectVoice.setVoicePic(StringTools.strListToString(picUrl));
                                }
                                collectVoice.setPlayCount(objVoice1.playCount);
                                collectVoice.setCollectTime(objVoice1.favoriteUpdTime);
                                //收藏名称为null 则为默认收藏夹
                                if (objVoice1.favoriteName == null || objVoice1.favoriteName.equals("")) {
                                    collectVoice.setCollectName("默认收藏夹");
                                } else {
                                    collectVoice.setCollectName(objVoice1.favoriteName);
                                }
                                collectVoice.setCollectId(objVoice1.favoriteId);
                                collectVoice.setOwnerId(AppApplication.consumer.getUserId());
                                // Each row carries the lastReqTime of the batch that delivered it.
                                collectVoice.setUpdateTime(localLastRequestTime);
                                collectVoices.add(collectVoice);
                            }
                        }
                        // insertVoiceList is skipped when every voice in the batch had id 0.
                        if (collectVoices.size() > 0) {
                            mCollectVoiceDao.insertVoiceList(collectVoices);
                        }
                        //本轮请求完成后 分页继续发请求 (与offset信息作比较)
                        if (mEndIndex < mVoiceIdArray.size()) {
                            new GetCollectVoiceListThread(mEndIndex, mVoiceIdArray).start();
                        } else {
                            // The cache time is written only after the last batch, so a chain that
                            // stops early leaves the previous time in place and the next load
                            // fetches again.
                            mCacheControlDao.updateUpdateTime2("collect_voice", localLastRequestTime, mCollectId);

                            // The page is rebuilt from the updated database. Then the folder cover
                            // is set from the voice with the newest collect time.
                            getDataFromDB(mUserId, mCollectId, mPage, mPageSize);
                            long newestCollectTime = mCollectVoiceDao.getCollectUpdTime(mUserId, mCollectId);
                            String collectCover = mCollectVoiceDao.getCollectCover(mUserId, mCollectId, newestCollectTime);
                            mCollectDao.updateCollect(mUserId, mCollectId, new String[]{"collectCover"}, new String[]{String.valueOf(collectCover)});
                        }
                    } else {
                        // A non-200 state reaches the caller's onFailure with that state.
                        mHandler.sendEmptyMessage(socketResq.state.intValue());
                    }
                } catch (IOException e) {
                    // A parse error here sends nothing to mHandler, so the caller receives no
                    // callback for this load.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void failed(int respCode) {
            // The failure reaches the caller's onFailure; its reload asks for the list again.
            mHandler.sendEmptyMessage(respCode);
        }
    }

    @Override
    public void destroy() {

    }

}
