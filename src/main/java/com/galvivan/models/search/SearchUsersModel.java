/*
 * Runs paged keyword searches for users over the socket and hands each page to the view through a
 * handler, in the same shape as the other search models. It differs in three ways. Null keywords
 * send nothing. A transport failure hides loading directly without undoing the page count. Every
 * search reply, refused or unparsable, ends in code 200 rather than 400. onEventMainThread also
 * turns a follow reply into a toast.
 */
package com.galvivan.models.search;

import Jjd.messagePush.vo.user.req.SearchUserReq;
import Jjd.messagePush.vo.user.resp.FollowUserResp;
import Jjd.messagePush.vo.user.resp.SearchUserResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.adapter.FollowListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.activity.ProfileCallbacks.ProfileCallback;
import com.galvivan.presenters.activity.ProfileCallbacks.ProfileLoader;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.FriendConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUsersModel implements ProfileLoader {
    
    
    private int page = 0;
    private int pageSize = 20;
    private long pageCount;
    /**
     * lastReqTime and pageCount come from the last good reply and are sent back with the next page
     * request; a refresh zeroes them.
     */
    private long lastReqTime = 0;

    private Context context;
    private FollowListAdapter adapter;
    private ProfileCallback view;

    private String keywords;
    private boolean requesting;
    private ArrayList<UserInfo> users = new ArrayList<UserInfo>();

    public SearchUsersModel(Context context) {
        this.context = context;
    }

    @Override
    public void bind(FollowListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void load(String keywords, boolean isRefresh, final ProfileCallback view) {
        // A search started while another is pending is dropped. The offline delay, a transport
        // failure and a search response clear the flag.
        if (!requesting) {
            requesting = true;
            this.view = view;
            this.keywords = keywords;

            users.clear();
            if (isRefresh) {
                page = 0;
                pageCount = 0;
                lastReqTime = 0;
            }

            if (!NetworkUtil2.isNetworkAvailable(context)) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        view.showLoading();
                        requesting = false;
                    }
                }, 2000);
            } else {
                page++;
                // With null keywords the page is still advanced but no request is sent.
                if (this.keywords != null) {
                    SearchUserReq req = new SearchUserReq.Builder().userId(AppApplication.currentUser.getUserId()).keywords(this.keywords).lastReqTime(lastReqTime).page(page).pageSize(pageSize).build();

                    SocketManager.getInstance(context).sendRequest(-268111871, req.toByteArray(), new OnMinaCallBackInterface() {

                        @Override
                        public void success(MsgCmdVo vo) {
                            onEventMainThread(vo);
                        }

                        @Override
                        public void loading() {

                        }

                        @Override
                        public void failed(int statusCode) {
                        	// Unlike the album and audio models, page is not rolled back and the
                        	// view is told directly, not through the handler, so a later
                        	// non-refresh call asks for the next page.
                        	requesting = false;
                        	SearchUsersModel.this.view.hideLoading();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStart() {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                String errorMsg = (String) msg.obj;
                view.showToast(errorMsg);
                break;
            case 200:
                // Users were cleared when the search started, so a refused reply or one with no
                // result leaves the list empty. On page 1 that hides loading; on later pages the
                // view gets an empty list.
                if (page == 1 && users.isEmpty()) {
                    view.hideLoading();
                } else {

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("page", page);
                    map.put("page_count", pageCount);
                    map.put("list", users);

                    view.onMap(map);
                }
                break;
            case 400:
                view.showLoading();
                break;
            }
            super.handleMessage(msg);
        };
    };

    public void onEventMainThread(MsgCmdVo vo) {
        try {
            if (vo != null) {
                switch (vo.getMsgType()) {
                case -268111871:
                    requesting = false;
                    SearchUserResp searchUserResp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), SearchUserResp.class);
                    if (searchUserResp.state == 200) {
                        // A null result still reports code 200 and leaves the page fields and the
                        // user list as they were.
                        if (searchUserResp.result == null) {
                            if (handler != null) {
                                handler.sendEmptyMessage(200);
                            }
                            return;
                        }
                        List<SearchUserResp.ObjUser> list = searchUserResp.result.objUser;
                        lastReqTime = searchUserResp.result.lastReqTime;
                        pageCount = searchUserResp.result.pageCount;
                        users = FriendConverter.toUsers(list);
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(200);
                    }
                    break;
                case -268111863:
                    String s = null;
                    // s stays null unless the state is 200, so a refused follow posts a null toast
                    // text.
                    FollowUserResp followUserResp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), FollowUserResp.class);
                    if (followUserResp.state == 200) {
                        s = "关注成功";
                    }
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = s;
                        handler.sendMessage(message);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable search reply posts 200 with page kept, so it is handled like an empty
            // result.
            if (handler != null && vo != null && vo.getMsgType() == -268111871) {
                handler.sendEmptyMessage(200);
            }
        }
    }

}
