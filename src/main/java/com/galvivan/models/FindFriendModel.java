/*
 * Requests a page of recommended users over the socket and turns the reply into CircleMember
 * objects for the presenter. Socket callbacks never call the presenter directly. Loading and
 * failure states are posted to mHandler, and a success reply is decoded on a new worker thread
 * that fills mUserList before posting SUCCESS_CODE. The handler then calls mCallback on its own
 * looper thread. mLastRequestTime carries the server's cursor from one request to the next, so the
 * order of calls affects what each request asks for.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.user.resp.RecommendFriendResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.FindFriendAdapter;
import com.galvivan.bean.CircleMember;
import com.galvivan.presenters.interfaces.FindFriend;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐好友Model
 */
public class FindFriendModel implements FindFriend.IModel {

    private FindFriendAdapter mFindFriendAdapter;
    /**
     * These values share Message.what with the failure codes, so a server failure state equal to
     * 100 or 200 would be handled as loading or success.
     */
    private static final int LOADING_CODE = 100;
    private static final int SUCCESS_CODE = 200;
    private Context mContext;
    private FindFriend.GetSuggestUserCallback mCallback;
    /**
     * Set from each successful reply.
     */
    private long mTotalCount;
    /**
     * Starts at 0 and is replaced by the lastReqTime of every successful reply, so each later
     * request sends the last cursor the server returned.
     */
    private long mLastRequestTime = 0;

    /**
     * One list instance is reused and passed to onSuccess every time, so a receiver that keeps the
     * reference sees it cleared and refilled by the next reply.
     */
    private ArrayList<CircleMember> mUserList = new ArrayList<>();


    public FindFriendModel(Context context) {
        mContext = context;
    }

    @Override
    public void setAdapter(FindFriendAdapter adapter) {
        this.mFindFriendAdapter = adapter;
    }

    @Override
    public void getSuggestUserData(long userId, FindFriend.GetSuggestUserCallback callback) {
        // Must be set before any reply arrives, because the handler calls it without a null check.
        mCallback = callback;
        SocketManager.getInstance(mContext).getRecommendedFriendList(userId, mLastRequestTime, 1, 20, new
                OnMinaCallBackInterface() {

                    @Override
                    public void loading() {
                        // 加载中
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(LOADING_CODE);
                        }
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        // 成功获取
                        parseMsg(msg);
                    }

                    @Override
                    public void failed(int respCode) {
                        // 获取失败
                        if (mHandler != null) {
                            Message mMsg = mHandler.obtainMessage();
                            mMsg.what = respCode;
                            // Codes other than 501, 503 and 504 leave obj null, so for example 500
                            // reaches onFailure as (500, null).
                            if (respCode == 503) {
                                mMsg.obj = mContext.getResources().getString(R.string.overTime);
                            } else if (respCode == 504) {
                                mMsg.obj = mContext.getResources().getString(R.string.noNetwork);
                            } else if (respCode == 501) {
                                mMsg.obj = mContext.getResources().getString(R.string.connectFail);
                            }
                            mHandler.sendMessage(mMsg);
                        }
                    }
                });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the model, so the
     * model must be built on a looper thread, and all presenter callbacks run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_CODE:
                    mCallback.onLoading();
                    break;
                case SUCCESS_CODE:
                    mCallback.onSuccess(mUserList);
                    break;
                default:
                    // Carries the server text, the network text, or null for unmapped network
                    // codes.
                    String respMsg = (String) msg.obj;
                    mCallback.onFailure(msg.what, respMsg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void destroy() {

    }

    private void parseMsg(final MsgCmdVo msgCmdVo) {
        if (msgCmdVo != null) {
            // Decoding and list building run off the handler thread, and only the finished result
            // crosses back through a message.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Replies of any other message type are dropped, and the presenter gets no
                        // callback.
                        if (msgCmdVo.getMsgType() == -268242940) {
                            RecommendFriendResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),
                                    RecommendFriendResp.class);
                            long respCode = resp.state;
                            if (respCode == 200) {
                                mTotalCount = resp.result.totalCount;
                                mLastRequestTime = resp.result.lastReqTime;
                                List<RecommendFriendResp.ObjFriend> objFriends = resp.result.objFriend;
                                // A successful reply replaces the previous page rather than
                                // appending to it.
                                mUserList.clear();
                                CircleMember circleMember;
                                for (RecommendFriendResp.ObjFriend objFriend : objFriends) {
                                    circleMember = new CircleMember();
                                    circleMember.setUserId(objFriend.userId);
                                    circleMember.setAvatar(objFriend.avatar);
                                    circleMember.setNickname(objFriend.nickname);
                                    circleMember.setFollower_count(objFriend.forwardCount);
                                    circleMember.setVoice_count(objFriend.updVoiceCount);
                                    circleMember.setLevel(objFriend.level);
                                    mUserList.add(circleMember);
                                }
                                // 成功加载数据
                                if (mHandler != null) {
                                    // Posted only after the list is fully filled, so the handler
                                    // reads a complete list.
                                    mHandler.sendEmptyMessage(SUCCESS_CODE);
                                }
                            } else {
                                String respMsg = resp.msg;
                                if (mHandler != null) {
                                    Message mMsg = mHandler.obtainMessage();
                                    // The long server state is narrowed to int so it fits in
                                    // Message.what.
                                    mMsg.what = (int) respCode;
                                    mMsg.obj = respMsg;
                                    mHandler.sendMessage(mMsg);
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        String respMsg = "有异常";
                        if (mHandler != null) {
                            Message mMsg = mHandler.obtainMessage();
                            // A decode error is reported as code 0 with a fixed message, which the
                            // handler sends to onFailure.
                            mMsg.what = 0;
                            mMsg.obj = respMsg;
                            mHandler.sendMessage(mMsg);
                        }
                    }
                }
            }.start();
        }
    }

}
