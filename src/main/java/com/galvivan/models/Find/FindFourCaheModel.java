/*
 * Loads the new-anchor recommendation list for the find screen from a local blob cache and from
 * the socket server, and turns each response into Users objects for the presenter interface.
 * loadCache creates the BoldDao and then calls loadLocalData, which replays the cached blob
 * whenever one exists and, only when the network is up, also asks the server. A server reply of
 * the expected message type is shown first and then stored as the new cache only if its state is
 * 200. Cached and server bytes both pass through getPicked_New_Anchor, so the interface can
 * receive the list twice, first from cache and then from the server.
 */
package com.galvivan.models.Find;

import Jjd.messagePush.vo.discover.resp.PickedNewAnchorListResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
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

public class FindFourCaheModel {
    private FindingFragmentFindInterface findingFragmentFindInterface;
    private Context context;
    private BoldDao boldDao;
    private ArrayList<Users> userList;

    public FindFourCaheModel(FindingFragmentFindInterface findingFragmentFindInterface, Context context) {
        this.findingFragmentFindInterface = findingFragmentFindInterface;
        this.context = context;
    }

    /**
     * Call this before relying on loadServer's caching, because saveLocalData writes only once
     * boldDao has been created here. LastRequstTime is passed through unchanged to the server
     * request.
     */
    public void loadCache(int LastRequstTime) {
        if (boldDao == null) {
            boldDao = new BoldDao(context);
        }
        loadLocalData(LastRequstTime);
    }

    private void loadLocalData(int LastRequstTime) {
        // Network state only decides whether the server is also asked; in both branches a cached
        // blob, when present, is shown first. When offline with no cache, nothing reaches the
        // interface.
        boolean state = NetworkUtil.checkNetworkState(AppApplication.context);
        byte[] blob;
        if (!state) {
            blob = boldDao.getBlobByTypeID(-268242936, 0);
            if (blob != null) {
                getPicked_New_Anchor(blob);
            }
        } else {
            if (boldDao != null) {
                blob = boldDao.getBlobByTypeID(-268242936, 0);
                if (blob != null) {
                    getPicked_New_Anchor(blob);
                }
            }
            loadServer(LastRequstTime);
        }

    }

    public void loadServer(int LastRequstTime) {
        /**
         *
         * 新主播推荐
         * */
        SocketManager
                .getInstance(context)
                .getPicked_New_Anchor_ist(
                        AppApplication.consumer.getUserId(),
                        LastRequstTime, new OnMinaCallBackInterface() {
                            @Override
                            public void loading() {

                            }

                            @Override
                            public void success(MsgCmdVo msg) {
                                // Replies of any other type are dropped silently, so the interface
                                // gets neither data nor a failure call.
                                if (msg.getMsgType() == -268242936) {
                                    getPicked_New_Anchor(msg.getMsg());
                                    // The same bytes are parsed a second time here; only a state
                                    // 200 reply replaces the cache, so an error reply never
                                    // overwrites earlier cached data.
                                    if (isStateOk(msg.getMsg())) {
                                        saveLocalData(msg.getMsg(), 0);
                                    }
                                }
                            }

                            @Override
                            public void failed(int state) {
                                if (findingFragmentFindInterface != null) {
                                    findingFragmentFindInterface.requestFailureFour(state);
                                }
                            }
                        });

    }


    /**
     * Returns false for null bytes or a parse error, so such a reply is never cached.
     */
    private boolean isStateOk(byte[] mByte) {
        try {
            return mByte != null && IoHandler.getInstance().wire
                    .parseFrom(mByte, PickedNewAnchorListResp.class).state == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing on a parse error or a state other than 200. Entries whose level is 0 or below
     * are skipped, so levels 3, 0 and 5 give a two-user list. Each avatar path is resolved through
     * BasicUtil.getPictureAddress, and a fresh list replaces userList on every call before being
     * delivered.
     */
    public void getPicked_New_Anchor(byte[] mByte) {
        PickedNewAnchorListResp pickedNewAnchorListResp;
        try {
            pickedNewAnchorListResp = IoHandler.getInstance().wire
                    .parseFrom(mByte, PickedNewAnchorListResp.class);
            if (pickedNewAnchorListResp.state == 200) {
                List<PickedNewAnchorListResp.ObjUser> objUser = pickedNewAnchorListResp.result.objUser;
                userList = new ArrayList<>();
                if (userList.size() > 0) {
                    userList.clear();
                }
                for (int i = 0; i < objUser.size(); i++) {
                    Users users = new Users();
                    if (objUser.get(i).level > 0) {
                        users.setUserId(objUser.get(i).userId);
                        users.setAvatar(BasicUtil.getPictureAddress(objUser.get(i).avatar));
                        users.setNickname(objUser.get(i).nickname);
                        users.setLevel(objUser.get(i).level);
                        users.setFollow_state(objUser.get(i).followState);
                        users.setSignature(objUser.get(i).signature);
                        userList.add(users);
                    }

                }
                findingFragmentFindInterface.successDataFromHttpSocketFour(userList, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only page 0 or 1 is written, under the same type ID and sub-ID 0 that loadLocalData reads,
     * stamped with the current time; callers here always pass 0.
     */
    public void saveLocalData(byte[] data, int page) {
        if (page == 1 || page == 0) {
            /**
             * 缓存Bold
             */
            if (boldDao != null) {
                boldDao.insertBoldAndId(-268242936, data, System.currentTimeMillis(), 0);
            }
        }
    }
}
