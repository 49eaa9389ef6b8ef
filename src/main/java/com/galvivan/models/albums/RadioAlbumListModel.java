/*
 * Requests one page of a user's album list from the socket connection, parses the reply on a new
 * background thread and hands the results to a callback through a Handler. getAlbumList records
 * the page and callback and sends mLastRequestTime, which the previous successful reply set.
 * Loading, success and failure are each posted as a Handler message: what is LOADING_CODE,
 * SUCCESS_CODE or the error code, and handleMessage dispatches on it. mPageCount, mTotalCount,
 * mLastRequestTime and mAlbumList are written by the parser thread and then read in handleMessage.
 * Each success delivers the same list instance, emptied and refilled for that reply.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.album.resp.AlbumListResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.presenters.interfaces.HomeAlbumList;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RadioAlbumListModel implements HomeAlbumList.IModel {

    /**
     * Message.what values for the handler; any other what is treated as an error code whose text
     * is in obj.
     */
    private static final int LOADING_CODE = 100;
    private static final int SUCCESS_CODE = 200;

    private int mPage; //当前页码
    private int mPageSize; //每页数据量
    private long mPageCount; //总页数
    private long mTotalCount; //总数量
    private long mUserId; //用户id
    private Context mContext;
    private HomeAlbumList.GetAlbumListCallback mCallback;
    /**
     * Sent with every request; it starts at 0 and is replaced by lastReqTime from each successful
     * reply.
     */
    private long mLastRequestTime = 0;
    /**
     * One list is reused for every page: it is cleared and refilled per reply and passed to
     * onSuccess as the same instance.
     */
    private ArrayList<Album> mAlbumList = new ArrayList<>();
    /**
     * Shared by the failure callback and the parser's non-200 branch, each of which obtains a
     * fresh Message into it before sending.
     */
    Message mMsg;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this model, so the
     * callback methods run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_CODE:
                    mCallback.onLoading();
                    break;
                case SUCCESS_CODE:
                    // These fields were written by the parser thread before it posted
                    // SUCCESS_CODE.
                    mCallback.onSuccess(mPage, mPageCount, mTotalCount, mAlbumList);
                    break;
                default:
                    // obj holds the text set by the sender; for a failed code other than 501, 503
                    // or 504 nothing is set, so onFailure receives null.
                    String respMsg = (String) msg.obj;
                    mCallback.onFailure(msg.what, respMsg);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public RadioAlbumListModel(Context context) {
        this.mContext = context;
    }

    /**
     * 电台推荐接口
     *
     * @param userId   用户Id
     * @param page     页码
     * @param pageSize 每页展示量
     */
    @Override
    public void getAlbumList(long userId, int page, int pageSize, HomeAlbumList.GetAlbumListCallback callback) {
        mCallback = callback;
        mUserId = userId;
        mPage = page;
        mPageSize = pageSize;
        // Passes both the current consumer's id and the requested userId, plus the stored last
        // request time and paging values.
        SocketManager.getInstance(mContext).getUserAlbumList(AppApplication.consumer.getUserId(), userId, mLastRequestTime, page, pageSize, new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                // Each message is posted only while the handler reference is non-null; the same
                // check guards every send below.
                if (mHandler != null)
                    mHandler.sendEmptyMessage(LOADING_CODE);
            }

            @Override
            public void success(MsgCmdVo msg) {
                // Parsing is pushed off the socket callback's thread into parseMsg.
                parseMsg(msg);
            }

            @Override
            public void failed(int respCode) {
                if (mHandler != null) {
                    mMsg = mHandler.obtainMessage();
                    mMsg.what = respCode;
                    if (respCode == 503)
                        mMsg.obj = mContext.getResources().getString(R.string.overTime);
                    else if (respCode == 504)
                        mMsg.obj = mContext.getResources().getString(R.string.noNetwork);
                    else if (respCode == 501)
                        mMsg.obj = mContext.getResources().getString(R.string.connectFail);
                    // The response code itself becomes what, so handleMessage sends it to
                    // onFailure.
                    mHandler.sendMessage(mMsg);
                }
            }
        });

    }

    @Override
    public void destroy() {

    }

    /**
     * 在子线程里解析数据
     * @param msgCmdVo 数据包
     */
    private void parseMsg(final MsgCmdVo msgCmdVo) {
        // A null packet starts no thread and leads to no callback.
        if (msgCmdVo != null)
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Other message types are ignored. An IOException is logged and reported
                        // as a failure.
                        if (msgCmdVo.getMsgType() == -267849722) {
                            AlbumListResp respAlbum =
                                    IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), AlbumListResp.class);
                            long albumRespCode = respAlbum.state;
                            if (albumRespCode == 200) {
                                // Keeps the largest total seen so far: a stored 40 with a reply of
                                // 35 stays 40, while a reply of 50 raises it to 50.
                                mTotalCount = (mTotalCount > respAlbum.result.totalCount) ? mTotalCount : respAlbum.result.totalCount;
                                // The page count, unlike the total, is taken from the latest reply
                                // as is.
                                mPageCount = respAlbum.result.pageCount;
                                // Used as the time value for the next getAlbumList request.
                                mLastRequestTime = respAlbum.result.lastReqTime;
                                List<AlbumListResp.ObjAlbum> objAlbums = respAlbum.result.objAlbum;
                                // The previous page's albums are dropped before this reply's
                                // albums are added.
                                mAlbumList.clear();
                                for (AlbumListResp.ObjAlbum objAlbum : objAlbums) {
                                    Album album = new Album();
                                    album.setAlbumId(objAlbum.albumId);
                                    album.setAlbum_name(objAlbum.albumName);
                                    album.setAlbum_cover(BasicUtil.getPictureAddress(objAlbum.albumCover));
                                    album.setAlbum_desc(objAlbum.albumDesc);
                                    album.setUserId(objAlbum.userId);
                                    album.setUser_name(objAlbum.nickname);
                                    album.setUser_avatar(BasicUtil.getPictureAddress(objAlbum.avatar));
                                    album.setCreate_time(objAlbum.createTime);
                                    // The last update time is converted with
                                    // TimeUtils.timestampReTime, while createTime is stored
                                    // unchanged.
                                    album.setLast_update_time(TimeUtils.timestampReTime(objAlbum.lastUpdTime));
                                    album.setAlbumType(objAlbum.albumType);
                                    album.setSubscribe_count(objAlbum.subscribeCount);//预约数量
                                    album.setAlbum_voice_count(objAlbum.albumVoiceCount);//专辑填充数量
                                    album.setSubscribe_state(objAlbum.subscribeState);
                                    mAlbumList.add(album);
                                }
                                if (mHandler != null)
                                    mHandler.sendEmptyMessage(SUCCESS_CODE);
                            } else {
                                String respMsg = respAlbum.msg;
                                if (mHandler != null) {
                                    mMsg = mHandler.obtainMessage();
                                    // A non-200 state is cast to int and used as what, with the
                                    // server's msg as the text, so it reaches onFailure.
                                    mMsg.what = (int) albumRespCode;
                                    mMsg.obj = respMsg;
                                    mHandler.sendMessage(mMsg);
                                }

                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (mHandler != null) {
                            Message failMsg = mHandler.obtainMessage();
                            // A parse failure is reported as 501 with the connectFail text, the
                            // same pair a 501 socket failure produces.
                            failMsg.what = 501;
                            failMsg.obj = mContext.getResources().getString(R.string.connectFail);
                            mHandler.sendMessage(failMsg);
                        }
                    }
                }
            }.start();
    }



}
