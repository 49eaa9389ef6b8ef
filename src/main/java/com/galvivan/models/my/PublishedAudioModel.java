/*
 * Loads the user's published voice list one page at a time and hands it to an
 * IVoiceList.GetAudioListCallback, keeping a local ReleaseVoiceDao copy in step with the server. A
 * type-0 request asks the server for a page directly. A type-1 request reads a stored update time,
 * shows the cached page, and on page 1 asks the server which voice ids changed. Changed ids are
 * fetched in slices of up to 50, written to the database, and the page is then reloaded from it.
 * Worker threads and socket callbacks share the model's fields and report through a Handler, so
 * callback calls run on the looper of the thread that built the model.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.user.req.UserVoiceListInitReq;
import Jjd.messagePush.vo.user.req.UserVoiceListReq;
import Jjd.messagePush.vo.user.resp.UserVoiceListIncResp;
import Jjd.messagePush.vo.user.resp.UserVoiceListResp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.bean.ReleaseVoice;
import com.galvivan.contracts.IVoiceList;
import com.galvivan.db.CacheControllerDao;
import com.galvivan.db.CollectVoiceDao;
import com.galvivan.db.DownLoadAudioDao;
import com.galvivan.db.ReleaseVoiceDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 自己的全部录音
 */
public class PublishedAudioModel implements IVoiceList.Model {
    /**
     * Handler what value that makes handleMessage call onLoading; it is sent from the loading
     * callbacks of the type-0 request and of the incremental sync.
     */
    private final static int LOADING_CODE = 100;

    /**
     * Handler what value for a finished page; its obj is a Boolean passed on as onSuccess's update
     * flag. Failures use their own code as what, so any other value goes to onFailure.
     */
    private final static int SUCCESS_CODE = 200;

    /**
     * Replaced on each getAudioList or refreshList call; the Handler reports to whichever callback
     * was set last, including for threads started by an earlier call.
     */
    private IVoiceList.GetAudioListCallback mCallback;
    /**
     * Shared by every sender; each send first obtains a fresh Message from mHandler, so the field
     * only holds the latest one.
     */
    Message mMsg;
    private Context mContext;
    /**
     * Whose voices are listed: it filters the database count and page queries, decides collected
     * state, and is the userId sent by the sync.
     */
    private long mUserId;
    /**
     * Page and page size are read by worker threads when they run, so a later call that changes
     * them also changes what an already started thread queries.
     */
    private int mPage;
    /**
     * Pages and total items reported to onSuccess: from the server reply on the type-0 path,
     * otherwise from the database count in getDataFromDB.
     */
    private long mPageCount;
    private long mTotalCount;
    private int mPageSize;
    /**
     * Copy of the sync time kept under the cache key "release_voice" and sent as lastReqTime; a
     * stored 0 sends getAudioList down its first-load path.
     */
    private long mLastUpdTime = 0;
    /**
     * Ids whose full records still need fetching: first from the logged-in consumer's stored id
     * string, later from the incremental reply's voiceIdArray.
     */
    private List<Long> mReleaseVoiceIdArray = new ArrayList<Long>();
    /**
     * Set only by refreshList; it makes the sync end in a database reload flagged as an update,
     * and the paths that do that reload clear it.
     */
    private boolean mIsRefresh = false;
    private CacheControllerDao mCacheControlDao;
    /**
     * The list the callback is handed. A database reload builds its page in a new list on its
     * worker thread and then puts it here, so a later database reload does not change a list
     * already handed on.
     */
    private ArrayList<Audio> mTmpList = new ArrayList<Audio>();
    private ArrayList<Audio> mAllList = new ArrayList<Audio>();

    /**
     * Local copy of the published voices: slice fetches insert into it and every database page is
     * read from it.
     */
    private ReleaseVoiceDao mReleaseVoiceDao;

    /**
     * The context serves string resources, the socket manager and the download and collect DAOs;
     * the cache DAO is the shared instance for that context.
     */
    public PublishedAudioModel(Context context, ReleaseVoiceDao releaseVoiceDao) {
        mContext = context;
        mReleaseVoiceDao = releaseVoiceDao;
        mCacheControlDao = CacheControllerDao.getInstance(context);
    }

    /**
     * Any requestType other than 0 or 1 starts nothing and never calls the callback. Example with
     * type 1: a stored time of 0 and a consumer id string yielding 120 ids fetches them in three
     * slices and then loads the page from the database; a nonzero time shows the cached page at
     * once and, on page 1 only, syncs changes in the background.
     */
    @Override
    public void getAudioList(long userId, int page, int pageSize,
                             long requestType, IVoiceList.GetAudioListCallback callback) {
        mCallback = callback;
        mUserId = userId;
        mPage = page;
        mPageSize = pageSize;

        if (requestType == 1) {  //增量


            // Long.parseLong throws NumberFormatException if the stored value is null or not a
            // decimal number, so the cache table must hold a numeric string for this key.
            mLastUpdTime = Long.parseLong(mCacheControlDao.getUpdateTime("release_voice"));

            // Never synced: fill the database from the id list the logged-in consumer already
            // carries, or, without one, ask the server for changes since time 0.
            if (mLastUpdTime == 0) {
                //初始化
                mReleaseVoiceIdArray = StringTools.stringToIdList(AppApplication.consumer.getReleaseVoiceIdArray());

                if (mReleaseVoiceIdArray != null && !mReleaseVoiceIdArray.isEmpty()) {
                    new GetVoiceListThread(0, mReleaseVoiceIdArray).start();
                } else {
                    // Only page 1 starts a sync; with no ids and a later page nothing is sent and
                    // the callback is not called.
                    if (page == 1) {
                        new GetVoiceListIncThread().start();
                    }
                }
            } else {
                //本地缓存
                getDataFromDB(false);

                if (page == 1) {
                    new GetVoiceListIncThread().start();
                }
            }
        } else if (requestType == 0) {  //初始化
            // Direct server page: the reply fills mTmpList and the counts without touching the
            // database. mLastUpdTime is whatever the field last held, which is 0 if no type-1 call
            // or sync has set it.
            SocketManager.getInstance(mContext).getUserVoiceList(AppApplication.consumer.getUserId(), userId, mLastUpdTime, page,
                    pageSize, requestType, new OnMinaCallBackInterface() {
                        @Override
                        public void loading() {
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(LOADING_CODE);
                            }
                        }

                        @Override
                        public void success(MsgCmdVo msg) {
                            try {
                                if (msg != null) {
                                    int msgtype = msg.getMsgType();
                                    // Only a reply of this message type is parsed; any other type
                                    // is ignored and the callback is not called.
                                    if (msgtype == -268111868) {
                                        UserVoiceListResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), UserVoiceListResp.class);
                                        long respCode = resp.state;

                                        if (respCode == 200) {
                                            // The server's time is kept in the field but not
                                            // written to the cache table, so the next type-1 call
                                            // still reads the stored value.
                                            mLastUpdTime = resp.result.lastReqTime;
                                            List<UserVoiceListResp.ObjVoice> objVoices = resp.result.objVoice;
                                            mTotalCount = resp.result.totalCount;
                                            mPageCount = resp.result.pageCount;

                                            // The list is cleared and refilled in place, then
                                            // handed to onSuccess as the page.
                                            mTmpList.clear();
                                            DownLoadAudioDao audioDao = new DownLoadAudioDao(mContext);
                                            CollectVoiceDao collectVoiceDao = new CollectVoiceDao(mContext);
                                            for (UserVoiceListResp.ObjVoice objVoice : objVoices) {
                                                Audio audio = new Audio();
                                                audio.setUserId(objVoice.userId);
                                                audio.setNickname(objVoice.nickname);
                                                // Avatar, voice and picture paths are turned into
                                                // full addresses by BasicUtil before they are set on
                                                // the Audio.
                                                audio.setAvatar(BasicUtil.getPictureAddress(objVoice.avatar));
                                                audio.setLevel(objVoice.level);
                                                audio.setVoiceId(objVoice.voiceId);
                                                audio.setVoiceName(objVoice.voiceName);
                                                audio.setVoiceDesc(objVoice.voiceDesc);
                                                audio.setVoicePath(BasicUtil.getVoiceAddress(objVoice.voicePath));
                                                audio.setVoiceLength(objVoice.voiceLength);
                                                audio.setVoiceSize(objVoice.voiceSize);
                                                if (objVoice.voicePic != null && !objVoice.voicePic.isEmpty()) {
                                                    List<String> picUrl = new ArrayList<String>();
                                                    for (String pic : objVoice.voicePic) {
                                                        picUrl.add(BasicUtil.getPictureAddress(pic));
                                                    }
                                                    audio.setSmallPic(picUrl);
                                                }
                                                // The first small picture becomes the cover image;
                                                // with no small pictures no image is set.
                                                if (audio.getSmallPic() != null && !audio.getSmallPic().isEmpty()) {
                                                    audio.setAudioImage(audio.getSmallPic().get(0));
                                                }
                                                if (objVoice.largeVoicePic != null && !objVoice.largeVoicePic.isEmpty()) {
                                                    List<String> largePicUrl = new ArrayList<String>();
                                                    for (String pic : objVoice.largeVoicePic) {
                                                        largePicUrl.add(BasicUtil.getPictureAddress(pic));
                                                    }
                                                    audio.setLargePic(largePicUrl);
                                                }
                                                audio.setPlayCount(objVoice.playCount);
                                                audio.setForwardCount(objVoice.forwardCount);
                                                audio.setLikeCount(objVoice.likeCount);
                                                audio.setCommentCount(objVoice.commentCount);
                                                // A null forwardUserId marks an original voice,
                                                // whose forward fields are zeroed or nulled;
                                                // otherwise the forwarder's fields are copied.
                                                if (objVoice.forwardUserId == null) {  //原创
                                                    audio.setForwardUserId(0L);
                                                    audio.setForwardNickname(null);
                                                    audio.setForwardLevel(0L);
                                                    audio.setForwardAvatar(null);
                                                    audio.setForwardComment(null);
                                                } else {    //转发
                                                    audio.setForwardUserId(objVoice.forwardUserId);
                                                    audio.setForwardNickname(objVoice.forwardNickname);
                                                    audio.setForwardLevel(objVoice.forwardLevel);
                                                    audio.setForwardAvatar(BasicUtil.getPictureAddress(objVoice.forwardAvatar));
                                                    audio.setForwardComment(objVoice.forwardComment);
                                                }
                                                audio.setReleaseTime(objVoice.releaseTime);
                                                audio.setLikeState(objVoice.likeState);
                                                audio.setPublic(objVoice.publicState);
                                                // A download record for the voice id marks it saved;
                                                // collected state comes from the collect table for
                                                // mUserId.
                                                String state = audioDao.findAudioWhetherDownLoad((int) audio.getVoiceId());
                                                //有数据表示已经下载了
                                                if (state != null) {
                                                    audio.setDownLoadSave(true);
                                                } else {
                                                    audio.setDownLoadSave(false);
                                                }
                                                audio.setCollected(collectVoiceDao.hasVoice(mUserId, audio.getVoiceId()));

                                                mTmpList.add(audio);
                                            }

                                            // obj false marks this page as a first load, not an
                                            // update.
                                            if (mHandler != null) {
                                                mMsg = mHandler.obtainMessage();
                                                mMsg.what = SUCCESS_CODE;
                                                mMsg.obj = false;
                                                mHandler.sendMessage(mMsg);
                                            }
                                        } else {
                                            // The server's state becomes the failure code and its
                                            // msg becomes the text.
                                            sendFailMessage((int) respCode, resp.msg);
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                // A parse error is only printed; no message is sent, so the
                                // callback hears nothing.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(int respCode) {
                            String msg = "";
                            // Socket codes 503, 504 and 501 get the timeout, no-network and
                            // connect-failure texts; any other code reaches onFailure with an
                            // empty text.
                            if (respCode == 503) {
                                msg = mContext.getResources().getString(R.string.overTime);
                            } else if (respCode == 504) {
                                msg = mContext.getResources().getString(R.string.noNetwork);
                            } else if (respCode == 501) {
                                msg = mContext.getResources().getString(R.string.connectFail);
                            }
                            sendFailMessage(respCode, msg);
                        }
                    });
        }
    }

    /**
     * Empty body: deleting a voice changes neither the lists nor the database here.
     */
    @Override
    public void deleteAudio(long userId, String voicePath, int position) {
    }

    @Override
    public void refreshList(long userId, int page, int pageSize, IVoiceList.GetAudioListCallback callback) {
        // Same field setup as getAudioList, but it always runs the incremental sync with the
        // refresh flag set, so a successful sync ends with onSuccess flagged as an update once the
        // database is reloaded.
        mCallback = callback;
        mUserId = userId;
        mPage = page;
        mPageSize = pageSize;
        mIsRefresh = true;

        new GetVoiceListIncThread().start();
    }

    /**
     * Empty body, so worker threads and socket requests already started still report through the
     * Handler afterwards.
     */
    @Override
    public void destroy() {

    }

    //获取录音列表信息
    class GetVoiceListIncThread extends Thread implements OnMinaCallBackInterface {
        public GetVoiceListIncThread() {
        }

        @Override
        public void run() {
            // Read again when the thread runs rather than when it was created, so the request
            // carries the latest stored time.
            mLastUpdTime = Long.parseLong(mCacheControlDao.getUpdateTime("release_voice"));

            //发送协议
            UserVoiceListReq req = new UserVoiceListReq.Builder().loginUserId(AppApplication.consumer.getUserId())
                    .userId(mUserId)
                    .lastReqTime(mLastUpdTime)
                    .page(mPage)
                    .pageSize(mPageSize)
                    .requestType((long) 1)
                    .build();

            // This object also receives the reply through loading, success and failed.
            SocketManager.getInstance(mContext).sendRequest(-268111791, req.toByteArray(), this);
        }

        @Override
        public void loading() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LOADING_CODE);
            }
        }

        @Override
        public void success(MsgCmdVo msg) {
            try {
                if (msg != null) {
                    int msgtype = msg.getMsgType();
                    if (msgtype == -268111791) {
                        UserVoiceListIncResp resp = IoHandler.getInstance().wire
                                .parseFrom(msg.getMsg(), UserVoiceListIncResp.class);

                        if (resp.state == 200) {
                            long lastReqTime = resp.result.lastReqTime;
                            // Ids fetched in batches leave the update time to the last batch, so
                            // a later sync asks again for the ids of a batch that failed.
                            if (resp.result.voiceIdArray == null || resp.result.voiceIdArray.isEmpty()) {
                                //存更新时间
                                mCacheControlDao.updateUpdateTime("release_voice", lastReqTime);
                            }

                            // Replaced with the reply's ids, which may be null; the check below
                            // treats null like empty.
                            mReleaseVoiceIdArray = resp.result.voiceIdArray;
                            if (mReleaseVoiceIdArray != null && !mReleaseVoiceIdArray.isEmpty()) {
                                new GetVoiceListThread(0, mReleaseVoiceIdArray).start();
                            } else {
                                // No changes: a refresh reloads the page with update true, and
                                // otherwise a zero lastReqTime sends an empty page with update
                                // false. Any other time sends nothing, leaving the cached page
                                // that getAudioList already loaded.
                                if (mIsRefresh) {
                                    getDataFromDB(true);
                                    mIsRefresh = false;
                                } else if (lastReqTime == 0) {
                                    mTmpList.clear();
                                    if (mHandler != null) {
                                        mMsg = mHandler.obtainMessage();
                                        mMsg.what = SUCCESS_CODE;
                                        mMsg.obj = false;
                                        mHandler.sendMessage(mMsg);
                                    }
                                }
                            }
                        } else {
                            // A failed state ends only a refresh, by reloading the cached page; a
                            // plain sync reports nothing.
                            if (mIsRefresh) {
                                getDataFromDB(true);
                                mIsRefresh = false;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A parse error is printed, and a refresh still falls back to the database page.
                if (mIsRefresh) {
                    getDataFromDB(true);
                    mIsRefresh = false;
                }
            }
        }

        @Override
        public void failed(int respCode) {
            // Socket failure gets the same fallback; onFailure is never called from this thread's
            // paths.
            if (mIsRefresh) {
                getDataFromDB(true);
                mIsRefresh = false;
            }
        }
    }

    //获取录音列表信息
    class GetVoiceListThread extends Thread implements OnMinaCallBackInterface {
        private int mStartIndex;
        private int mEndIndex;
        private List<Long> mVoiceIdArray;

        /**
         * The end index is exclusive and capped at the list size. Example: 120 ids give slices
         * [0,50), [50,100) and [100,120); an empty list gives [0,0).
         */
        public GetVoiceListThread(int startIndex, List<Long> voiceIdArray) {
            mStartIndex = startIndex;
            mVoiceIdArray = voiceIdArray;

            //每次最多请求50个
            mEndIndex = mStartIndex + 50 >= mVoiceIdArray.size()
                    ? mVoiceIdArray.size() : mStartIndex + 50;
        }

        /**
         * The request carries the logged-in consumer's id and a subList view of this slice's ids,
         * sent under -268111801.
         */
        @Override
        public void run() {
            //发送协议
            UserVoiceListInitReq req = new UserVoiceListInitReq.Builder().userId(AppApplication.consumer.getUserId())
                    .voiceIdArray(mVoiceIdArray.subList(mStartIndex, mEndIndex))
                    .build();

            SocketManager.getInstance(mContext).sendRequest(-268111801, req.toByteArray(), this);
        }

        @Override
        public void loading() {
        }

        @Override
        public void success(MsgCmdVo msg) {
            if (msg != null) {
                try {
                    // The reply has the same shape as a direct page reply, but here each voice
                    // becomes a ReleaseVoice row rather than an Audio.
                    UserVoiceListResp resp = IoHandler.getInstance().wire
                            .parseFrom(msg.getMsg(), UserVoiceListResp.class);

                    if (resp.state == 200) {
                        long lastReqTime = resp.result.lastReqTime;
                        List<UserVoiceListResp.ObjVoice> objVoices = resp.result.objVoice;
                        List<ReleaseVoice> voiceList = new ArrayList<ReleaseVoice>();

                        for (UserVoiceListResp.ObjVoice objVoice : objVoices) {
                            ReleaseVoice voice = new ReleaseVoice();
                            voice.setUserId(objVoice.userId);
                            voice.setNickname(objVoice.nickname);
                            voice.setAvatar(BasicUtil.getPictureAddress(objVoice.avatar));
                            voice.setLevel(objVoice.level);
                            voice.setVoiceId(objVoice.voiceId);
                            voice.setVoiceName(objVoice.voiceName);
                            voice.setVoiceDesc(objVoice.voiceDesc);
                            voice.setVoicePath(BasicUtil.getVoiceAddress(objVoice.voicePath));
                            voice.setVoiceLength(objVoice.voiceLength);
                            voice.setVoiceSize(objVoice.voiceSize);
                            if (objVoice.voicePic != null && !objVoice.voicePic.isEmpty()) {
                                List<String> picUrl = new ArrayList<String>();
                                for (String pic : objVoice.voicePic) {
                                    picUrl.add(BasicUtil.getPictureAddress(pic));
                                }

                                // Picture addresses are joined into one string with StringTools so
                                // the row can store them; getDataFromDB splits them back with
                                // stringToStrList.
                                voice.setVoicePic(StringTools.strListToString(picUrl));
                            }
                            if (objVoice.largeVoicePic != null && !objVoice.largeVoicePic.isEmpty()) {
                                List<String> picUrl = new ArrayList<String>();
                                for (String pic : objVoice.largeVoicePic) {
                                    picUrl.add(BasicUtil.getPictureAddress(pic));
                                }

                                voice.setLargeVoicePic(StringTools.strListToString(picUrl));
                            }
                            voice.setPlayCount(objVoice.playCount);
                            voice.setForwardCount(objVoice.forwardCount);
                            voice.setLikeCount(objVoice.likeCount);
                            voice.setCommentCount(objVoice.commentCount);
                            if (objVoice.forwardUserId == null) {  //原创
                                voice.setForwardUserId(0L);
                                voice.setForwardNickname(null);
                                voice.setForwardLevel(0L);
                                voice.setForwardAvatar(null);
                                voice.setForwardComment(null);
                            } else {    //转发
                                voice.setForwardUserId(objVoice.forwardUserId);
                                voice.setForwardNickname( objVoice.forwardNickname );
                                voice.setForwardLevel(objVoice.forwardLevel);
                                voice.setForwardAvatar(BasicUtil.getPictureAddress(objVoice.forwardAvatar));
                                voice.setForwardComment(objVoice.forwardComment);
                            }
                            voice.setReleaseTime(objVoice.releaseTime);
                            voice.setLikeState(objVoice.likeState);
                            voice.setPublicState(objVoice.publicState);
                            // Rows are owned by the logged-in consumer and stamped with the
                            // reply's lastReqTime.
                            voice.setOwnerId(AppApplication.consumer.getUserId());
                            voice.setUpdateTime(lastReqTime);

                            voiceList.add(voice);
                        }

                        if (voiceList.size() > 0) {
                            //需要添加到数据库
                            mReleaseVoiceDao.insertVoiceList(voiceList);
                        }

                        // With ids left, a new thread takes over from this slice's end. Only the
                        // last slice stores the update time and then reloads the page.
                        if (mEndIndex < mVoiceIdArray.size()) { //继续请求
                            new GetVoiceListThread(mEndIndex, mVoiceIdArray).start();
                        } else {
                            //存更新时间
                            mCacheControlDao.updateUpdateTime("release_voice", lastReqTime);

                            // A refresh reloads with update true and clears its flag here; a first
                            // load reports update false.
                            if (mIsRefresh) {
                                getDataFromDB(true);
                                mIsRefresh = false;
                            } else {
                                getDataFromDB(false);
                            }
                        }
                    } else {
                        // A non-200 state stops the batching and reaches the caller's onFailure.
                        sendFailMessage(resp.state.intValue(), resp.msg);
                    }
                } catch (IOException e) {
                    // A parse error is only printed; the chain stops and the callback hears
                    // nothing.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void failed(int respCode) {
            // A failure stops the batching and reaches the caller's onFailure, with the
            // no-network text for 504; the caller's reload asks for the changes again.
            if (respCode == 504) {
                sendFailMessage(respCode, mContext.getResources().getString(R.string.noNetwork));
            } else {
                sendFailMessage(respCode, "");
            }
        }
    }

    /**
     * Reads one page from the local table on a new thread, rebuilds Audio items with download and
     * collect state, and sends SUCCESS with update as obj. The count, page count and list are
     * written to fields that the Handler reads when the message arrives.
     */
    private void getDataFromDB(final boolean update) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                List<ReleaseVoice> voiceList = new ArrayList<ReleaseVoice>();
                mTotalCount = mReleaseVoiceDao.getReleaseVoiceCount(mUserId);
                // Page count rounds up: 101 rows at 20 per page give 5.05, so 6 pages, and 0 rows
                // give 0. A zero mPageSize makes the double division Infinity or NaN, which the
                // int cast turns into Integer.MAX_VALUE or 0.
                mPageCount = (int) Math.ceil((double)mTotalCount / mPageSize);

                // A new list, so two reloads running at once do not fill the same one.
                ArrayList<Audio> pageList = new ArrayList<Audio>();

                // The page is chosen by mUserId, mPage and mPageSize as they stand when this
                // thread runs.
                voiceList = mReleaseVoiceDao.selectReleaseVoiceList(mUserId, mPage, mPageSize);
                DownLoadAudioDao audioDao = new DownLoadAudioDao(mContext);
                CollectVoiceDao collectVoiceDao = new CollectVoiceDao(mContext);

                for (ReleaseVoice voice : voiceList) {
                    Audio audio = new Audio();
                    audio.setUserId(voice.getUserId());
                    audio.setNickname(voice.getNickname());
                    audio.setAvatar(voice.getAvatar());
                    audio.setLevel(voice.getLevel());
                    audio.setVoiceId(voice.getVoiceId());
                    audio.setVoiceName(voice.getVoiceName());
                    audio.setVoiceDesc(voice.getVoiceDesc());
                    audio.setVoicePath(voice.getVoicePath());
                    audio.setVoiceLength(voice.getVoiceLength());
                    audio.setVoiceSize(voice.getVoiceSize());
                    // Small pictures fall back to the large ones when none are stored; either way
                    // the first becomes the cover image, and with neither no image is set.
                    if (voice.getVoicePic() != null && !voice.getVoicePic().isEmpty()) {
                        audio.setSmallPic(StringTools.stringToStrList(voice.getVoicePic()));
                        audio.setAudioImage(audio.getSmallPic().get(0));
                    } else if (voice.getLargeVoicePic() != null && !voice.getLargeVoicePic().isEmpty()) {
                        audio.setSmallPic(StringTools.stringToStrList(voice.getLargeVoicePic()));
                        audio.setAudioImage(audio.getSmallPic().get(0));
                    }

                    // Large pictures are always parsed from the stored string, even when it is
                    // null or empty.
                    audio.setLargePic(StringTools.stringToStrList(voice.getLargeVoicePic()));
                    audio.setPlayCount(voice.getPlayCount());
                    audio.setForwardCount(voice.getForwardCount());
                    audio.setLikeCount(voice.getLikeCount());
                    audio.setCommentCount(voice.getCommentCount());
                    audio.setForwardUserId(voice.getForwardUserId());
                    audio.setForwardNickname(voice.getForwardNickname());
                    audio.setForwardLevel(voice.getForwardLevel());
                    audio.setForwardAvatar(voice.getForwardAvatar());
                    audio.setForwardComment(voice.getForwardComment());
                    audio.setReleaseTime(voice.getReleaseTime());
                    audio.setLikeState(voice.getLikeState());
                    audio.setPublic(voice.getPublicState());

                    String state = audioDao.findAudioWhetherDownLoad((int) audio.getVoiceId());
                    //有数据表示已经下载了
                    if( state!= null ){
                        audio.setDownLoadSave( true );
                    }else{
                        audio.setDownLoadSave( false );
                    }
                    audio.setCollected(collectVoiceDao.hasVoice( mUserId, audio.getVoiceId()));

                    pageList.add(audio);
                }
                // Swapped in only after the page is built, so the Handler never sees a half-filled
                // list from this path.
                mTmpList = pageList;

                if (mHandler != null) {
                    mMsg = mHandler.obtainMessage();
                    mMsg.what = SUCCESS_CODE;
                    mMsg.obj = update;
                    mHandler.sendMessage(mMsg);
                }
            }
        };
        thread.start();
    }

    /**
     * The failure code doubles as the Handler's what value, and msg rides along as obj for
     * onFailure.
     */
    private void sendFailMessage(int code, String msg) {
        if (mHandler != null) {
            mMsg = mHandler.obtainMessage();
            mMsg.what = code;
            mMsg.obj = msg;
            mHandler.sendMessage(mMsg);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_CODE:
                    // Every SUCCESS_CODE sender puts a Boolean in obj.
                    boolean update = (Boolean)msg.obj;
                    // mTmpList is read when the message is handled, so onSuccess gets the list in
                    // the field at that moment, not necessarily the one present when the message
                    // was sent.
                    mCallback.onSuccess(mPage, mPageCount, mTotalCount, mTmpList, update);
                    break;
                case LOADING_CODE:
                    mCallback.onLoading();
                    break;
                default:
                    // Any other what is a failure code, and its obj is the text from
                    // sendFailMessage.
                    String respMsg = (String) msg.obj;
                    mCallback.onFailure(msg.what, respMsg);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
